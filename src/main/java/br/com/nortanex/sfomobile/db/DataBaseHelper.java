/*
 * Defines the on-device SQLite database file db.sfo: the string constants hold the table and
 * column names shared with the rest of the app, onCreate builds every table, and onUpgrade moves
 * an older install to the current schema. SQLiteOpenHelper compares the version stored in the file
 * with DB_VERSION and calls onCreate for a new file or onUpgrade for an older one. Answer rows in
 * Respostas_Itens, Respostas_Itens_Genericos, foto and evidencias each carry a resposta_id column
 * for the Respostas_Ficha row they belong to. For that reason the upgrade copies Respostas_Ficha
 * rows with their ids through a temporary table, while it rebuilds Clientes and Projetos empty. It
 * ends by calling onCreate, whose CREATE TABLE IF NOT EXISTS statements add only the tables still
 * missing.
 */
package br.com.nortanex.sfomobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Many constants are reused as column names in several tables (ID, NOME, TIPO, DESCRICAO,
 * RESPOSTA_ID and others). Changing one value renames that column in every table that uses it. A
 * device that already has the table only picks up the change through an upgrade step that drops
 * and rebuilds it, because CREATE TABLE IF NOT EXISTS never alters an existing table.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    // CAMPOS COMUNS
    public static final String ID = "id";
    /**
     * Of the tables built here, only ficha_verificacao_nao_conformidade has this column.
     */
    public static final String IDWEB = "id_web";
    public static final String FICHA_ID = "ficha_id";
    public static final String NOME = "nome";

    //usuario
    public static final String USUARIOS = "Usuarios";
    public static final String SENHA_USUARIO = "senha_usuario";
    public static final String NOME_USUARIO = "nome_usuario";
    public static final String CARGO = "cargo";

    //filiais
    public static final String FILIAIS = "filiais";
    public static final String NOME_FANTASIA = "nome_fantasia";
    public static final String MATRIZ_ID = "matriz_id";

    //clientes
    public static final String CLIENTES = "Clientes";
    public static final String USUARIO_ID = "usuario_id";
    public static final String RAZAO_SOCIAL = "razao_social";
    public static final String TIPO = "tipo";
    /**
     * Holds the same string as TIPO, so both constants refer to the single tipo column of any
     * table that has one.
     */
    public static final String ISMEPREITEIRA = "tipo";

    //projetos
    public static final String PROJETOS = "Projetos";
    /**
     * Same value as NOME, so the project name lives in a column called nome.
     */
    public static final String NOME_PROJETO = "nome";
    public static final String CLIENTE_ID = "cliente_id";
    public static final String FILIAL_ID = "filial_id";

    //Atividades
    public static final String ATIVIDADES = "Atividades";
    public static final String DESCRICAO = "descricao";
    public static final String PROJETO_ID = "projeto_id";

    //empreiteiras
    public static final String EMPREITEIRAS = "empreiterias";
    public static final String EMPREITEIRA_ID = "empreiteira_id";
    public static final String EMPREITEIRA_NOME = "empreiteira_nome";
    public static final String ATIVIDADE_ID = "atividade_id";

    // CAMPOS COMUM VARIAS TABELA
    public static final String OBSERVACOES = "observacoes";
    public static final String TITULO = "titulo";
    public static final String REVISAO_ID = "revisao_id";
    public static final String DATA = "data";
    public static final String SEQUENCIAL = "sequencial";

    //fichas
    public static final String FICHAS = "Fichas";
    public static final String CATEGORIA = "categoria";
    public static final String SITUACAO = "situacao";
    public static final String COORDENADOR = "coordenador";

    //revisoes
    public static final String REVISOES = "Revisoes";
    public static final String JUSTIFICATIVA = "justificativa";

    //grupos
    public static final String GRUPOS = "Grupos";
    /**
     * Used as a column of Respostas_Itens. The Grupos table stores its name under NOME instead.
     */
    public static final String GRUPO_DESCRICAO = "nome_descricao";
    public static final String ORDEM = "ordem";

    //itens
    public static final String ITENS = "Itens";
    public static final String RESPOSTA_PADRAO = "resposta_padrao";
    public static final String GRUPO_ID = "grupo_id";

    //itens_genericos
    public static final String ITENS_GENERICOS = "Itens_genericos";
    public static final String REFERENCIA = "referencia";
    public static final String OPCOES = "opcoes";

    //REFERENTES AO SINCRONISMO.
    public static final String CORRIGIDO = "item_corrigido";
    public static final String ID_ITEM_REJEITADO = "id_item_rejeitado";
    public static final String ID_ITEM_GEN_REJEITADO = "id_item_gen_rejeitado";
    public static final String ID_FICHA_REJEITADA = "id_ficha_rejeitada";
    public static final String JUSTIFICATIVA_REJEICAO = "justificativa_rejeicao";
    public static final String TIPOACAO = "tipo_acao";
    public static final String CARACTERISTICAS_NC = "caracteristicas_nao_confimidade";
    public static final String DESCRICAO_NC = "descricao_nao_conformidade";
    public static final String REFERENCIAS = "referencias";
    public static final String OPCOES_DE_RESPOSTA_ORIGINAIS = "opcoes_de_resp_origin";
    public static final String MODELO_FICHA_ID = "modelo_ficha_id";
    public static final String EVIDENCIAS = "evidencias";
    public static final String SINCRONISMO = "sincronismo";
    public static final String RESPOSTA_ITEM = "resposta_item";
    public static final String RESPOSTA_ITEM_NAO_CONFORME = "resposta_item_nao_conforme";
    public static final String BOTOES_NAO_ID = "botoes_nao_id";

    public static final String TITULO_DA_RESPOSTA = "titulo_da_resposta";
    /**
     * Declared as an int column in Respostas_Itens, Respostas_Itens_Genericos, foto and
     * evidencias.
     */
    public static final String ID_DO_ITEM_PERSISTIDO_CASO_FALHE = "id_do_item_persistido_caso_falhe";
    public static final String ID_EVIDENCIAS_REJEITADA = "id_evidencia_rejeitada";
    public static final String ID_FOTO_REJEITADA = "id_foto_rejeitada";
    public static final String FOTO_ID = "foto_id";


    //RESPOSTAS_FICHAS
    public static final String RESPOSTAS_FICHA = "Respostas_Ficha";
    public static final String ENVIO_FICHA = "envio_de_ficha";
    public static final String LOCALIZACAO = "localizacao";

    //RESPOSTAS_ITENS
    public static final String RESPOSTAS_ITENS = "Respostas_Itens";
    public static final String ITEM_ID = "item_id";
    public static final String RESPOSTA_ID = "resposta_id";

    //CATEGORIA DA FICHA
    public static final String CATEGORIA_ID = "categoria_id";
    public static final String CATEGORIA_DESCRICAO = "categoria_descricao";
    public static final String ABRIR_NAO_CONFORMIDADE = "abrir_nao_conformidade";

    //EVIDENCIAS
    public static final String FOTO = "foto";
    public static final String RESPOSTAS_ITENS_GENERICOS = "Respostas_Itens_Genericos";
    public static final String CONTEUDO = "conteudo";
    public static final String ITEM_GENERICO_ID = "item_generico_id";


    //FICHA DE VERIFICAÇÃO DE NÃO CONFORMIDADE
    public static final String FICHAVERIFICACAONAOCONFORMIDADE = "ficha_verificacao_nao_conformidade";
    public static final String SOLUCAO_APLICADA = "solucao_aplicada";
    public static final String PARECER_TECNICO = "parecer_tecnico";

    /**
     * SQLiteOpenHelper uses this as the database file name. A different name opens a separate new
     * file, where onCreate runs, and the old data is not carried over.
     */
    private static final String DB_NAME = "db.sfo";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade once on devices holding an older
     * version. That drops Clientes and Projetos along with their rows and rebuilds Respostas_Ficha
     * keeping its rows.
     */
    private static final int DB_VERSION = 3;

    /**
     * A null factory selects the default cursor factory. Nothing is opened here: SQLiteOpenHelper
     * opens the file and runs onCreate or onUpgrade on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    //GERAÇÃO DAS TABELAS
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this for a brand-new file, and onUpgrade also calls it at its end.
        // Because every statement uses IF NOT EXISTS, that second call only creates tables that
        // are absent and leaves existing ones with their current columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USUARIOS + " "
                + " ( "
                + ID + " integer PRIMARY KEY, "
                + NOME_USUARIO + " text, "
                + SENHA_USUARIO + " text, "
                + CARGO + " text "
                + " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + CLIENTES + " "
                + " ( "
                + ID + " integer PRIMARY KEY, "
                + USUARIO_ID + " int, "
                + RAZAO_SOCIAL + " text,"
                + TIPO + " text "
                + " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + PROJETOS + " "
                + " ( "
                + ID + " integer PRIMARY KEY, "
                + NOME_PROJETO + " text, "
                + FILIAL_ID + " integer, "
                + CLIENTE_ID + " integer "
                + " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + ATIVIDADES + " "
                + " ( "
                + ID + " integer PRIMARY KEY, "
                + DESCRICAO + " text, "
                + PROJETO_ID + " integer "
                + " ) ");

        // The local id is generated by AUTOINCREMENT. The same empreiteira_id can therefore appear
        // in several rows, for example once per atividade_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + EMPREITEIRAS + " "
                + " ( "
                + ID + " integer PRIMARY KEY AUTOINCREMENT, "
                + EMPREITEIRA_ID + " integer, "
                + EMPREITEIRA_NOME + " text, "
                + ATIVIDADE_ID + " integer "
                + " ) ");

        // With the declared type long rather than INTEGER, SQLite does not make id an alias of the
        // rowid. The id is therefore stored only as supplied on insert and is not generated.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FICHAS + " "
                + " ( "
                + ID + " long PRIMARY KEY, "
                + TITULO + " text, "
                + DESCRICAO + " text, "
                + CATEGORIA + " text, "
                + OBSERVACOES + " text, "
                + SITUACAO + " text, "
                + COORDENADOR + " text, "
                + SEQUENCIAL + " long, "
                + ATIVIDADE_ID + " long, "
                + ENVIO_FICHA + " int "
                + " ) ");

        // As in Fichas, the long PRIMARY KEY is not a rowid alias. Rows are tied to a ficha
        // through ficha_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + REVISOES + " "
                + " ( "
                + ID + " long PRIMARY KEY, "
                + DATA + " data, "
                + JUSTIFICATIVA + " text, "
                + FICHA_ID + " int "
                + " ) ");

        // Here INTEGER PRIMARY KEY makes id the rowid alias. Groups link to a revision through
        // revisao_id, and Itens below link to a group through grupo_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GRUPOS + " "
                + " ( "
                + ID + " INTEGER PRIMARY KEY, "
                + NOME + " text, "
                + REVISAO_ID + " int, "
                + ORDEM + " int "
                + " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + ITENS + " "
                + " ( "
                + ID + " INTEGER PRIMARY KEY, "
                + NOME + " text, "
                + RESPOSTA_PADRAO + " text, "
                + GRUPO_ID + " int, "
                + ORDEM + " int "
                + " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + ITENS_GENERICOS + " "
                + " ( "
                + ID + " INTEGER PRIMARY KEY, "
                + NOME + " text, "
                + REFERENCIA + " text, "
                + OPCOES + " text, "
                + TIPO + " int, "
                + REVISAO_ID + " int, "
                + ORDEM + " int "
                + " ) ");

        // This column list must stay identical to the one in onUpgrade. Otherwise fresh installs
        // and upgraded devices end up with different Respostas_Ficha tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RESPOSTAS_FICHA + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + OBSERVACOES + " text, "
                + TITULO + " text, "
                + TITULO_DA_RESPOSTA + " text, "
                + DESCRICAO + " text, "
                + DATA + " text, "
                + SINCRONISMO + " int,"
                + ID_FICHA_REJEITADA + " text, "
                + LOCALIZACAO + " text, "
                + JUSTIFICATIVA_REJEICAO + " text, "
                + MODELO_FICHA_ID + " int, "
                + CATEGORIA_ID + " int, "
                + CATEGORIA_DESCRICAO + " text, "
                + ATIVIDADE_ID + " long, "
                + REVISAO_ID + " int, "
                + USUARIO_ID + " int, "
                + EMPREITEIRA_ID + " int, "
                + ABRIR_NAO_CONFORMIDADE + " int "
                + ")");

        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so a resposta_id or
        // rejected-item id stored elsewhere cannot come to match a newer row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RESPOSTAS_ITENS_GENERICOS + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NOME + " text, "
                + REFERENCIA + " text, "
                + CONTEUDO + " text, "
                + TIPO + " int, "
                + ID_ITEM_GEN_REJEITADO + " long, "
                + ITEM_GENERICO_ID + " int, "
                + OPCOES_DE_RESPOSTA_ORIGINAIS + " text, "
                + ID_DO_ITEM_PERSISTIDO_CASO_FALHE + " int, "
                + RESPOSTA_ID + " int, "
                + ORDEM + " int "
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + RESPOSTAS_ITENS + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NOME + " text, "
                + RESPOSTA_ITEM + " text, "
                + RESPOSTA_ITEM_NAO_CONFORME + " text, "
                + CORRIGIDO + " text, "
                + GRUPO_DESCRICAO + " text, "
                + ID_ITEM_REJEITADO + " long, "
                + BOTOES_NAO_ID + " text,"
                + ID_DO_ITEM_PERSISTIDO_CASO_FALHE + " int, "
                + ITEM_ID + " int,"
                + GRUPO_ID + " int,"
                + RESPOSTA_ID + " int "
                + ")");

        // The table and its BLOB column share the name foto, and each photo is tied to an answer
        // through resposta_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FOTO + " "
                + " ( "
                + ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FOTO + " BLOB, "
                + RESPOSTA_ID + " int, "
                + ID_FOTO_REJEITADA + " long, "
                + ID_DO_ITEM_PERSISTIDO_CASO_FALHE + " int "
                + " ) ");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + EVIDENCIAS + " "
                + " ( "
                + ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EVIDENCIAS + " BLOB, "
                + RESPOSTA_ID + " int, "
                + ID_EVIDENCIAS_REJEITADA + " long, "
                + TIPO + " string, "
                + ID_DO_ITEM_PERSISTIDO_CASO_FALHE + " int "
                + " ) ");

        // Under SQLite affinity rules, a declared type of string gets numeric affinity. Text that
        // looks like a number is therefore stored as a number in those columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FICHAVERIFICACAONAOCONFORMIDADE + " "
                + " ( "
                + ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TIPOACAO + " int, "
                + ATIVIDADE_ID + " int, "
                + FILIAL_ID + " int, "
                + EMPREITEIRA_ID + " int, "
                + CARACTERISTICAS_NC + " int, "
                + SINCRONISMO + " int, "
                + IDWEB + " int, "
                + SOLUCAO_APLICADA + " text, "
                + PARECER_TECNICO + " text, "
                + PROJETO_ID + " int, "
                + DESCRICAO_NC + " string, "
                + REFERENCIAS + " string, "
                + USUARIO_ID + " int "
                + " ) ");

        // Identical to the filiais table in onUpgrade apart from spacing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FILIAIS + " "
                + " ( "
                + ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NOME_FANTASIA + " string, "
                + MATRIZ_ID + " int "
                + " ) ");
    }

    /**
     * oldVersion and newVersion are not read, so the same steps run for any jump, such as 1 to 3
     * or 2 to 3. SQLiteOpenHelper wraps this call in a transaction, so an exception part way
     * through rolls back to the old file and version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old table is set aside before the CREATE below replaces the old column set, so
        // unsent answers and their ids, which items, photos and evidences point at, are kept.
        List<String> colunasGuardadas = colunas(db, RESPOSTAS_FICHA);
        if (!colunasGuardadas.isEmpty()) {
            // The rename moves the rows under a new name, so the CREATE below can build
            // Respostas_Ficha with the current columns.
            db.execSQL("ALTER TABLE '" + RESPOSTAS_FICHA + "' RENAME TO '" + RESPOSTAS_FICHA + "_anterior'");
        }
        db.execSQL("DROP TABLE IF EXISTS '" + RESPOSTAS_FICHA + "'");
        // Same columns as in onCreate, and the two must be kept in step.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RESPOSTAS_FICHA + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + OBSERVACOES + " text, "
                + TITULO + " text, "
                + TITULO_DA_RESPOSTA + " text, "
                + DESCRICAO + " text, "
                + DATA + " text, "
                + SINCRONISMO + " int,"
                + ID_FICHA_REJEITADA + " text, "
                + LOCALIZACAO + " text, "
                + JUSTIFICATIVA_REJEICAO + " text, "
                + MODELO_FICHA_ID + " int, "
                + CATEGORIA_ID + " int, "
                + CATEGORIA_DESCRICAO + " text, "
                + ATIVIDADE_ID + " long, "
                + REVISAO_ID + " int, "
                + USUARIO_ID + " int, "
                + EMPREITEIRA_ID + " int, "
                + ABRIR_NAO_CONFORMIDADE + " int "
                + ")");
        if (!colunasGuardadas.isEmpty()) {
            // Keeps the old column names that also exist in the new table, in the old order. For
            // example, if the old table has id, titulo and a column dropped since, the list
            // becomes id, titulo. Columns new to the table stay NULL in copied rows. id is in the
            // list, so each answer keeps the id its items and photos refer to.
            colunasGuardadas.retainAll(colunas(db, RESPOSTAS_FICHA));
            // Gives the comma-separated list used on both sides of the copy, so each value lands
            // in the column of the same name.
            String lista = TextUtils.join(", ", colunasGuardadas);
            // Column names are inserted unquoted, which works for the plain identifiers used here.
            db.execSQL("INSERT INTO " + RESPOSTAS_FICHA + " (" + lista + ") SELECT " + lista
                    + " FROM '" + RESPOSTAS_FICHA + "_anterior'");
            // Removes the set-aside copy once its rows are in the new table.
            db.execSQL("DROP TABLE '" + RESPOSTAS_FICHA + "_anterior'");
        }

        // Dropped and rebuilt to take the new column set. Client rows are lost until they are
        // loaded again.
        db.execSQL("DROP TABLE IF EXISTS '" + CLIENTES + "'");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CLIENTES + " "
                + " ( "
                + ID + " integer PRIMARY KEY, "
                + USUARIO_ID + " int, "
                + RAZAO_SOCIAL + " text,"
                + TIPO + " text "
                + " ) ");

        // Like Clientes, Projetos is rebuilt empty and its rows are lost until loaded again.
        db.execSQL("DROP TABLE IF EXISTS '" + PROJETOS + "'");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PROJETOS + " "
                + " ( "
                + ID + " integer PRIMARY KEY, "
                + NOME_PROJETO + " text, "
                + FILIAL_ID + " integer, "
                + CLIENTE_ID + " integer "
                + " ) ");

        // Adds evidencias on installs that lack it. An existing evidencias table keeps its current
        // columns because of IF NOT EXISTS.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + EVIDENCIAS + " "
                + " ( "
                + ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EVIDENCIAS + " BLOB, "
                + RESPOSTA_ID + " int, "
                + ID_EVIDENCIAS_REJEITADA + " long, "
                + TIPO + " string, "
                + ID_DO_ITEM_PERSISTIDO_CASO_FALHE + " int "
                + " ) ");

        // Same rule as evidencias: created only where the table is absent.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FICHAVERIFICACAONAOCONFORMIDADE + " "
                + " ( "
                + ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TIPOACAO + " int, "
                + ATIVIDADE_ID + " int, "
                + FILIAL_ID + " int, "
                + EMPREITEIRA_ID + " int, "
                + CARACTERISTICAS_NC + " int, "
                + SINCRONISMO + " int, "
                + IDWEB + " int, "
                + SOLUCAO_APLICADA + " text, "
                + PARECER_TECNICO + " text, "
                + PROJETO_ID + " int, "
                + DESCRICAO_NC + " string, "
                + REFERENCIAS + " string, "
                + USUARIO_ID + " int "
                + " ) ");

        // Matches the filiais definition in onCreate apart from spacing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FILIAIS + " "
                + " ( "
                + ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NOME_FANTASIA + " string ,"
                + MATRIZ_ID + " int "
                + " ) ");

        // Creates every other table the device does not have yet. The tables handled above already
        // exist, so they are skipped.
        onCreate(db);
    }

    /**
     * Returns the column names of the given table in declaration order, or an empty list when the
     * table does not exist.
     */
    private static List<String> colunas(SQLiteDatabase db, String tabela) {
        List<String> nomes = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info('" + tabela + "')", null);
        while (cursor.moveToNext()) {
            nomes.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        // The cursor is closed before returning. Only the collected names leave this method.
        cursor.close();
        return nomes;
    }
}
