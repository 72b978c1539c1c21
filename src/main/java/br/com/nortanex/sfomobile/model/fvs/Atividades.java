/*
 * Maps rows of the Atividades table to activity objects and back. Each write builds ContentValues
 * from the fields, opens a new DataBaseHelper, runs one insert, update or delete and closes the
 * helper, so no connection is kept between calls. procurar walks a cursor row by row and turns
 * each row into an object through mapeia.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Atividades {

    /*TABELA ATIVIDADES*/
    private long id;
    private String descricao;
    private int projetoId;

    public Atividades() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getProjetoId() {
        return projetoId;
    }

    public void setProjetoId(int projetoId) {
        this.projetoId = projetoId;
    }

    /**
     * The inserted row takes the id held by this object, not one chosen here, so set id before
     * calling.
     */
    public boolean criar (Context context){
        ContentValues valores = new ContentValues();
        valores.put("id", this.id);
        valores.put("descricao", this.descricao);
        valores.put("projeto_id", this.projetoId);

        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().insert("Atividades", null, valores);
        db.close();

        return resultado != -1; //Verifica se houve erro na inserção no banco! se o retorno for -1 houve erro na inserção.
    }

    /**
     * colunas must be null or name id, descricao and projeto_id, because mapeia looks up all three
     * by name. A query with no matches gives an empty list, never null.
     */
    public static List<Atividades> procurar(Context context, String[] colunas, String where, String[] whereArgs, String orderBy){

        List<Atividades> lista = new ArrayList<>();

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("Atividades",colunas,where,whereArgs,null,null,orderBy);

        while(cursor.moveToNext()){
            Atividades atividades= mapeia(cursor);
            lista.add(atividades);
        }

        cursor.close();

        db.close();

        return lista;
    }

    /**
     * Reads only the row the cursor is on now; procurar moves the cursor before each call.
     */
    private static Atividades mapeia(Cursor cursor) {

        Atividades atividades = new Atividades();

        atividades.setId(cursor.getLong(cursor.getColumnIndex("id")));
        atividades.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        atividades.setProjetoId(cursor.getInt(cursor.getColumnIndex("projeto_id")));

        return atividades;
    }

    public boolean salvar(Context context){
        ContentValues valores = new ContentValues();

        valores.put("id",this.id);
        valores.put("descricao", this.descricao);
        valores.put("projeto_id", this.projetoId);

        DataBaseHelper db = new DataBaseHelper(context);

        // The row is matched by this.id, so changing id first would update a different row; false
        // means no row had that id.
        long resultado = db.getWritableDatabase().update("Atividades", valores, "id = "+this.id, null);
        db.close();
        return resultado > 0;
    }

    public boolean excluir(Context context){
        DataBaseHelper db = new DataBaseHelper(context);

        // Deletes by the current id only, so an object whose id was never set touches just a row
        // stored with id 0.
        long resultado = db.getWritableDatabase().delete("Atividades", "id = "+ id, null);
        db.close();
        return resultado != 0; //Retorna true se algum registro foi excluído.
    }
}
