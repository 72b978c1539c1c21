/*
 * Keeps photos as blobs in the local foto table. Each photo is tied to an answer through
 * resposta_id and carries the ids used when a save fails or a photo is rejected. The same type is
 * both the body and the result of the photo POST. Writes build ContentValues, open a
 * DataBaseHelper, run one statement and close it. Reads map each row back through mapeia. Deletes
 * work either on one photo id or on all photos of one answer.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fotos implements Serializable {

    private long id;
    /**
     * Raw image bytes, put into and read from the foto blob column as they are.
     */
    private byte[] fotos;
    private long respostaId;
    private long idDoitenPerisit;
    private long idDoItemPersistidoCasoFalhe;
    private long idDaFotoRejeitada;

    public Fotos() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte[] getFotos() {
        return fotos;
    }

    public void setFotos(byte[] fotos) {
        this.fotos = fotos;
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

    public long getIdDaFotoRejeitada() {
        return idDaFotoRejeitada;
    }

    public void setIdDaFotoRejeitada(long idDaFotoRejeitada) {
        this.idDaFotoRejeitada = idDaFotoRejeitada;
    }

    /**
     * id is not written, so the insert ignores this object's id and does not set it to the new
     * row's id; read the row back to learn that id.
     */
    public boolean criar (Context context){
        ContentValues valores = new ContentValues();
        valores.put("foto", this.fotos);
        valores.put("resposta_id", this.respostaId);
        valores.put("id_do_item_persistido_caso_falhe", this.idDoItemPersistidoCasoFalhe);
        valores.put("id_foto_rejeitada", this.idDaFotoRejeitada);


        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().insert("foto", null, valores);
        db.close();

        return resultado != -1; //Verifica se houve erro na inserção no banco! se o retorno for -1 houve erro na inserção.
    }

    /**
     * colunas must be null or include all five columns that mapeia reads: id, foto, resposta_id,
     * id_do_item_persistido_caso_falhe and id_foto_rejeitada.
     */
    public static List<Fotos> procurar(Context context, String[] colunas, String where, String[] whereArgs, String orderBy){

        List<Fotos> lista = new ArrayList<>();

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("foto",colunas,where,whereArgs,null,null,null);

        while(cursor.moveToNext()){
            Fotos Fotos = mapeia(cursor);
            lista.add(Fotos);
        }

        cursor.close();

        db.close();

        return lista;
    }

    /**
     * Maps every match but returns only the last one, or null when no row matched.
     */
    public static Fotos procurarFotoUnica(Context context, String[] colunas, String where, String[] whereArgs, String orderBy){

        Fotos Fotos = null;

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("foto",colunas,where,whereArgs,null,null,null);

        while(cursor.moveToNext()){
            Fotos = mapeia(cursor);
        }

        cursor.close();

        db.close();

        return Fotos;
    }

    private static Fotos mapeia(Cursor cursor) {

        Fotos Fotos = new Fotos();

        Fotos.setId(cursor.getLong(cursor.getColumnIndex("id")));
        Fotos.setFotos(cursor.getBlob(cursor.getColumnIndex("foto")));
        Fotos.setRespostaId(cursor.getLong(cursor.getColumnIndex("resposta_id")));
        Fotos.setIdDoItemPersistidoCasoFalhe(cursor.getLong(cursor.getColumnIndex("id_do_item_persistido_caso_falhe")));
        Fotos.setIdDaFotoRejeitada(cursor.getLong(cursor.getColumnIndex("id_foto_rejeitada")));

        return Fotos;
    }

    public boolean salvar(Context context){
        ContentValues valores = new ContentValues();

        valores.put("foto", this.fotos);
        valores.put("resposta_id", this.respostaId);
        valores.put("id_do_item_persistido_caso_falhe", this.idDoItemPersistidoCasoFalhe);
        valores.put("id_foto_rejeitada", this.idDaFotoRejeitada);


        DataBaseHelper db = new DataBaseHelper(context);

        // Rewrites the blob and the three link columns of the row whose id equals this.id. id
        // itself is left as it was, and false means no row had that id.
        long resultado = db.getWritableDatabase().update("foto", valores, "id = "+this.id, null);
        db.close();
        return resultado > 0;
    }

    public boolean salvarById(Context context){
        ContentValues valores = new ContentValues();

        valores.put("foto", this.fotos);
        valores.put("resposta_id", this.respostaId);
        valores.put("id_do_item_persistido_caso_falhe", this.idDoItemPersistidoCasoFalhe);
        valores.put("id_foto_rejeitada", this.idDaFotoRejeitada);


        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().update("foto", valores, "id = "+this.id, null);
        db.close();
        return resultado > 0;
    }

    /**
     * The int argument is compared with resposta_id, not with the photo id, so all photos of one
     * answer are removed at once; for example, 12 clears every photo of answer 12.
     */
    public boolean excluir(Context context,int id){
        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().delete("foto", "resposta_id = "+ id, null);
        db.close();
        return resultado != 0; //Retorna true se algum registro foi excluído.
    }

    public boolean excluir(Context context){
        DataBaseHelper db = new DataBaseHelper(context);

        // Removes the one photo row whose id equals this object's id.
        long resultado = db.getWritableDatabase().delete("foto", "id = "+ this.id, null);
        db.close();
        return resultado != 0; //Retorna true se algum registro foi excluído.
    }
}
