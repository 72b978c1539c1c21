/*
 * Keeps contractor entries in the empreiterias table, where each row pairs a contractor
 * (empreiteira_id, empreiteira_nome) with an atividade_id. Each method opens a DataBaseHelper,
 * runs one statement and closes it again. Reads go through mapeia, which expects the three columns
 * by name. Updates key on contractor and activity together, excluir keys on the contractor alone,
 * and excluirTudo clears the whole table.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Empreiteira {

    /*TABELA EMPREITEIRA*/
    private int id;
    private String nome;
    private int atividadeId;

    public Empreiteira() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getAtividadeId() {
        return atividadeId;
    }

    public void setAtividadeId(int atividadeId) {
        this.atividadeId = atividadeId;
    }

    /**
     * The field id is written to empreiteira_id and nome to empreiteira_nome; the column names
     * differ from the field names.
     */
    public boolean criar (Context context){
        ContentValues valores = new ContentValues();
        valores.put("empreiteira_id", this.id);
        valores.put("empreiteira_nome", this.nome);
        valores.put("atividade_id", this.atividadeId);

        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().insert("empreiterias", null, valores);
        db.close();

        return resultado != -1; //Verifica se houve erro na inserção no banco! se o retorno for -1 houve erro na inserção.
    }

    public static List<Empreiteira> procurar(Context context, String[] colunas, String where, String[] whereArgs, String orderBy){

        List<Empreiteira> lista = new ArrayList<>();

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("empreiterias",colunas,where,whereArgs,null,null,orderBy);

        while(cursor.moveToNext()){
            Empreiteira empreiteira = mapeia(cursor);
            lista.add(empreiteira);
        }

        cursor.close();

        db.close();

        return lista;
    }

    /**
     * Each row is mapped in turn and only the last one is kept. With no rows the fresh Empreiteira
     * is returned, not null, so a miss shows up as id 0 and a null nome.
     */
    public static Empreiteira procurarUnica(Context context, String[] colunas, String where, String[] whereArgs, String orderBy){

        Empreiteira empreiteira= new Empreiteira();

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("empreiterias",colunas,where,whereArgs,null,null,orderBy);

        while(cursor.moveToNext()){
            empreiteira = mapeia(cursor);
        }

        cursor.close();

        db.close();

        return empreiteira;
    }

    private static Empreiteira mapeia(Cursor cursor) {

        Empreiteira empreiteira = new Empreiteira();

        // Reads the empreiteira_ prefixed columns into the plain id and nome fields.
        empreiteira.setId(cursor.getInt(cursor.getColumnIndex("empreiteira_id")));
        empreiteira.setNome(cursor.getString(cursor.getColumnIndex("empreiteira_nome")));
        empreiteira.setAtividadeId(cursor.getInt(cursor.getColumnIndex("atividade_id")));

        return empreiteira;
    }

    public boolean salvar(Context context){
        ContentValues valores = new ContentValues();

        valores.put("empreiteira_id",this.id);
        valores.put("empreiteira_nome", this.nome);
        valores.put("atividade_id", this.atividadeId);

        DataBaseHelper db = new DataBaseHelper(context);

        // Both keys must match. For example, id 4 with atividadeId 9 updates only contractor 4's
        // row under activity 9.
        long resultado = db.getWritableDatabase().update("empreiterias", valores, "empreiteira_id = "+this.id+ " AND atividade_id = "+this.atividadeId, null);
        db.close();
        return resultado > 0;
    }

    public boolean excluir(Context context){
        DataBaseHelper db = new DataBaseHelper(context);

        // Matches on empreiteira_id alone, so a contractor stored under several activities loses
        // all of those rows.
        long resultado = db.getWritableDatabase().delete("empreiterias", "empreiteira_id = "+this.id, null);
        db.close();
        return resultado != 0; //Retorna true se algum registro foi excluído.
    }

    public boolean excluirTudo(Context context){
        DataBaseHelper db = new DataBaseHelper(context);

        // A null where clause deletes every row; on a table that is already empty the count is 0,
        // giving false.
        long resultado = db.getWritableDatabase().delete("empreiterias", null, null);
        db.close();
        return resultado != 0; //Retorna true se algum registro foi excluído.
    }
}
