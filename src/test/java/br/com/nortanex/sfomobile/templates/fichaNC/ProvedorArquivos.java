package br.com.nortanex.sfomobile.templates.fichaNC;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Serves files of the cache folder as content:// URIs, the way a file picker hands them over. */
public class ProvedorArquivos extends ContentProvider {

    public static final String AUTORIDADE = "arquivos.teste";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String nome = uri.getLastPathSegment();
        // Only the file name's ending counts: "foto.png" gives image/png, "laudo.pdf" gives
        // application/pdf, and anything else, such as "notas.txt", gives text/plain. A URI with no
        // path segment yields a null name, and this line then throws.
        return nome.endsWith(".png") ? "image/png" : nome.endsWith(".pdf") ? "application/pdf" : "text/plain";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
