/*
 * Stores and loads Itens rows in the SQLite table Itens, each with a grupo_id column alongside its
 * name, default answer and order. Every call opens a fresh DataBaseHelper and closes it before
 * returning. criar inserts with the object's own id, procurar and procurarItemUnico turn cursor
 * rows into objects through mapeia, and salvar and excluir address the row by this object's id.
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

public class Itens implements Serializable {

	private long id;
	private String nome;
	private String respostaPadrao;
	private long grupoId;
	private int ordem;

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

	public String getRespostaPadrao() {
		return respostaPadrao;
	}

	public void setRespostaPadrao(String respostaPadrao) {
		this.respostaPadrao = respostaPadrao;
	}

	public long getGrupoId() {
		return grupoId;
	}

	public void setGrupoId(long grupoId) {
		this.grupoId = grupoId;
	}

	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	/**
	 * Returns true unless insert reports -1, which is how SQLiteDatabase signals a failed insert
	 * such as a repeated id.
	 */
	public boolean criar(Context context){

		ContentValues valores = new ContentValues();
		valores.put("id", this.id);
		valores.put("nome", this.nome);
		valores.put("resposta_padrao", this.respostaPadrao);
		valores.put("grupo_id", this.grupoId);
		valores.put("ordem", this.ordem);

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insert("Itens", null, valores);
		helper.close();

		return id != -1;
	}

	public static List<Itens> procurar(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		List<Itens> lista = new ArrayList<Itens>();
		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// A null colunas fetches every column. Any narrower projection must still contain the five
		// columns mapeia reads by name.
		Cursor cursor = db.query("Itens", colunas, selection,
				selectionArgs, null, null, sortOrder);

		while(cursor.moveToNext()) {
			Itens itens = mapeia(cursor);
			lista.add(itens);
		}

		cursor.close();
		helper.close();

		return lista;

	}

	/**
	 * Walks every matching row and returns the last one mapped, or null when the query matches
	 * nothing. For example, with sortOrder "ordem" and three matches, the row with the largest
	 * ordem is returned.
	 */
	public static Itens procurarItemUnico(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		Cursor cursor = db.query("Itens", colunas, selection,
				selectionArgs,null, null, sortOrder);

		Itens itens = null;
		while(cursor.moveToNext()) {
			if(cursor!=null){
				itens = mapeia(cursor);
			}
		}

		cursor.close();
		helper.close();

		return itens;

	}

	private static Itens mapeia(Cursor c) {
		Itens itens = new Itens();
		itens.setId(c.getLong(c.getColumnIndex("id")));
		itens.setGrupoId(c.getLong(c.getColumnIndex("grupo_id")));
		itens.setNome(c.getString(c.getColumnIndex("nome")));
		itens.setRespostaPadrao(c.getString(c.getColumnIndex("resposta_padrao")));
		itens.setOrdem(c.getInt(c.getColumnIndex("ordem")));

		return itens;
	}

	public boolean salvar(Context context){

		ContentValues valores = new ContentValues();
		valores.put("id", this.id);
		valores.put("nome", this.nome);
		valores.put("resposta_padrao", this.respostaPadrao);
		valores.put("grupo_id", this.grupoId);
		valores.put("ordem", this.ordem);

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// update returns the count of changed rows. The id is written back unchanged and the where
		// clause matches on it, so the result is true only when a row with this id exists.
		long id = db.update("Itens", valores, "id = " + this.id, null);
		helper.close();

		return id > 0;
	}

	public boolean excluir(Context contexto){

		DataBaseHelper database = new DataBaseHelper(contexto);
		SQLiteDatabase db = database.getWritableDatabase();
		// delete returns how many rows it removed, so a missing id yields false rather than an
		// error.
		long id = db.delete("Itens", "id = " + this.id, null);
		database.close();

		return id!= 0;
	}
}
