/*
 * An EditText that carries an extra string, identificador, which callers set and read. The three
 * constructors only pass their arguments through, so the field can be built in code or inflated
 * from XML.
 */
package br.com.nortanex.sfomobile.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextAux extends AppCompatEditText {
    public EditTextAux(Context context) {
        super(context);
    }

    public EditTextAux(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextAux(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setIdentificador is called, because no constructor sets it.
     */
    private String identificador;

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }
}
