/*
 * Shows a dialog titled "Meus Preenchimentos" with the ficha_verificacao_servico layout and two
 * buttons, "cancelar" and "Novo". Both button listeners have empty bodies, so either press only
 * closes the dialog through AlertDialog's default dismissal.
 */
package br.com.nortanex.sfomobile.templates.popUpDialog.fvs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.nortanex.sfomobile.R;

public class MenuDialogFvs extends AppCompatDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The layout is inflated with a null parent because the AlertDialog, not an existing view
        // group, hosts it.
        builder.setView(layoutInflater.inflate(R.layout.ficha_verificacao_servico,null));

        builder.setTitle("Meus Preenchimentos")
                .setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Novo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();
    }
}
