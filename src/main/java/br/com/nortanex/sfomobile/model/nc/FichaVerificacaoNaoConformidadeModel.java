/*
 * Maps rows of the SQLite table ficha_verificacao_nao_conformidade, a non-conformity record with
 * activity, contractor, user, branch and project ids plus descriptive text, to objects and writes
 * them back. Each persistence method opens its own DataBaseHelper, runs one statement and closes
 * the helper. Rows carry two keys: numeroRegistro holds the table's local id column, filled only
 * by mapeia and used by excluir, while webId holds the id_web column, which drives updates, equals
 * and hashCode. Inserting returns the new row id instead of setting numeroRegistro, so a caller
 * wanting to delete a record just created must read it back or set that field.
 */
package br.com.nortanex.sfomobile.model.nc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class FichaVerificacaoNaoConformidadeModel implements Serializable {

	/**
	 * Holds the row's local id column; criar never sets it, so it stays 0 until the object comes
	 * from a query or a caller sets it.
	 */
	private long numeroRegistro;
	private long atividadeId;
	private long filialId;
	private long usuarioId;
	private long projetoId;
	private long empreiteiraId;
	private int tipoAcao;
	private int caracteristicaNaoConfimidade;
	private String descricaoOcorrencia;
	private String referencia;
	/**
	 * Boxed so it can be null when never set; getWebId reports null as 0, while criar and
	 * salvareRetornarIdWb store the null itself in id_web.
	 */
	private Long webId;
	private long sincronismo;
	private String solucaoAplicada;
	private String parecerTecnico;

	public long getNumeroRegistro() {
		return numeroRegistro;
	}

	public void setNumeroRegistro(long numeroRegistro) {
		this.numeroRegistro = numeroRegistro;
	}

	public long getAtividadeId() {
		return atividadeId;
	}

	public void setAtividadeId(long atividadeId) {
		this.atividadeId = atividadeId;
	}

	public long getUsuarioId() {
		return usuarioId;
	}

	public void setUsuarioId(long usuarioId) {
		this.usuarioId = usuarioId;
	}

	public long getFilialId() {
		return filialId;
	}

	public void setFilialId(long filialId) {
		this.filialId = filialId;
	}

	public long getProjetoId() {
		return projetoId;
	}

	public void setProjetoId(long projetoId) {
		this.projetoId = projetoId;
	}

	public long getEmpreiteiraId() {
		return empreiteiraId;
	}

	public void setEmpreiteiraId(long idempreiteira) {
		this.empreiteiraId = idempreiteira;
	}

	public int getTipoAcao() {
		return tipoAcao;
	}

	public void setTipoAcao(int valor) {
		this.tipoAcao = valor;
	}

	public int getCaracteristicaNaoConfimidade() {
		return caracteristicaNaoConfimidade;
	}

	public void setCaracteristicaNaoConfimidade(int valor) {
		this.caracteristicaNaoConfimidade = valor;
	}

	public String getDescricaoOcorrencia() {
		return descricaoOcorrencia;
	}

	public void setDescricaoOcorrencia(String textoNaoConformidade) {
		this.descricaoOcorrencia = textoNaoConformidade;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public long getWebId() {
		return webId == null ? 0 : webId;
	}

	public void setWebId(long webId) {
		this.webId = webId;
	}

	public long getSincronismo() {
		return sincronismo;
	}

	public void setSincronismo(long sincronismo) {
		this.sincronismo = sincronismo;
	}

	public String getSolucaoAplicada() {
		return solucaoAplicada;
	}

	public void setSolucaoAplicada(String solucaoAplicada) {
		this.solucaoAplicada = solucaoAplicada;
	}

	public String getParecerTecnico() {
		return parecerTecnico;
	}

	public void setParecerTecnico(String parecerTecnico) {
		this.parecerTecnico = parecerTecnico;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only webId feeds the hash, so a webId of 15 gives 31 * 1 + 15 = 46 and a null webId
		// gives 31.
		result = prime * result + ((webId == null) ? 0 : webId.hashCode());
		System.out.print(result);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof FichaVerificacaoNaoConformidadeModel))
			return false;
		FichaVerificacaoNaoConformidadeModel other = (FichaVerificacaoNaoConformidadeModel) obj;
		// Records whose webIds are both null count as equal, however their other fields differ.
		if (webId == null) {
			if (other.webId != null)
				return false;
		} else if (!webId.equals(other.webId))
			return false;
		return true;
	}

	/**
	 * Returns the row id from insert, or -1 when the insert fails; the caller has to keep that
	 * value, because numeroRegistro is not updated here.
	 */
	public long criar(Context context) {
		long result = -1;

		ContentValues values = new ContentValues();
		values.put("atividade_id", atividadeId);
		values.put("empreiteira_id", empreiteiraId);
		values.put("tipo_acao", tipoAcao);
		values.put("caracteristicas_nao_confimidade", caracteristicaNaoConfimidade);
		values.put("descricao_nao_conformidade", descricaoOcorrencia);
		values.put("referencias", referencia);
		values.put("usuario_id", usuarioId);
		values.put("filial_id", filialId);
		values.put("projeto_id", projetoId);
		values.put("sincronismo", sincronismo);
		values.put("id_web", webId);
		values.put("solucao_aplicada", solucaoAplicada);
		values.put("parecer_tecnico", parecerTecnico);



		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();
		result = db.insert("ficha_verificacao_nao_conformidade", null, values);
		provider.close();

		return result;
	}

	/**
	 * The arguments pass straight to SQLiteDatabase.query; when nothing matches, the result is an
	 * empty list rather than null.
	 */
	public static List<FichaVerificacaoNaoConformidadeModel> procurar(Context context,
			final String[] projection, final String selection, final String[] selectionArgs,final String sortOrder) {

		List<FichaVerificacaoNaoConformidadeModel> lista = new ArrayList<FichaVerificacaoNaoConformidadeModel>();
		FichaVerificacaoNaoConformidadeModel nConformidade;
		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();

		Cursor c = db.query("ficha_verificacao_nao_conformidade", projection, selection,
				selectionArgs, null, null, sortOrder);

		while (c.moveToNext()) {
			nConformidade = mapeia(c);
			lista.add(nConformidade);	
		}
		c.close();
		provider.close();
		return lista;
	}
	
	/**
	 * Starts from a fresh default object, so with no match the caller gets an object with zero ids
	 * and null strings, never null; with several matches the last row read wins.
	 */
	public static FichaVerificacaoNaoConformidadeModel procurarPorIdWeb(Context context,
			final String[] projection, final String selection, final String[] selectionArgs,final String sortOrder) {

		FichaVerificacaoNaoConformidadeModel nConformidade= new FichaVerificacaoNaoConformidadeModel();
		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();

		Cursor c = db.query("ficha_verificacao_nao_conformidade", projection, selection,
				selectionArgs, null, null, sortOrder);

		while (c.moveToNext()) {
			nConformidade = mapeia(c);	
		}
		c.close();
		provider.close();
		return nConformidade;
	}

	/**
	 * Columns are found by name, so a projection given to the query methods has to include all of
	 * them. The local id column goes into numeroRegistro, and id_web goes through setWebId, so a
	 * stored null comes back as 0.
	 */
	private static FichaVerificacaoNaoConformidadeModel mapeia(Cursor c) {
		FichaVerificacaoNaoConformidadeModel nConformidade = new FichaVerificacaoNaoConformidadeModel();
		nConformidade.setNumeroRegistro(c.getLong(c.getColumnIndex("id")));
		nConformidade.setAtividadeId(c.getLong(c.getColumnIndex("atividade_id")));
		nConformidade.setEmpreiteiraId(c.getLong(c.getColumnIndex("empreiteira_id")));
		nConformidade.setTipoAcao(c.getInt(c.getColumnIndex("tipo_acao")));
		nConformidade.setCaracteristicaNaoConfimidade(c.getInt(c.getColumnIndex("caracteristicas_nao_confimidade")));
		nConformidade.setDescricaoOcorrencia(c.getString(c.getColumnIndex("descricao_nao_conformidade")));
		nConformidade.setReferencia(c.getString(c.getColumnIndex("referencias")));
		nConformidade.setUsuarioId(c.getInt(c.getColumnIndex("usuario_id")));
		nConformidade.setFilialId(c.getInt(c.getColumnIndex("filial_id")));
		nConformidade.setProjetoId(c.getInt(c.getColumnIndex("projeto_id")));
		nConformidade.setWebId(c.getInt(c.getColumnIndex("id_web")));
		nConformidade.setSolucaoAplicada(c.getString(c.getColumnIndex("solucao_aplicada")));
		nConformidade.setSincronismo(c.getInt(c.getColumnIndex("sincronismo")));
		nConformidade.setParecerTecnico(c.getString(c.getColumnIndex("parecer_tecnico")));
		return nConformidade;
	}
	
	/**
	 * Updates every row whose id_web equals this webId and returns how many rows changed, not an
	 * id; a null webId gives the clause "id_web = null", which matches nothing and yields 0.
	 */
	public Long salvareRetornarIdWb(Context context) {
		long result = -1;

		ContentValues values = new ContentValues();
		values.put("atividade_id", atividadeId);
		values.put("empreiteira_id", empreiteiraId);
		values.put("tipo_acao", tipoAcao);
		values.put("caracteristicas_nao_confimidade", caracteristicaNaoConfimidade);
		values.put("descricao_nao_conformidade", descricaoOcorrencia);
		values.put("referencias", referencia);
		values.put("usuario_id", usuarioId);
		values.put("filial_id", filialId);
		values.put("projeto_id", projetoId);
		values.put("sincronismo", sincronismo);
		values.put("id_web", webId);
		values.put("solucao_aplicada", solucaoAplicada);
		values.put("parecer_tecnico", parecerTecnico);

		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();
		result = db.update("ficha_verificacao_nao_conformidade", values, "id_web = " + this.webId , null);

		provider.close();

		return result;
	}
	
	/**
	 * Deletes by the local id in numeroRegistro; on an object that never came from a query, that
	 * value is 0, so the clause is "id = 0". Returns true when any row was removed.
	 */
	public boolean excluir(Context context) {
		
		boolean success = false;
		long result = -1;

		DataBaseHelper provider = new DataBaseHelper(context);
		SQLiteDatabase db = provider.getWritableDatabase();

		result = db.delete("ficha_verificacao_nao_conformidade", "id = " + numeroRegistro, null);
		provider.close();

		if (result != 0) {
			success = true;
		}
		return success;
	}
}
