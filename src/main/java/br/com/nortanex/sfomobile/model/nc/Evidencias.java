/*
 * Maps rows of the SQLite table "evidencias" to objects holding a byte blob, a response id, two
 * link ids and a type string, and writes them back. Each persistence method opens its own
 * DataBaseHelper, runs one insert, query, update or delete, closes the helper, and turns the
 * result into a boolean, an object or a list. Both query methods build objects through the private
 * mapeia, which reads each column by name. Identity in equals and hashCode rests on the id alone.
 */
package br.com.nortanex.sfomobile.model.nc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Evidencias implements Serializable{
	
	/**
	 * Boxed so an object not yet read from the table can hold null; getId reports that null as 0.
	 */
	private Long id;
	private byte[] evidencias;
	private long respostaId;
	private long idDoitenPerisit;
	private long idDoItemPersistidoCasoFalhe;
	private long idItemRejeitado;
	private String type;

	public long getId() {
		return id == null ? 0 : id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public byte[] getEvidencias() {
		return evidencias;
	}

	public void setEvidencias(byte[] evidencias) {
		this.evidencias = evidencias;
	}

	public long getRespostaId() {
		return respostaId;
	}

	public void setRespostaId(long respostaId) {
		this.respostaId = respostaId;
	}

	public long getIdDoitenPerisit() {
		return idDoitenPerisit;
	}

	public void setIdDoitenPerisit(long idDoitenPerisit) {
		this.idDoitenPerisit = idDoitenPerisit;
	}

	public long getIdDoItemPersistidoCasoFalhe() {
		return idDoItemPersistidoCasoFalhe;
	}

	public void setIdDoItemPersistidoCasoFalhe(long idDoItemPersistidoCasoFalhe) {
		this.idDoItemPersistidoCasoFalhe = idDoItemPersistidoCasoFalhe;
	}

	public long getIdItemRejeitado() {
		return idItemRejeitado;
	}

	public void setIdItemRejeitado(long idItemRejeitado) {
		this.idItemRejeitado = idItemRejeitado;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, so an id of 7 gives 31 * 1 + 7 = 38 and a null id gives 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		System.out.print(result);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Evidencias))
			return false;
		Evidencias other = (Evidencias) obj;
		// Two objects whose ids are both null count as equal, so objects not yet loaded from the
		// table all compare equal to each other.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Inserts a new row and returns true unless insert reports -1; the id the database assigns is
	 * not copied back into this object.
	 */
	public boolean criar(Context context) {
		long result = -1;
		boolean success = false;

		ContentValues values = new ContentValues();
		values.put("evidencias", evidencias);
		values.put("resposta_id", respostaId);
		values.put("id_do_item_persistido_caso_falhe", idDoItemPersistidoCasoFalhe);
		values.put("id_evidencia_rejeitada", idItemRejeitado);
		values.put("tipo", type);

		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();
		result = db.insert("evidencias", null, values);
		provider.close();

		if (result != -1) {
			success = true;
		}
		return success;
	}

	/**
	 * The arguments go straight to SQLiteDatabase.query, so a null selection returns every row; an
	 * empty list comes back when nothing matches.
	 */
	public static List<Evidencias> procurar(Context context, final String[] projection,
			final String selection, final String[] selectionArgs, final String sortOrder) {

		List<Evidencias> lista = new ArrayList<Evidencias>();
		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();

		Cursor c = db.query("evidencias", projection, selection, selectionArgs,
				null, null, sortOrder);
		// A row holds up to the form's 4 MB, more than the default 2 MB cursor window reads.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			((SQLiteCursor) c).setWindow(new CursorWindow("evidencias", 5_000_000));
		}

		while (c.moveToNext()) {
			Evidencias evidencias = mapeia(c);
			lista.add(evidencias);
		}

		c.close();
		provider.close();
		return lista;
	}
	
	/**
	 * Walks every matching row and keeps only the last one mapped, so with several matches
	 * sortOrder decides which row is returned; it returns null when no row matches.
	 */
	public static Evidencias procurarEvidenciaUnica(Context context,
			final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {

		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();
		Evidencias evidencias = null;
		Cursor c = db.query("evidencias", projection, selection, selectionArgs, null, null, sortOrder);

		while (c.moveToNext()) {
			evidencias = mapeia(c);
		}

		c.close();
		provider.close();
		return evidencias;
	}

	/**
	 * Columns are found by name, so a caller passing a projection has to include each column read
	 * here, because getColumnIndex yields -1 for an absent one.
	 */
	private static Evidencias mapeia(Cursor c) {
		Evidencias evidencias = new Evidencias();
		evidencias.setId(c.getLong(c.getColumnIndex("id")));
		evidencias.setEvidencias(c.getBlob(c.getColumnIndex("evidencias")));
		evidencias.setRespostaId(c.getLong(c.getColumnIndex("resposta_id")));
		evidencias.setIdDoItemPersistidoCasoFalhe(c.getLong(c.getColumnIndex("id_do_item_persistido_caso_falhe")));
		evidencias.setIdItemRejeitado(c.getLong(c.getColumnIndex("id_evidencia_rejeitada")));
		evidencias.setType(c.getString(c.getColumnIndex("tipo")));
		return evidencias;
	}
	
	/**
	 * The where clause matches on resposta_id, so every evidence row of that response is
	 * overwritten with this object's blob and fields; true when at least one row changed.
	 */
	public boolean salvarPoridFichaNc(Context context) {
		long result = -1;
		boolean success = false;

		ContentValues values = new ContentValues();
		values.put("evidencias", evidencias);
		values.put("resposta_id", respostaId);
		values.put("id_do_item_persistido_caso_falhe", idDoItemPersistidoCasoFalhe);
		values.put("id_evidencia_rejeitada", idItemRejeitado);
		values.put("tipo", type);
		

		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();
		result = db.update("evidencias", values, "resposta_id = " + this.respostaId, null);
		provider.close();

		if (result > 0) {
			success = true;
		}
		return success;
	}
	
	/**
	 * Keyed by id; with a null id the clause becomes "id = null", which matches no row, so the
	 * method returns false.
	 */
	public boolean salvarById(Context context) {
		long result = -1;
		boolean success = false;

		ContentValues values = new ContentValues();
		values.put("evidencias", evidencias);
		values.put("resposta_id", respostaId);
		values.put("id_do_item_persistido_caso_falhe", idDoItemPersistidoCasoFalhe);
		values.put("id_evidencia_rejeitada", idItemRejeitado);
		values.put("tipo", type);
		
		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();
		result = db.update("evidencias", values, "id = " + this.id, null);
		provider.close();

		if (result > 0) {
			success = true;
		}
		return success;
	}
	
	/**
	 * Deletes every evidence of the given response id, ignoring this object's own fields; true
	 * when any row was removed.
	 */
	public boolean excluir(Context context, int idRespostaIten) {
		long result = -1;
		boolean success = false;

		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();

		result = db.delete("evidencias", "resposta_id = " + idRespostaIten, null);
		provider.close();

		if (result != 0) {
			success = true;
		}
		return success;
	}
	
	/**
	 * Deletes only the row whose id equals this object's id.
	 */
	public boolean excluir(Context context) {
		long result = -1;
		boolean success = false;

		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();

		result = db.delete("evidencias", "id = " + id, null);
		provider.close();

		if (result != 0) {
			success = true;
		}
		return success;
	}
}
