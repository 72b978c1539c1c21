/*
 * Records answers to generic items in the Respostas_Itens_Genericos SQLite table. Each row holds
 * the answer content, type, order, reference, original option text and several id columns such as
 * item_generico_id and resposta_id. criar and salvar build the same ten columns from the fields
 * but leave id out, so an insert takes its row id from the table and an update targets the row
 * matching this object's id. procurar and procurarRespItemgenUnico read every persisted field back
 * through mapeia, and as in the sibling models each call opens and closes its own DataBaseHelper.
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

public class ItensGenericosRespostas  implements Serializable{

	private long id;
	private String nome;
	private String conteudoResposta;
	private int ordem;
	private long respostaId;
	private int tipo;
	private String referencia;
    /**
     * Stored as plain text in the opcoes_de_resp_origin column. Nothing here parses it.
     */
    private String opcoesRespostasItensOrigin;
	/**
	 * Written to and read from the item_generico_id column.
	 */
	private long idDoItemGenerico;

    /**
     * criar and salvar do not write it and mapeia does not set it, so it lives only in memory.
     */
    private long idDoItempersistido;
    /**
     * Persisted in id_do_item_persistido_caso_falhe and restored by mapeia, unlike
     * idDoItempersistido.
     */
    private long idDoItemPersistidoCasoFalhe;
    /**
     * Persisted in the id_item_gen_rejeitado column.
     */
    private long idItensGenRejeitados;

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

	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}


	public String getConteudoResposta() {
		return conteudoResposta;
	}

	public void setConteudoResposta(String conteudoResposta) {
		this.conteudoResposta = conteudoResposta;
	}

	public long getIdDoItemGenerico() {
		return idDoItemGenerico;
	}

	public void setIdDoItemGenerico(long idDoItemGenerico) {
		this.idDoItemGenerico = idDoItemGenerico;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

    public long getRespostaId() {
        return respostaId;
    }

    public void setRespostaId(long respostaId) {
        this.respostaId = respostaId;
    }

    public String getOpcoesRespostasItensOrigin() {
        return opcoesRespostasItensOrigin;
    }

    public void setOpcoesRespostasItensOrigin(String opcoesRespostasItensOrigin) {
        this.opcoesRespostasItensOrigin = opcoesRespostasItensOrigin;
    }

    public long getIdDoItempersistido() {
        return idDoItempersistido;
    }

    public void setIdDoItempersistido(long idDoItempersistido) {
        this.idDoItempersistido = idDoItempersistido;
    }

    public long getIdDoItemPersistidoCasoFalhe() {
        return idDoItemPersistidoCasoFalhe;
    }

    public void setIdDoItemPersistidoCasoFalhe(long idDoItemPersistidoCasoFalhe) {
        this.idDoItemPersistidoCasoFalhe = idDoItemPersistidoCasoFalhe;
    }

    public long getIdItensGenRejeitados() {
        return idItensGenRejeitados;
    }

    public void setIdItensGenRejeitados(long idItensGenRejeitados) {
        this.idItensGenRejeitados = idItensGenRejeitados;
    }


    /**
     * id is not put into the values, so the new row's id is left to the table definition and this
     * object's id keeps its previous value. The value returned by insert is only checked against
     * -1, its failure value.
     */
    public boolean criar(Context context){

		ContentValues valores = new ContentValues();

		valores.put("nome", this.nome);
		valores.put("conteudo", this.conteudoResposta);
		valores.put("ordem", this.ordem);
		valores.put("resposta_id", this.respostaId);
		valores.put("tipo", this.tipo);
		valores.put("referencia", this.referencia);
		valores.put("opcoes_de_resp_origin", this.opcoesRespostasItensOrigin);
		valores.put("item_generico_id", this.idDoItemGenerico);
        valores.put("id_do_item_persistido_caso_falhe",this.idDoItemPersistidoCasoFalhe);
        valores.put("id_item_gen_rejeitado", this.idItensGenRejeitados);

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insert("Respostas_Itens_Genericos", null, valores);
		helper.close();

		return id != -1;

	}

	public static List<ItensGenericosRespostas> procurar(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		List<ItensGenericosRespostas> lista = new ArrayList<ItensGenericosRespostas>();
		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// The projection is null, so every column comes back and each of mapeia's eleven lookups
		// by name finds its column.
		Cursor cursor = db.query("Respostas_Itens_Genericos", null, selection,
				selectionArgs, null, null, sortOrder);

		while(cursor.moveToNext()) {
			ItensGenericosRespostas itensResp = mapeia(cursor);
			lista.add(itensResp);
		}

		cursor.close();
		helper.close();

		return lista;

	}

	/**
	 * Passes colunas to the query, so a projection must include all eleven columns mapeia reads.
	 * The last matching row is returned, or null when none matches.
	 */
	public static ItensGenericosRespostas procurarRespItemgenUnico(Context context, String[] colunas,
									   String selection, String[] selectionArgs, String sortOrder) {

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		Cursor cursor = db.query("Respostas_Itens_Genericos", colunas, selection,
				selectionArgs,null, null, sortOrder);

		ItensGenericosRespostas itensResposta = null;
		while(cursor.moveToNext()) {
			if(cursor!=null){
				itensResposta = mapeia(cursor);
			}
		}

		cursor.close();
		helper.close();

		return itensResposta;

	}

	/**
	 * Fills each persisted field from a column whose name differs from the field, for example
	 * conteudo into conteudoResposta and item_generico_id into idDoItemGenerico. This is the only
	 * place id is read into an object.
	 */
	private static ItensGenericosRespostas mapeia(Cursor c) {
		ItensGenericosRespostas itensResp = new ItensGenericosRespostas();

		itensResp.setId(c.getLong(c.getColumnIndex("id")));
		itensResp.setNome(c.getString(c.getColumnIndex("nome")));
		itensResp.setConteudoResposta(c.getString(c.getColumnIndex("conteudo")));
		itensResp.setOrdem(c.getInt(c.getColumnIndex("ordem")));
        itensResp.setRespostaId(c.getLong(c.getColumnIndex("resposta_id")));
        itensResp.setTipo(c.getInt(c.getColumnIndex("tipo")));
        itensResp.setReferencia(c.getString(c.getColumnIndex("referencia")));
        itensResp.setOpcoesRespostasItensOrigin(c.getString(c.getColumnIndex("opcoes_de_resp_origin")));
        itensResp.setIdDoItemGenerico(c.getLong(c.getColumnIndex("item_generico_id")));
        itensResp.setIdDoItemPersistidoCasoFalhe(c.getLong(c.getColumnIndex("id_do_item_persistido_caso_falhe")));
        itensResp.setIdItensGenRejeitados(c.getLong(c.getColumnIndex("id_item_gen_rejeitado")));

		return itensResp;
	}

	/**
	 * Writes the same ten columns as criar and never id, so the row's key is not changed. The
	 * where clause uses this object's id, which must have come from the table through mapeia,
	 * because criar does not set it.
	 */
	public boolean salvar(Context context){

		ContentValues valores = new ContentValues();
		valores.put("nome", this.nome);
		valores.put("conteudo", this.conteudoResposta);
		valores.put("ordem", this.ordem);
		valores.put("resposta_id", this.respostaId);
		valores.put("tipo", this.tipo);
		valores.put("referencia", this.referencia);
		valores.put("opcoes_de_resp_origin", this.opcoesRespostasItensOrigin);
		valores.put("item_generico_id", this.idDoItemGenerico);
        valores.put("id_do_item_persistido_caso_falhe", this.idDoItemPersistidoCasoFalhe);
        valores.put("id_item_gen_rejeitado", this.idItensGenRejeitados);

		DataBaseHelper helper = new DataBaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.update("Respostas_Itens_Genericos", valores, "id = " + this.id, null);
		helper.close();
		return id > 0;

	}

	public boolean excluir(Context contexto){

		DataBaseHelper database = new DataBaseHelper(contexto);

		SQLiteDatabase db = database.getWritableDatabase();
		// delete reports the rows removed. Zero, as when this id was never loaded from the table,
		// gives false.
		long id = db.delete("Respostas_Itens_Genericos", "id = " + this.id, null);
		database.close();

		return id!= 0;

	}
}
