/*
 * Represents branches (filiais), both as the type the branch lookup API returns and as rows of the
 * local filiais table. Identity is the Integer id alone: equals and hashCode ignore nome_fantasia
 * and matrizId, so sets and maps treat two instances with the same id as one branch. Storage
 * methods each open a DataBaseHelper, run one statement and close it, and reads turn cursor rows
 * into objects through mapeia.
 */
package br.com.nortanex.sfomobile.model.fvs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.nortanex.sfomobile.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Filiais {

    /**
     * A boxed Integer, so it stays null until set; equals and hashCode both handle that null case.
     */
    private Integer id;
    private String NomeFantasia;
    private int matrizId;

    public Filiais() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNomeFantasia() {
        return NomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        NomeFantasia = nomeFantasia;
    }

    public int getMatrizId() {
        return matrizId;
    }

    public void setMatrizId(int matrizId) {
        this.matrizId = matrizId;
    }

    @Override
    public int hashCode() {
        // The usual 31-based scheme: id 5 gives 31 * 1 + 5 = 36, and a null id gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        // Writes the hash to standard output, with no line break, on every call, including each
        // HashSet or HashMap lookup.
        System.out.print(result);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof also accepts subclasses, which then compare equal when their id matches.
        if (!(obj instanceof Filiais))
            return false;
        Filiais other = (Filiais) obj;
        // Two null ids count as equal; otherwise Integer.equals compares the values.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;

    }

    public boolean criar (Context context){
        ContentValues valores = new ContentValues();
        valores.put("id", this.id);
        valores.put("nome_fantasia", this.NomeFantasia);
        valores.put("matriz_id", this.matrizId);

        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().insert("filiais", null, valores);
        db.close();

        return resultado != -1; //Verifica se houve erro na inserção no banco! se o retorno for -1 houve erro na inserção.
    }

    /**
     * colunas must be null or include id, nome_fantasia and matriz_id, because mapeia reads all
     * three.
     */
    public static List<Filiais> procurar(Context context, String[] colunas, String where, String[] whereArgs, String orderBy){

        List<Filiais> lista = new ArrayList<>();

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("filiais",colunas,where,whereArgs,null,null,null);

        while(cursor.moveToNext()){
            Filiais filiais = mapeia(cursor);
            lista.add(filiais);
        }

        cursor.close();

        db.close();

        return lista;
    }

    /**
     * Only the last matching row is kept, and null comes back when nothing matched, so callers
     * must check for null.
     */
    public static Filiais procurarPorId(Context context, String[] colunas, String where, String[] whereArgs, String orderBy){

        Filiais filiais = null;

        DataBaseHelper db = new DataBaseHelper(context);

        Cursor cursor = db.getWritableDatabase().query("filiais",colunas,where,whereArgs,null,null,null);

        while(cursor.moveToNext()){
           filiais = mapeia(cursor);
        }

        cursor.close();

        db.close();

        return filiais;
    }

    private static Filiais mapeia(Cursor cursor) {

        Filiais filiais = new Filiais();

        // setId takes an int, so every branch loaded here gets a non-null id.
        filiais.setId(cursor.getInt(cursor.getColumnIndex("id")));
        filiais.setNomeFantasia(cursor.getString(cursor.getColumnIndex("nome_fantasia")));
        filiais.setMatrizId(cursor.getInt(cursor.getColumnIndex("matriz_id")));

        return filiais;
    }

    public boolean salvar(Context context){
        ContentValues valores = new ContentValues();

        valores.put("id",this.id);
        valores.put("nome_fantasia", this.NomeFantasia);
        valores.put("matriz_id", this.matrizId);

        DataBaseHelper db = new DataBaseHelper(context);

        // Matches by this.id and returns false when no such row exists, so a new branch needs
        // criar first.
        long resultado = db.getWritableDatabase().update("filiais", valores, "id = "+this.id, null);
        db.close();
        return resultado > 0;
    }

    public boolean excluir(Context context){
        DataBaseHelper db = new DataBaseHelper(context);

        long resultado = db.getWritableDatabase().delete("filiais", "id = "+ id, null);
        db.close();
        return resultado != 0; //Retorna true se algum registro foi excluído.
    }
}
