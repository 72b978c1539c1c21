/*
 * Maps rows of the SQLite table "Revisoes" to Serializable objects and back, opening and closing a
 * DataBaseHelper inside each method. Unlike the answer rows, criar and salvar put "id" explicitly,
 * so the caller chooses the key. Only id, ficha_id, data and justificativa reach the database.
 * sequencial and the two lists are neither written nor read, and live only in memory or in
 * serialized copies. excluir is static and removes by ficha_id, not by the revision's own id.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Revisoes implements Serializable {

    private long id;
    private long ficha_id;
    /**
     * Not persisted: mapeia leaves it at 0 and neither criar nor salvar writes it.
     */
    private long sequencial;
    private String data;
    private String justificativa;
    /**
     * Not persisted: objects built by mapeia keep both lists null until a caller sets them.
     */
    private List<ItensGenericos> itensGenericos;
    private List<Grupos> grupos;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFicha_id() {
        return ficha_id;
    }

    public void setFicha_id(long ficha_id) {
        this.ficha_id = ficha_id;
    }

    public long getSequencial() {
        return sequencial;
    }

    public void setSequencial(long sequencial) {
        this.sequencial = sequencial;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public List<ItensGenericos> getItensGenericos() {
        return itensGenericos;
    }

    public void setItensGenericos(List<ItensGenericos> itensGenericos) {
        this.itensGenericos = itensGenericos;
    }

    public List<Grupos> getGrupos() {
        return grupos;
    }

    public void setGrupos(List<Grupos> grupos) {
        this.grupos = grupos;
    }

    /**
     * Returns true when insert yields a row id and false when it returns -1 on failure. The id put
     * here is this.id, not a generated one.
     */
    public boolean criar(Context context){
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("ficha_id", this.ficha_id);
        values.put("data", this.data);
        values.put("justificativa", this.justificativa);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long id = db.insert("Revisoes", null, values);
        dataBaseHelper.close();

        if(id != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * colunas may be null. Otherwise it must include id, ficha_id, data and justificativa, since
     * mapeia looks each one up by name. Returns an empty list when nothing matches.
     */
    public static List<Revisoes> procurar(Context context, String[] colunas, String condição, String[] parâmetros, String ordem){
        List<Revisoes> revisoesList = new ArrayList<>();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.query("Revisoes", colunas, condição, parâmetros, null, null, ordem);

        while(cursor.moveToNext()){
            Revisoes revisoes = mapeia(cursor);
            revisoesList.add(revisoes);
        }
        cursor.close();
        dataBaseHelper.close();

        return revisoesList;
    }

    /**
     * Keeps the last row in ordem order, or returns null when nothing matches.
     */
    public static Revisoes procurarRevUnica(Context context, String[] colunas, String condição, String[] parâmetros, String ordem){
        Revisoes revisoes = null;
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.query("Revisoes", colunas, condição, parâmetros, null, null, ordem);

        while(cursor.moveToNext()){
            revisoes = mapeia(cursor);
        }
        cursor.close();
        dataBaseHelper.close();

        return revisoes;
    }

    private static Revisoes mapeia(Cursor cursor){
        Revisoes revisoes = new Revisoes();

        revisoes.setId(cursor.getLong(cursor.getColumnIndex("id")));
        revisoes.setFicha_id(cursor.getLong(cursor.getColumnIndex("ficha_id")));
        revisoes.setData(cursor.getString(cursor.getColumnIndex("data")));
        revisoes.setJustificativa(cursor.getString(cursor.getColumnIndex("justificativa")));

        return revisoes;
    }

    /**
     * The id value written is the same one used in the where clause, so the key never changes.
     * Returns true only if at least one row was updated.
     */
    public boolean salvar(Context context){
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("ficha_id", this.ficha_id);
        values.put("data", this.data);
        values.put("justificativa", this.justificativa);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long id = db.update("Revisoes", values, "id = " + this.id, null);
        dataBaseHelper.close();

        if(id > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every revision whose ficha_id equals the argument, which can be several rows.
     * Returns true when any row was removed.
     */
    public static boolean excluir(Context context, long id){
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long LinhaAfetada = db.delete("Revisoes", "ficha_id = " + id, null);
        dataBaseHelper.close();

        if(LinhaAfetada != 0) {
            return true;
        } else {
            return false;
        }
    }
}
