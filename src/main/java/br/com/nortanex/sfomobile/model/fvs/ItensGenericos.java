/*
 * Persists ItensGenericos objects in the Itens_genericos SQLite table, with columns for name,
 * options text, reference, revision id and order. Unlike the other models here it does not
 * implement Serializable. Each method opens and closes its own DataBaseHelper. criar inserts using
 * the object's id, the two lookups map cursor rows through mapeia, and salvar and excluir operate
 * on the row whose id equals this object's id.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ItensGenericos {

	private long id;
	private String nome;
	private long revisaoId;
	private String opcoes;
	private String referencia;
	/**
	 * Kept as long here, but mapeia reads it back with getInt, so only values in int range come
	 * back unchanged.
	 */
	private long  ordem;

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

	public String getOpcoes() {
		return opcoes;
	}

	public void setOpcoes(String opcoes) {
		this.opcoes = opcoes;
	}

	public long getOrdem() {
		return ordem;
	}

	public void setOrdem(long ordem) {
		this.ordem = ordem;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public long getRevisaoId() {
		return revisaoId;
	}

	public void setRevisaoId(long revisaoId) {
		this.revisaoId = revisaoId;
	}

	/**
	 * All six columns, including id, come from the fields, so the caller picks the key. A -1 from
	 * insert, its failure value, becomes false.
	 */
	public boolean criar(Context context){

		ContentValues valores = new ContentValues();

		valores.put("id", this.id);
		valores.put("nome", this.nome);
		valores.put("opcoes", this.opcoes);
		valores.put("referencia", this.referencia);
		valores.put("revisao_id", this.revisaoId);
		valores.put("ordem", this.ordem);

		DataBaseHelper helper = new DataBaseHelper(context);

		SQLiteDatabase db = helper.getWritableDatabase();

		long id = db.insert("Itens_genericos", null, valores);

		helper.close();

		return id != -1;

	}

	public static List<ItensGenericos> procurar(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		List<ItensGenericos> lista = new ArrayList<ItensGenericos>();
		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// mapeia reads id, nome, revisao_id, opcoes, referencia and ordem by name, so colunas must
		// be null or list all of them.
		Cursor cursor = db.query("Itens_genericos", colunas, selection,
				selectionArgs, null, null, sortOrder);

		while(cursor.moveToNext()) {
			ItensGenericos itensg = mapeia(cursor);
			lista.add(itensg);
		}

		cursor.close();
		helper.close();

		return lista;

	}

	/**
	 * Overwrites the result on every row, so the last row under sortOrder is returned. An empty
	 * cursor leaves the result null.
	 */
	public static ItensGenericos procurarItemgenUnico(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		Cursor cursor = db.query("Itens_genericos", colunas, selection,
				selectionArgs,null, null, sortOrder);

		ItensGenericos itensg = null;
		while(cursor.moveToNext()) {
			if(cursor!=null){
				itensg = mapeia(cursor);
			}
		}

		cursor.close();
		helper.close();

		return itensg;

	}

	private static ItensGenericos mapeia(Cursor c) {
		ItensGenericos itensg = new ItensGenericos();

		itensg.setId(c.getLong(c.getColumnIndex("id")));
		itensg.setNome(c.getString(c.getColumnIndex("nome")));
		itensg.setRevisaoId(c.getLong(c.getColumnIndex("revisao_id")));
		itensg.setOpcoes(c.getString(c.getColumnIndex("opcoes")));
		itensg.setReferencia(c.getString(c.getColumnIndex("referencia")));
		itensg.setOrdem(c.getInt(c.getColumnIndex("ordem")));

		return itensg;
	}

	public boolean salvar(Context context){

		ContentValues valores = new ContentValues();
		valores.put("id", this.id);
		valores.put("nome", this.nome);
		valores.put("opcoes", this.opcoes);
		valores.put("referencia", this.referencia);
		valores.put("revisao_id", this.revisaoId);
		valores.put("ordem", this.ordem);

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The id both selects the row and is rewritten with its own value. The row count from
		// update decides the result, and zero gives false.
		long id = db.update("Itens_genericos", valores, "id = " + this.id, null);
		helper.close();
		return id > 0;

	}

	public boolean excluir(Context contexto){

		DataBaseHelper database = new DataBaseHelper(contexto);
		SQLiteDatabase db = database.getWritableDatabase();
		// Deleting an absent id removes zero rows and returns false.
		long id = db.delete("Itens_genericos", "id = " + this.id, null);
		database.close();

		return id!= 0;

	}
}
