/*
 * Maps one row of the local Fichas table to an object and back. valores() turns the fields into
 * column values for criar (insert) and salvar (update by id), while procurar runs a query and
 * turns each cursor row into a Fichas through mapeia; procurarFichaUnica and excluir build on the
 * same table and the same id. Each call opens its own DataBaseHelper and closes it before
 * returning, so no connection or cursor outlives a call.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the local Fichas table (the checklist models). The revision with its groups and
 * items arrives from the server with the ficha and is stored by SincronizarDados in its own
 * tables, so it is not written here.
 */
public class Fichas implements Serializable {

    private long id;
    private String titulo;
    /**
     * Held in the column named descricao, without the accent, in both valores and mapeia.
     */
    private String descrição;
    private String categoria;
    private int situacao;
    private String coordenador;
    private long sequencial;
    private long atividadeId;
    private int envioDeFicha;
    /**
     * Neither valores nor mapeia touches this field, so a Fichas read back through procurar always
     * has revisoes null.
     */
    private Revisoes revisoes;

    public Fichas() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescrição() {
        return descrição;
    }

    public void setDescrição(String descrição) {
        this.descrição = descrição;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getCoordenador() {
        return coordenador;
    }

    public void setCoordenador(String coordenador) {
        this.coordenador = coordenador;
    }

    public void setSequencial(long sequencial) {
        this.sequencial = sequencial;
    }

    public long getAtividadeId() {
        return atividadeId;
    }

    public void setAtividadeId(long atividadeId) {
        this.atividadeId = atividadeId;
    }

    public void setEnvioDeFicha(int envioDeFicha) {
        this.envioDeFicha = envioDeFicha;
    }

    public Revisoes getRevisoes() {
        return revisoes;
    }

    public void setRevisoes(Revisoes revisoes) {
        this.revisoes = revisoes;
    }

    /**
     * Includes id, so criar writes the caller's id as given and salvar rewrites the id column with
     * the same value it matches on.
     */
    private ContentValues valores() {
        ContentValues valores = new ContentValues();
        valores.put("id", id);
        valores.put("titulo", titulo);
        valores.put("descricao", descrição);
        valores.put("categoria", categoria);
        valores.put("situacao", situacao);
        valores.put("coordenador", coordenador);
        valores.put("sequencial", sequencial);
        valores.put("atividade_id", atividadeId);
        valores.put("envio_de_ficha", envioDeFicha);
        return valores;
    }

    /**
     * SQLiteDatabase.insert answers -1 on failure, so true means one row was added. The new row id
     * is not copied back into this object.
     */
    public boolean criar(Context context) {
        DataBaseHelper db = new DataBaseHelper(context);
        long resultado = db.getWritableDatabase().insert("Fichas", null, valores());
        db.close();
        return resultado != -1;
    }

    /**
     * colunas null selects every column. No match gives an empty list.
     */
    public static List<Fichas> procurar(Context context, String[] colunas, String where, String[] whereArgs, String orderBy) {
        List<Fichas> lista = new ArrayList<>();
        DataBaseHelper db = new DataBaseHelper(context);
        // mapeia reads all nine columns by name, so colunas must be null or list every one of
        // them. A missing column makes getColumnIndex answer -1.
        Cursor cursor = db.getWritableDatabase().query("Fichas", colunas, where, whereArgs, null, null, orderBy);
        while (cursor.moveToNext()) {
            lista.add(mapeia(cursor));
        }
        cursor.close();
        db.close();
        return lista;
    }

    /**
     * Returns the last matching row, or null when nothing matches.
     */
    public static Fichas procurarFichaUnica(Context context, String[] colunas, String where, String[] whereArgs, String orderBy) {
        Fichas fichas = null;
        for (Fichas f : procurar(context, colunas, where, whereArgs, orderBy)) {
            fichas = f;
        }
        return fichas;
    }

    private static Fichas mapeia(Cursor cursor) {
        Fichas fichas = new Fichas();
        fichas.setId(cursor.getLong(cursor.getColumnIndex("id")));
        fichas.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        fichas.setDescrição(cursor.getString(cursor.getColumnIndex("descricao")));
        fichas.setCategoria(cursor.getString(cursor.getColumnIndex("categoria")));
        fichas.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
        fichas.setCoordenador(cursor.getString(cursor.getColumnIndex("coordenador")));
        fichas.setSequencial(cursor.getLong(cursor.getColumnIndex("sequencial")));
        fichas.setAtividadeId(cursor.getLong(cursor.getColumnIndex("atividade_id")));
        fichas.setEnvioDeFicha(cursor.getInt(cursor.getColumnIndex("envio_de_ficha")));
        return fichas;
    }

    public boolean salvar(Context context) {
        DataBaseHelper db = new DataBaseHelper(context);
        // Matches on the current id only, so if no row has that id nothing is inserted and the
        // result is false.
        long resultado = db.getWritableDatabase().update("Fichas", valores(), "id = ?", new String[]{String.valueOf(id)});
        db.close();
        return resultado > 0;
    }

    public boolean excluir(Context context) {
        DataBaseHelper db = new DataBaseHelper(context);
        long resultado = db.getWritableDatabase().delete("Fichas", "id = ?", new String[]{String.valueOf(id)});
        db.close();
        // delete answers the number of rows removed, so zero, meaning no row had this id, gives
        // false.
        return resultado != 0;
    }
}
