/*
 * Maps rows of the SQLite table "Respostas_Ficha" to Serializable objects and back. Every
 * persistence method opens its own DataBaseHelper, runs one insert, query, update or delete, and
 * closes the helper before returning. The write methods build a ContentValues from the same
 * seventeen fields and never put "id", so the database assigns the key on insert and updates leave
 * it as it was. The query methods pass the caller's columns, selection, arguments and ordering
 * straight to SQLiteDatabase.query and turn each row into an object through mapeia. criar returns
 * the new row id without storing it in the object, so salvar and excluir need setId or a reload
 * through a query first.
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

public class RespostasFicha implements Serializable {

    /**
     * Row key, filled only by mapeia or setId; salvar and excluir use it to target the row, while
     * criar and the update methods never write it.
     */
    private int id;
    private int atividadeId;
    private long modeloFichaId;
    private long revisaoId;
    private int categoriaId;
    private long usuarioId;
    private int empreiteiraId;
    private String titulo;
    private String descrição;
    private String categoriaDescricao;
    private String observacoes;
    private String data;
    /**
     * Stored in column id_ficha_rejeitada. salvarFichaRejeitada matches rows on it, and
     * verificaRespostaPresente returns it from a query.
     */
    private int idDaFichaRejeitada;
    private String justificativaRejeicao;
    private int sincronismo;
    private float localizacao;
    private String tituloDaResposta;
    private String tituloDoPreenchimento;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getCategoriaDescricao() {
        return categoriaDescricao;
    }

    public void setCategoriaDescricao(String categoriaDescricao) {
        this.categoriaDescricao = categoriaDescricao;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTituloDoPreenchimento() {
        return tituloDoPreenchimento;
    }

    public void setTituloDoPreenchimento(String tituloDoPreenchimento) {
        this.tituloDoPreenchimento = tituloDoPreenchimento;
    }

    public int getIdDaFichaRejeitada() {
        return idDaFichaRejeitada;
    }

    public void setIdDaFichaRejeitada(int idDaFichaRejeitada) {
        this.idDaFichaRejeitada = idDaFichaRejeitada;
    }

    public String getJustificativaRejeicao() {
        return justificativaRejeicao;
    }

    public void setJustificativaRejeicao(String justificativaRejeicao) {
        this.justificativaRejeicao = justificativaRejeicao;
    }

    public int getSincronismo() {
        return sincronismo;
    }

    public void setSincronismo(int sincronismo) {
        this.sincronismo = sincronismo;
    }

    public long getModeloFichaId() {
        return modeloFichaId;
    }

    public void setModeloFichaId(long modeloFichaId) {
        this.modeloFichaId = modeloFichaId;
    }

    public int getAtividadeId() {
        return atividadeId;
    }

    public void setAtividadeId(int atividadeId) {
        this.atividadeId = atividadeId;
    }

    public long getRevisaoId() {
        return revisaoId;
    }

    public void setRevisaoId(long revisaoId) {
        this.revisaoId = revisaoId;
    }

    public int getCategoriaId() {
        return categoriaId;
    }

    public void setCategoriaId(int categoriaId) {
        this.categoriaId = categoriaId;
    }

    public long getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(long usuarioId) {
        this.usuarioId = usuarioId;
    }

    public float getLocalizacao() {
        return localizacao;
    }

    /**
     * Float.toString output with the dot swapped for a comma, for example 12.5f gives "12,5".
     * Values that Float.toString prints in exponent form keep that form, for example 1.0E-5
     * becomes "1,0E-5".
     */
    public String getLocalizacaoFormat() {
        return String.valueOf(localizacao).replace(".",",");
    }

    public void setLocalizacao(float localizacao) {
        this.localizacao = localizacao;
    }

    public String getTituloDaResposta() {
        return tituloDaResposta;
    }

    public void setTituloDaResposta(String tituloDaResposta) {
        this.tituloDaResposta = tituloDaResposta;
    }

    public int getEmpreiteiraId() {
        return empreiteiraId;
    }

    public void setEmpreiteiraId(int empreiteiraId) {
        this.empreiteiraId = empreiteiraId;
    }

    /**
     * Declared after the other accessors but persisted like the rest, as an int in column
     * abrir_nao_conformidade.
     */
    private int abrirNaoConformidade;

    public int getAbrirNaoConformidade() { return abrirNaoConformidade; }

    public void setAbrirNaoConformidade(int abrirNaoConformidade) { this.abrirNaoConformidade = abrirNaoConformidade; }

    /**
     * Returns the value from SQLiteDatabase.insert: the new row id, or -1 when the insert fails.
     * The object's own id field is not updated.
     */
    public long criar(Context context){
        ContentValues values = new ContentValues();
        values.put("titulo", this.titulo);
        values.put("descricao", this.descrição);
        values.put("categoria_descricao", this.categoriaDescricao);
        values.put("observacoes", this.observacoes);
        values.put("data", this.data);
        values.put("id_ficha_rejeitada", this.idDaFichaRejeitada);
        values.put("justificativa_rejeicao", this.justificativaRejeicao);
        values.put("sincronismo", this.sincronismo);
        values.put("modelo_ficha_id", this.modeloFichaId);
        values.put("atividade_id", this.atividadeId);
        values.put("revisao_id", this.revisaoId);
        values.put("categoria_id", this.categoriaId);
        values.put("usuario_id", this.usuarioId);
        values.put("localizacao", this.localizacao);
        values.put("titulo_da_resposta", this.tituloDaResposta);
        values.put("empreiteira_id", this.empreiteiraId);
        values.put("abrir_nao_conformidade", this.abrirNaoConformidade);

        // The helper is closed right after the insert, so each call pays for opening the database
        // again.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long id = db.insert("Respostas_Ficha", null, values);
        dataBaseHelper.close();

        return id;
    }

    /**
     * colunas may be null to select every column. Otherwise it must name every column that mapeia
     * reads, because getColumnIndex returns -1 for a column missing from the projection. When no
     * row matches, the result is an empty list.
     */
    public static List<RespostasFicha> procurar(Context context, String[] colunas, String condição, String[] parâmetros, String ordem){
        List<RespostasFicha> respostasFichaList = new ArrayList<>();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.query("Respostas_Ficha", colunas, condição, parâmetros, null, null, ordem);

        while(cursor.moveToNext()){
            RespostasFicha respostasFicha = mapeia(cursor);
            respostasFichaList.add(respostasFicha);
        }
        cursor.close();
        dataBaseHelper.close();

        return respostasFichaList;
    }

    /**
     * Each row overwrites the previous one, so the result is the last row in ordem order, or null
     * when nothing matches. For example, three matches ordered by "id" return the one with the
     * highest id.
     */
    public static RespostasFicha procurarRespostaUnica(Context context, String[] colunas, String condição, String[] parâmetros, String ordem){
        RespostasFicha respostasFicha = null;
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.query("Respostas_Ficha", colunas, condição, parâmetros, null, null, ordem);

        while(cursor.moveToNext()){
            respostasFicha = mapeia(cursor);
        }
        cursor.close();
        dataBaseHelper.close();

        return respostasFicha;
    }

    /**
     * Returns true when at least one row matches. Every row is still mapped, although only the
     * presence of a last non-null row decides the result.
     */
    public static Boolean verificarExistenciaRepostaReprovada(Context context, String[] colunas, String condição, String[] parâmetros, String ordem){

        Boolean temFichaReprovada = false;

        RespostasFicha respostasFicha = null;
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.query("Respostas_Ficha", colunas, condição, parâmetros, null, null, ordem);

        while(cursor.moveToNext()){
            respostasFicha = mapeia(cursor);
        }

        // respostasFicha is non-null only if the loop ran at least once.
        if(respostasFicha != null){
            temFichaReprovada = true;
        }

        cursor.close();
        dataBaseHelper.close();

        return temFichaReprovada;
    }

    /**
     * Returns idDaFichaRejeitada of the last matching row in ordem order, or null when no row
     * matches. The boxed Integer return type lets the caller tell "no row" apart from a stored 0.
     */
    public static Integer verificaRespostaPresente(Context context, String[] colunas, String condição, String[] parâmetros, String ordem){
        RespostasFicha respostasFicha = null;
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        Cursor cursor = db.query("Respostas_Ficha", colunas, condição, parâmetros, null, null, ordem);

        while(cursor.moveToNext()){
            respostasFicha = mapeia(cursor);
        }
        cursor.close();
        dataBaseHelper.close();

        return (respostasFicha != null) ? respostasFicha.getIdDaFichaRejeitada() : null;
    }

    /**
     * Reads the cursor's current row by column name into a new object. The caller must already
     * have moved the cursor onto a row. Eighteen columns are read, the seventeen written by criar
     * plus id.
     */
    private static RespostasFicha mapeia(Cursor cursor){
        RespostasFicha respostasFicha = new RespostasFicha();

        respostasFicha.setId(cursor.getInt(cursor.getColumnIndex("id")));
        respostasFicha.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        respostasFicha.setDescrição(cursor.getString(cursor.getColumnIndex("descricao")));
        respostasFicha.setCategoriaDescricao(cursor.getString(cursor.getColumnIndex("categoria_descricao")));
        respostasFicha.setObservacoes(cursor.getString(cursor.getColumnIndex("observacoes")));
        respostasFicha.setData(cursor.getString(cursor.getColumnIndex("data")));
        respostasFicha.setIdDaFichaRejeitada(cursor.getInt(cursor.getColumnIndex("id_ficha_rejeitada")));
        respostasFicha.setJustificativaRejeicao(cursor.getString(cursor.getColumnIndex("justificativa_rejeicao")));
        respostasFicha.setSincronismo(cursor.getInt(cursor.getColumnIndex("sincronismo")));
        respostasFicha.setModeloFichaId(cursor.getLong(cursor.getColumnIndex("modelo_ficha_id")));
        respostasFicha.setAtividadeId(cursor.getInt(cursor.getColumnIndex("atividade_id")));
        respostasFicha.setRevisaoId(cursor.getLong(cursor.getColumnIndex("revisao_id")));
        respostasFicha.setCategoriaId(cursor.getInt(cursor.getColumnIndex("categoria_id")));
        respostasFicha.setUsuarioId(cursor.getLong(cursor.getColumnIndex("usuario_id")));
        respostasFicha.setEmpreiteiraId(cursor.getInt(cursor.getColumnIndex("empreiteira_id")));
        respostasFicha.setLocalizacao(cursor.getFloat(cursor.getColumnIndex("localizacao")));
        respostasFicha.setTituloDaResposta(cursor.getString(cursor.getColumnIndex("titulo_da_resposta")));
        respostasFicha.setAbrirNaoConformidade(cursor.getInt(cursor.getColumnIndex("abrir_nao_conformidade")));

        return respostasFicha;
    }

    /**
     * Overwrites the row whose id equals getId() with every field of this object. It returns the
     * number of rows changed, which is 0 when no row has that id. The int key is concatenated into
     * the where clause, so no argument array is passed.
     */
    public long salvar(Context context){
        ContentValues values = new ContentValues();
        values.put("titulo", this.titulo);
        values.put("descricao", this.descrição);
        values.put("categoria_descricao", this.categoriaDescricao);
        values.put("observacoes", this.observacoes);
        values.put("data", this.data);
        values.put("id_ficha_rejeitada", this.idDaFichaRejeitada);
        values.put("justificativa_rejeicao", this.justificativaRejeicao);
        values.put("sincronismo", this.sincronismo);
        values.put("modelo_ficha_id", this.modeloFichaId);
        values.put("atividade_id", this.atividadeId);
        values.put("revisao_id", this.revisaoId);
        values.put("categoria_id", this.categoriaId);
        values.put("usuario_id", this.usuarioId);
        values.put("localizacao", this.localizacao);
        values.put("titulo_da_resposta", this.tituloDaResposta);
        values.put("empreiteira_id", this.empreiteiraId);
        values.put("abrir_nao_conformidade", this.abrirNaoConformidade);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long linhaAfetada = db.update("Respostas_Ficha", values, "id = " + getId(), null);
        dataBaseHelper.close();

        return linhaAfetada;
    }

    /**
     * Same column set as salvar, but the target row is the one whose id column equals the
     * parameter, not this.id and not id_ficha_rejeitada. A null parameter produces "id = null",
     * which in SQL matches no row, so the result is 0.
     */
    public long salvarById(Context context, Long idFichaRejeitada){
        ContentValues values = new ContentValues();
        values.put("titulo", this.titulo);
        values.put("descricao", this.descrição);
        values.put("categoria_descricao", this.categoriaDescricao);
        values.put("observacoes", this.observacoes);
        values.put("data", this.data);
        values.put("id_ficha_rejeitada", this.idDaFichaRejeitada);
        values.put("justificativa_rejeicao", this.justificativaRejeicao);
        values.put("sincronismo", this.sincronismo);
        values.put("modelo_ficha_id", this.modeloFichaId);
        values.put("atividade_id", this.atividadeId);
        values.put("revisao_id", this.revisaoId);
        values.put("categoria_id", this.categoriaId);
        values.put("usuario_id", this.usuarioId);
        values.put("localizacao", this.localizacao);
        values.put("titulo_da_resposta", this.tituloDaResposta);
        values.put("empreiteira_id", this.empreiteiraId);
        values.put("abrir_nao_conformidade", this.abrirNaoConformidade);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long linhaAfetada = db.update("Respostas_Ficha", values, "id = " + idFichaRejeitada, null);
        dataBaseHelper.close();

        return linhaAfetada;
    }

    /**
     * Updates every row whose id_ficha_rejeitada equals the parameter, so several rows can be
     * overwritten at once with identical content. Their id_ficha_rejeitada is then set to
     * this.idDaFichaRejeitada, which may differ from the value used to match. Returns how many
     * rows changed.
     */
    public long salvarFichaRejeitada(Context context, int idFichaRejeitada){
        ContentValues values = new ContentValues();
        values.put("titulo", this.titulo);
        values.put("descricao", this.descrição);
        values.put("categoria_descricao", this.categoriaDescricao);
        values.put("observacoes", this.observacoes);
        values.put("data", this.data);
        values.put("id_ficha_rejeitada", this.idDaFichaRejeitada);
        values.put("justificativa_rejeicao", this.justificativaRejeicao);
        values.put("sincronismo", this.sincronismo);
        values.put("modelo_ficha_id", this.modeloFichaId);
        values.put("atividade_id", this.atividadeId);
        values.put("revisao_id", this.revisaoId);
        values.put("categoria_id", this.categoriaId);
        values.put("usuario_id", this.usuarioId);
        values.put("localizacao", this.localizacao);
        values.put("titulo_da_resposta", this.tituloDaResposta);
        values.put("empreiteira_id", this.empreiteiraId);
        values.put("abrir_nao_conformidade", this.abrirNaoConformidade);

        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long linhaAfetada = db.update("Respostas_Ficha", values, "id_ficha_rejeitada = " + idFichaRejeitada, null);
        dataBaseHelper.close();

        return linhaAfetada;
    }

    /**
     * Deletes the row whose id equals getId(). Returns true when at least one row was removed and
     * false when no row has that id, for example on an object whose id is still the default 0.
     */
    public boolean excluir(Context context) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        long linhaAfetada = db.delete("Respostas_Ficha", "id = " + getId(), null);
        dataBaseHelper.close();

        if (linhaAfetada == 0) {
            return false;
        } else {
            return true;
        }
    }
}
