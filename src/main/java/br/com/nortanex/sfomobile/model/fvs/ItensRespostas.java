/*
 * Holds one row of the Respostas_Itens SQLite table and offers insert, query, update and delete
 * against that table. criar and both salvar overloads copy eleven fields into ContentValues under
 * fixed column names. The static queries turn each cursor row back into an object through mapeia,
 * which reads those same columns plus id. Every method opens its own DataBaseHelper and closes it
 * before returning, so no connection is shared between calls; the id field is what salvar(Context)
 * and excluir use to pick their row.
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

public class ItensRespostas implements Serializable{

    /**
     * Row key used in the WHERE clause of salvar(Context) and excluir; mapeia fills it from the id
     * column, but criar never writes it and never updates it from the insert result.
     */
    private long id;
    private String nome;
    private String respostaItem;
    private String respostaItemNaoConforme;
    /**
     * None of the insert, update or mapping methods write or read this field, so it exists only in
     * this instance and its serialized form.
     */
    private String descricao;
    private String descricaoGrupo;
    private String itemCorrigido;
    private String botaoNaoRespostasId;
    private long idDoItemPersistidoCasoFalhe;
    private long itemId;
    private long grupoId;
    private long respostaId;
    /**
     * Like descricao, no persistence method here stores or loads this value.
     */
    private long idDoItempersistido;
    private long idDosItensRejeitados;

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

    public String getRespostaItem() {
        return respostaItem;
    }

    public void setRespostaItem(String respostaItem) {
        this.respostaItem = respostaItem;
    }

    public String getRespostaItemNaoConforme() {
        return respostaItemNaoConforme;
    }

    public void setRespostaItemNaoConforme(String respostaItemNaoConforme) {
        this.respostaItemNaoConforme = respostaItemNaoConforme;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricaoGrupo() {
        return descricaoGrupo;
    }

    public void setDescricaoGrupo(String descricaoGrupo) {
        this.descricaoGrupo = descricaoGrupo;
    }

    public String getItemCorrigido() {
        return itemCorrigido;
    }

    public void setItemCorrigido(String itemCorrigido) {
        this.itemCorrigido = itemCorrigido;
    }

    public String getBotaoNaoRespostasId() {
        return botaoNaoRespostasId;
    }

    public void setBotaoNaoRespostasId(String botaoNaoRespostasId) {
        this.botaoNaoRespostasId = botaoNaoRespostasId;
    }

    public long getIdDoItemPersistidoCasoFalhe() {
        return idDoItemPersistidoCasoFalhe;
    }

    public void setIdDoItemPersistidoCasoFalhe(long idDoItemPersistidoCasoFalhe) {
        this.idDoItemPersistidoCasoFalhe = idDoItemPersistidoCasoFalhe;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(long grupoId) {
        this.grupoId = grupoId;
    }

    public long getRespostaId() {
        return respostaId;
    }

    public void setRespostaId(long respostaId) {
        this.respostaId = respostaId;
    }

    public long getIdDoItempersistido() {
        return idDoItempersistido;
    }

    public void setIdDoItempersistido(long idDoItempersistido) {
        this.idDoItempersistido = idDoItempersistido;
    }

    public long getIdDosItensRejeitados() {
        return idDosItensRejeitados;
    }

    public void setIdDosItensRejeitados(long idDosItensRejeitados) {
        this.idDosItensRejeitados = idDosItensRejeitados;
    }
    /**
     * Inserts a new row without an id column, so the key comes from the table. The row id that
     * insert returns is only compared with -1, its failure value, and is not stored, so a later
     * salvar(Context) or excluir on this same instance still targets the old id field, 0 by
     * default.
     */
    public boolean criar(Context context) {

        ContentValues values = new ContentValues();
        values.put("nome",nome);
        values.put("resposta_item",respostaItem);
        values.put("botoes_nao_id",botaoNaoRespostasId);
        values.put("resposta_item_nao_conforme",respostaItemNaoConforme);
        values.put("item_corrigido",itemCorrigido);
        values.put("nome_descricao",descricaoGrupo);
        values.put("item_id",itemId);
        values.put("grupo_id",grupoId);
        values.put("resposta_id",respostaId);
        values.put("id_do_item_persistido_caso_falhe",idDoItemPersistidoCasoFalhe);
        values.put("id_item_rejeitado",idDosItensRejeitados);
        // Each call uses a fresh helper and closes it right after the write, so nothing stays open
        // between calls.
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long resultado = sqLiteDatabase.insert("Respostas_Itens", null, values);
        dbHelper.close();
        return resultado != -1;
    }

/**
 * Queries Respostas_Itens with the given projection, selection and arguments and maps each row in
 * cursor order; when no row matches, the result is an empty list rather than null. colunas must
 * include every column mapeia reads, or be null to select all of them, because a missing column
 * makes getColumnIndex return -1 and the read fails.
 */
public static List<ItensRespostas> procurar(Context context, String[] colunas, String selecao, String[] argumentos,
                                            String ordenarPor){
    List<ItensRespostas> listaItensRespostas = new ArrayList<>();

    DataBaseHelper dbHelper = new DataBaseHelper(context);
    SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
    Cursor cursor = sqLiteDatabase.query("Respostas_Itens",colunas,selecao,argumentos,null,null,
            null);

    // Mapping happens while the cursor is open, because mapeia reads the current position; it has
    // to finish before cursor.close().
    while ( cursor.moveToNext()) {
        ItensRespostas itensRespostas = mapeia(cursor);
        listaItensRespostas.add(itensRespostas);
    }
    cursor.close();
    dbHelper.close();
    return listaItensRespostas;

}

    /**
     * Runs the same query as procurar but returns a single object, or null when no row matches.
     * With three matches, for example, three objects are built and the first two are thrown away.
     */
    public static ItensRespostas procurarRespostaItemUnico(Context context, String[] colunas, String selecao, String[] argumentos,
                                                           String ordenarPor){


        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("Respostas_Itens",colunas,selecao,argumentos,null,null,
                null);

        // keeps the last matching row
        ItensRespostas respostas = null;
        while (cursor.moveToNext()) {
            if (cursor != null){
            respostas = mapeia(cursor);
            }
        }
        cursor.close();
        dbHelper.close();
        return respostas;

    }


/**
 * Builds an object from the cursor's current row by column name, so the column order in the
 * projection does not matter; descricao is not read, so objects built here leave it null.
 */
private static ItensRespostas mapeia(Cursor cursor) {
    ItensRespostas itensRespostas = new ItensRespostas();
    itensRespostas.setId(cursor.getLong(cursor.getColumnIndex("id")));
    itensRespostas.setNome(cursor.getString(cursor.getColumnIndex("nome")));
    itensRespostas.setBotaoNaoRespostasId(cursor.getString(cursor.getColumnIndex("botoes_nao_id")));
    itensRespostas.setRespostaItem(cursor.getString(cursor.getColumnIndex("resposta_item")));
    itensRespostas.setRespostaItemNaoConforme(cursor.getString(cursor.getColumnIndex("resposta_item_nao_conforme")));
    itensRespostas.setItemCorrigido(cursor.getString(cursor.getColumnIndex("item_corrigido")));
    itensRespostas.setDescricaoGrupo(cursor.getString(cursor.getColumnIndex("nome_descricao")));
    itensRespostas.setItemId(cursor.getLong(cursor.getColumnIndex("item_id")));
    itensRespostas.setGrupoId(cursor.getLong(cursor.getColumnIndex("grupo_id")));
    itensRespostas.setRespostaId(cursor.getLong(cursor.getColumnIndex("resposta_id")));
    itensRespostas.setIdDoItemPersistidoCasoFalhe(cursor.getLong(cursor.getColumnIndex("id_do_item_persistido_caso_falhe")));
    itensRespostas.setIdDosItensRejeitados(cursor.getLong(cursor.getColumnIndex("id_item_rejeitado")));
    return itensRespostas;
}

    /**
     * Overwrites the row whose id equals this object's id field with the eleven stored fields.
     * update returns the count of changed rows, so true means at least one matched, and an id with
     * no row gives false rather than an error.
     */
    public boolean salvar(Context context) {

        ContentValues values = new ContentValues();
        values.put("nome", nome);
        values.put("resposta_item",respostaItem);
        values.put("resposta_item_nao_conforme",respostaItemNaoConforme);
        values.put("item_corrigido",itemCorrigido);
        values.put("botoes_nao_id",botaoNaoRespostasId);
        values.put("item_id",itemId);
        values.put("nome_descricao",descricaoGrupo);
        values.put("grupo_id",grupoId);
        values.put("resposta_id",respostaId);
        values.put("id_do_item_persistido_caso_falhe",idDoItemPersistidoCasoFalhe);
        values.put("id_item_rejeitado",idDosItensRejeitados);
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long resultado = sqLiteDatabase.update("Respostas_Itens", values, "id = " + id,        null);
        dbHelper.close();
        return resultado > 0;
    }
    /**
     * Runs the same update but targets the row named by the parameter, which shadows the field.
     * For example, an object with id 5 calling salvar(ctx, 9) copies its values into row 9 and
     * leaves row 5 and the field untouched.
     */
    public boolean salvar(Context context,long id) {

        ContentValues values = new ContentValues();
        values.put("nome", nome);
        values.put("resposta_item",respostaItem);
        values.put("resposta_item_nao_conforme",respostaItemNaoConforme);
        values.put("item_corrigido",itemCorrigido);

        values.put("botoes_nao_id",botaoNaoRespostasId);
        values.put("item_id",itemId);
        values.put("nome_descricao",descricaoGrupo);
        values.put("grupo_id",grupoId);
        values.put("resposta_id",respostaId);
        values.put("id_do_item_persistido_caso_falhe",idDoItemPersistidoCasoFalhe);
        values.put("id_item_rejeitado",idDosItensRejeitados);
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long resultado = sqLiteDatabase.update("Respostas_Itens", values, "id = " + id,        null);
        dbHelper.close();
        return resultado > 0;
    }

    /**
     * Deletes the row with this object's id; delete returns the number of removed rows, so a
     * missing id gives false. The instance keeps its fields afterwards, so a later salvar(Context)
     * matches no row and returns false.
     */
    public boolean excluir(Context context) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long resultado = sqLiteDatabase.delete("Respostas_Itens", "id = " + id,        null);
        dbHelper.close();
        return resultado != 0;
    }

}
