/*
 * Maps rows of the Grupos SQLite table to Grupos objects and back. Each persistence method opens
 * its own DataBaseHelper, runs one insert, query, update or delete, and closes the helper before
 * returning, so no connection is shared between calls. criar and salvar write the same four
 * columns from the fields. procurar and procurarGrupoUnico turn rows into objects through mapeia,
 * and salvar and excluir target the row whose id equals this object's id.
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

public class Grupos  implements Serializable{

	private long id;
	private long revisaoId;
	private String nome;
	private int ordem;
	/**
	 * Held only in memory: mapeia leaves it null and neither criar nor salvar writes it, so
	 * callers fill it with setItens.
	 */
	private List<Itens> itens;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRevisaoId() {
		return revisaoId;
	}

	public void setRevisaoId(long revisaoId) {
		this.revisaoId = revisaoId;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	public List<Itens> getItens() {
		return itens;
	}

	public void setItens(List<Itens> itens) {
		this.itens = itens;
	}

	/**
	 * Inserts a row with the caller-chosen id. SQLiteDatabase.insert returns -1 on error, such as
	 * a clashing id, so the result is true only when the row was added.
	 */
	public boolean criar(Context context){

		ContentValues valores = new ContentValues();
		valores.put("id", this.id);
		valores.put("revisao_id", this.revisaoId);
		valores.put("nome", this.nome);
		valores.put("ordem", this.ordem);

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insert("Grupos", null, valores);
		helper.close();

		return id != -1;
	}

	public static List<Grupos> procurar(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		List<Grupos> lista = new ArrayList<Grupos>();
		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// colunas must be null or include id, revisao_id, nome and ordem, because mapeia looks
		// each of them up by name.
		Cursor cursor = db.query("Grupos", colunas, selection,
				selectionArgs, null, null, sortOrder);

		while(cursor.moveToNext()) {
			Grupos grupos = mapeia(cursor);
			lista.add(grupos);
		}

		cursor.close();
		helper.close();

		return lista;

	}

	/**
	 * Runs the same query as procurar but keeps only the last row mapped. With no matching row it
	 * returns null, and with several rows the earlier ones are discarded, so sortOrder decides
	 * which one is returned.
	 */
	public static Grupos procurarGrupoUnico(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		Cursor cursor = db.query("Grupos", colunas, selection,
				selectionArgs,null, null, sortOrder);
		Grupos grupos = null;
		while(cursor.moveToNext()) {
			 grupos = mapeia(cursor);
		}
		cursor.close();
		helper.close();
		return grupos;
	}

	private static Grupos mapeia(Cursor c) {
		Grupos grupos = new Grupos();

		grupos.setId(c.getLong(c.getColumnIndex("id")));
		grupos.setRevisaoId(c.getLong(c.getColumnIndex("revisao_id")));
		grupos.setNome(c.getString(c.getColumnIndex("nome")));
		grupos.setOrdem(c.getInt(c.getColumnIndex("ordem")));

		return grupos;

	}

	public boolean salvar(Context context){

		ContentValues valores = new ContentValues();
		valores.put("id", this.id);
		valores.put("revisao_id", this.revisaoId);
		valores.put("nome", this.nome);
		valores.put("ordem", this.ordem);

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// update returns the number of rows changed, so false means no row had this id.
		long id = db.update("Grupos", valores, "id = " + this.id, null);

		helper.close();
		return id> 0;
	}

	public boolean excluir(Context contexto) {

		DataBaseHelper database = new DataBaseHelper(contexto);

		SQLiteDatabase db = database.getWritableDatabase();
		// delete returns the count of removed rows, so an absent id gives false rather than an
		// error.
		long id = db.delete("Grupos", "id = " + this.id, null);
		database.close();

		return id != 0;
	}
}
