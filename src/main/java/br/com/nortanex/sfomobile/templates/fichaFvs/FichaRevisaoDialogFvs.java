/*
 * Builds a dialog titled Meus Preenchimentos with cancelar and Novo buttons whose handlers do
 * nothing. Either button therefore only closes the dialog, as AlertDialog does after any button
 * click.
 */
package br.com.nortanex.sfomobile.templates.fichaFvs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.nortanex.sfomobile.R;

public class FichaRevisaoDialogFvs  extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The inflated view is not handed to the builder, so the dialog shows only its title and
        // buttons.
        inflater.inflate(R.layout.ficha_verificacao_servico, null);

        builder.setTitle("Meus Preenchimentos").setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("Novo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }
}
