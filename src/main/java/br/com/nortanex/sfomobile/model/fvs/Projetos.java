/*
 * Holds one row of the Projetos SQLite table (id, nome, cliente_id, filial_id) and reads and
 * writes it through SQLiteDatabase. Unlike the item inserts, criar writes the id column from the
 * field, so the caller chooses the key, and salvar and excluir then find the row by that same id.
 * Each call opens and closes its own DataBaseHelper.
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

public class Projetos implements Serializable{

    private long id;
    private String nome;
    private int clienteId;
    private int filialId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
    public int getClienteId() {
        return clienteId;
    }

    public void setClienteId(int clienteId) {
        this.clienteId = clienteId;
    }

    public int getFilialId() {
        return filialId;
    }

    public void setFilialId(int filialId) {
        this.filialId = filialId;
    }
    /**
     * The caller must set id first, because it is inserted as given; if the insert fails, insert
     * returns -1 and this returns false.
     */
    public boolean criar(Context context) {

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nome",nome);
        values.put("cliente_id",clienteId);
        values.put("filial_id",filialId);
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long resultado = sqLiteDatabase.insert("Projetos", null, values);
        dbHelper.close();
        return resultado != -1;
    }


/**
 * Passes ordenarPor as the ORDER BY clause, for example "nome ASC"; null leaves the order to
 * SQLite. When nothing matches, the result is an empty list.
 */
public static List<Projetos> procurar(Context context, String[] colunas, String selecao, String[] argumentos,
                                            String ordenarPor){
    List<Projetos> listaProjetos = new ArrayList<>();

    DataBaseHelper dbHelper = new DataBaseHelper(context);
    SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
    Cursor cursor = sqLiteDatabase.query("Projetos",colunas,selecao,argumentos,null,null,
            ordenarPor);

    while ( cursor.moveToNext()) {
        Projetos projetos = mapeia(cursor);
        listaProjetos.add(projetos);
    }
    cursor.close();
    dbHelper.close();
    return listaProjetos;

}
/**
 * cliente_id and filial_id are read with getInt to fit the int fields; the colunas given to
 * procurar must include all four columns for these lookups to succeed.
 */
private static Projetos mapeia(Cursor cursor) {
    Projetos projetos = new Projetos();
    projetos.setId(cursor.getLong(cursor.getColumnIndex("id")));
    projetos.setNome(cursor.getString(cursor.getColumnIndex("nome")));
    projetos.setClienteId(cursor.getInt(cursor.getColumnIndex("cliente_id")));
    projetos.setFilialId(cursor.getInt(cursor.getColumnIndex("filial_id")));
    return projetos;
}

    /**
     * Puts id among the values, so the key is rewritten with the same value it is matched on; true
     * means at least one row had this id.
     */
    public boolean salvar(Context context) {

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nome", nome);
        values.put("cliente_id",clienteId);
        values.put("filial_id",filialId);
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long resultado = sqLiteDatabase.update("Projetos", values, "id = " + id,        null);
        dbHelper.close();
        return resultado > 0;
    }

    /**
     * Returns true when delete removed at least one row with this id, and false when none had it.
     */
    public boolean excluir(Context context) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long resultado = sqLiteDatabase.delete("Projetos", "id = " + id,        null);
        dbHelper.close();
        return resultado != 0;
    }

}
