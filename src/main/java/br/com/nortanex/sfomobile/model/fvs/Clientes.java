/*
 * Stores client records in the local Clientes table and reads them back. Each method opens its own
 * DataBaseHelper, runs one insert, query, update or delete, and closes it. procurar always asks
 * for every column and turns each cursor row into a Clientes through mapeia. The class is
 * Serializable, so an instance can be written out with Java serialization.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Clientes implements Serializable {

    private long id;
    private String razaoSocial;
    private int situacao;
    private long usuarioId;
    private String tipo;

    public Clientes() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public long getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(long usuarioId) {
        this.usuarioId = usuarioId;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Writes id, razao_social, usuario_id and tipo, and the stored id is whatever this object
     * holds.
     */
    public boolean criar (Context context){
        ContentValues valores = new ContentValues();
        valores.put("id", id);
        valores.put("razao_social", razaoSocial);
        valores.put("usuario_id", usuarioId);
        valores.put("tipo", tipo);

        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().insert("Clientes", null, valores);
        db.close();

        return resultado != -1; //Verifica se houve erro na inserção no banco! se o retorno for -1 houve erro na inserção.
    }

    /**
     * Null columns return every column, so mapeia finds all the names it reads. where and
     * whereArgs use SQLite ? binding, for example where "usuario_id = ?" with {"4"}.
     */
    public static List<Clientes> procurar(Context context, String where, String[] whereArgs, String orderBy){

        List<Clientes> lista = new ArrayList<>();

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("Clientes",null,where,whereArgs,null,null,orderBy);

        while(cursor.moveToNext()){
            Clientes clientes = mapeia(cursor);
            lista.add(clientes);
        }

        cursor.close();

        db.close();

        return lista;
    }

    private static Clientes mapeia(Cursor cursor) {

        Clientes clientes = new Clientes();

        // Each column is found by name, so the order of columns in the table does not matter.
        clientes.setId(cursor.getLong(cursor.getColumnIndex("id")));
        clientes.setRazaoSocial(cursor.getString(cursor.getColumnIndex("razao_social")));
        clientes.setUsuarioId(cursor.getLong(cursor.getColumnIndex("usuario_id")));
        clientes.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));

        return clientes;
    }

    /**
     * Rewrites the four mapped columns of the row whose id equals id; true only when at least one
     * row changed.
     */
    public boolean salvar(Context context){
        ContentValues valores = new ContentValues();

        valores.put("id",id);
        valores.put("razao_social", razaoSocial);
        valores.put("usuario_id", usuarioId);
        valores.put("tipo", tipo);

        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().update("Clientes", valores, "id = "+id, null);
        db.close();
        return resultado > 0;
    }

    /**
     * Removes by id, and returns false when nothing matched, for example an id that was never
     * inserted.
     */
    public boolean excluir(Context context){
        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().delete("Clientes", "id = "+id, null);
        db.close();
        return resultado != 0; //Retorna true se algum registro foi excluído.
    }
}
