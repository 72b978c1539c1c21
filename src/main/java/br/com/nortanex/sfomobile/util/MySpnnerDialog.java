/*
 * Shows a searchable pick list in an AlertDialog for the Activity passed in, which supplies the
 * inflater, the system services and the launch of the next screen. A caller builds it with the
 * items and title, binds an OnSpinerItemClick, sets the optional flags, then calls
 * showSpinerDialog. Typing filters the list. Tapping an item reports its text and its index in the
 * full list, then closes the dialog. The "novo" label opens FichaVerficacaoActivity for the shown
 * ficha id.
 */
package br.com.nortanex.sfomobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.templates.fichaFvs.FichaVerficacaoActivity;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;

import java.util.ArrayList;

public class  MySpnnerDialog extends AppCompatActivity {
    Activity context;
    /**
     * closeTitle falls back to "Close" unless a constructor passes another label.
     */
    String dTitle, closeTitle="Close";
    OnSpinerItemClick onSpinerItemClick;
    AlertDialog alertDialog;
    /**
     * style is used as the window animation resource and stays 0 unless a constructor sets it; pos
     * keeps the index last reported to the listener.
     */
    int style, pos;
    ArrayList<String> items;
    /**
     * Both flags are read only inside showSpinerDialog, so their setters must run before it to
     * take effect.
     */
    boolean cancellable = false;
    boolean showKeyboard = false;
    String fichaId;
    View dialogView;

    public MySpnnerDialog(Activity context, ArrayList<String> items, String dTitle) {
        this.items = items;
        this.context = context;
        this.dTitle = dTitle;
    }

    public MySpnnerDialog(Activity context, ArrayList<String> items, String dTitle, int style) {
        this.items = items;
        this.context = context;
        this.dTitle = dTitle;
        this.style = style;
    }

    public MySpnnerDialog(Activity context, ArrayList<String> items, String dTitle, int style, String closeTitle) {
        this.items = items;
        this.context = context;
        this.dTitle = dTitle;
        this.style = style;
        this.closeTitle = closeTitle;
    }

    /**
     * The only constructor that sets fichaId, which is shown in the dialog and forwarded by the
     * "novo" action; style stays 0.
     */
    public MySpnnerDialog(Activity context, ArrayList<String> items, String dTitle, String closeTitle, String idFicha) {
        this.items = items;
        this.context = context;
        this.dTitle = dTitle;
        this.closeTitle = closeTitle;
        this.fichaId = idFicha;
    }

    /**
     * Bind before the user taps a row, because the item click handler calls this listener without
     * a null check.
     */
    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialogView = context.getLayoutInflater()
                .inflate(R.layout.layout_listagem_menu_escolha, null);
        TextView close = dialogView.findViewById(R.id.close);
        TextView ficha = dialogView.findViewById(R.id.fichaIdDiolog);
        TextView spinerTitle = dialogView.findViewById(R.id.spinerTitle);
        TextView novo = dialogView.findViewById(R.id.novo);
        close.setText(closeTitle);
        spinerTitle.setText(dTitle);
        ficha.setText(fichaId);
        ListView listView = dialogView.findViewById(R.id.list);
        EditText searchBox = dialogView.findViewById(R.id.searchBox);
        if (isShowKeyboard()) showKeyboard(searchBox);




        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.items_view, items);
        listView.setAdapter(adapter);

        adb.setView(dialogView);
        alertDialog = adb.create();
        alertDialog.getWindow().getAttributes().windowAnimations = style;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                TextView new_val = view.findViewById(R.id.text1);

                // position counts rows of the filtered adapter, so the index in the full list is
                // recovered by text. With items A, B, C and the query "c", the tapped row is at
                // position 0 but pos becomes 2. Texts that are equal when case is ignored resolve
                // to the last one, and no match leaves pos at its previous value.
                for (int i = 0; i < items.size(); i++) {
                    if (new_val.getText().toString().equalsIgnoreCase(items.get(i))) {
                        pos = i;

                    }

                }


                onSpinerItemClick.onClick(new_val.getText().toString(), pos);
                closeSpinerDialog();

            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // ArrayAdapter's own filter keeps items whose text, or a space-separated word in
                // it, starts with the typed text, ignoring case.
                adapter.getFilter().filter(searchBox.getText().toString());

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSpinerDialog();
            }
        });
        // One flag governs both the back key and taps outside the dialog.
        alertDialog.setCancelable(isCancellable());
        alertDialog.setCanceledOnTouchOutside(isCancellable());
        alertDialog.show();
        novo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Reads the id back from the dialog's label, which holds fichaId. The dialog stays
              // open while the new activity starts.
              TextView id = dialogView.findViewById(R.id.fichaIdDiolog);
              Intent intent = new Intent(context.getApplicationContext(), FichaVerficacaoActivity.class);
              intent.putExtra("idDaFicha",id.getText().toString());
              context.startActivity(intent);
              }
        });


    }

    /**
     * Also works before showSpinerDialog: alertDialog is then null and only the keyboard is
     * hidden.
     */
    public void closeSpinerDialog() {
        hideKeyboard();
        if (alertDialog != null)
            alertDialog.dismiss();

    }

    private void hideKeyboard() {

        // With no focused view, getCurrentFocus returns null, and the resulting exception is
        // caught and ignored so that closing still goes on.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }

    }

    private void showKeyboard(final EditText editText) {
        editText.requestFocus();
        // Focus is taken at once, but the keyboard request is posted 200 ms later, because this
        // runs before the dialog is shown.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);

    }

    private boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    private boolean isShowKeyboard() {
        return showKeyboard;
    }

    public void setShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }
}
