/*
 * Runs a three-step cascading filter: choosing a client enables the project button, choosing a
 * project enables the activity button, and choosing an activity enables the positive button. Each
 * step fills its picker from the local database using the id taken from the previous pick, which
 * is kept in clienteId, projetoId or a hidden TextView. Pressing the positive button loads the
 * matching Fichas into the shared recycler view through a new AdapterFvs, commits the labels
 * buffered in the preferences editor, and closes the dialog. Re-picking an earlier step disables
 * the positive button until an activity is chosen again.
 */
package br.com.nortanex.sfomobile.templates.popUpDialog.fvs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.Atividades;
import br.com.nortanex.sfomobile.model.fvs.Clientes;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.fvs.Projetos;
import br.com.nortanex.sfomobile.service.SincronizarDados;
import br.com.nortanex.sfomobile.templates.fichaFvs.ListaFichasDeVerificacaoFragement;
import br.com.nortanex.sfomobile.util.AdapterFvs;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

public class FiltroFvsDialog extends AppCompatDialogFragment {

    TextView txtIdAtividadeOculto;
    TextView legendaCliente;
    TextView legendaProjeto;
    TextView legendaAtividades;
    Button optClientes;
    Button optionProjeto;
    Button optionAtividades;
    Button botaoFiltrar;
    /**
     * Static, so one picker reference is shared by every instance of this dialog; each option
     * button replaces it with a fresh picker and binds the listener after showing it.
     */
    static SpinnerDialog spinnerDialog;
    /**
     * One-element arrays passed straight as the selection arguments of the project and activity
     * queries; each is replaced on every pick, and the button that reads it stays disabled until
     * it is set.
     */
    String[] clienteId;
    String[] projetoId;
    SincronizarDados sinc;
    long usuarioId;
    SharedPreferences pref;
    /**
     * Every pick writes a label into this editor, but the writes are persisted only by the commit
     * in the filter click, so closing with Cancelar leaves them uncommitted.
     */
    SharedPreferences.Editor editor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If no user id was saved, usuarioId is 0.
        pref = getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        usuarioId = pref.getLong("usuario_id", 0);
        editor = pref.edit();

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.filter_template_fvs, null);


        // Both buttons get null listeners; Cancelar still closes the dialog through AlertDialog's
        // default handling, while the positive button's click is replaced in onShow.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle("Filtro")
                .setPositiveButton("Filtrar", null)
                .setNegativeButton("Cancelar",null)
                .create();

        // The positive button is wired up here so the dialog only closes after the filter is applied
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog has been shown, which is why
                // it is fetched here rather than right after create().
                botaoFiltrar = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                botaoFiltrar.setEnabled(false);
                botaoFiltrar.setOnClickListener(view1 -> {

                    txtIdAtividadeOculto = view.findViewById(R.id.txtIdAtividadeOculto);

                    String[] atividadeId = new String[1];
                    // The activity picker wrote the id into this hidden TextView; picking "7 -
                    // Pintura" leaves "7" here.
                    atividadeId[0] = txtIdAtividadeOculto.getText().toString();

                    // Fichas are selected by atividade_id equal to that id, and the result becomes
                    // the new content of the recycler view.
                    List<Fichas> dados = Fichas.procurar(getContext(), null , "atividade_id= ?", atividadeId, "");

                    AdapterFvs adapter = new AdapterFvs(dados,getContext());
                    // Passing true makes the recycler view remove and recycle its current item
                    // views before the new adapter binds.
                    ListaFichasDeVerificacaoFragement.getRecyclerViewFichas().swapAdapter(adapter,true );
                    editor.commit();

                    ListaFichasDeVerificacaoFragement menu = new ListaFichasDeVerificacaoFragement();
                    menu.setarDadosNoMenu(getContext());

                    alertDialog.dismiss();
                });
            }
        });

        optClientes = view.findViewById(R.id.optClientes);
        optionProjeto = view.findViewById(R.id.optionProjeto);
        optionAtividades = view.findViewById(R.id.optionAtividade);

        optionProjeto.setEnabled(false);
        optionAtividades.setEnabled(false);

        legendaCliente = view.findViewById(R.id.txtClienteSelecionado);
        legendaProjeto = view.findViewById(R.id.txtProjSelecionado);
        legendaAtividades = view.findViewById(R.id.txtAtivSelecionada);
        txtIdAtividadeOculto = view.findViewById(R.id.txtIdAtividadeOculto);

        optClientes.setOnClickListener(v -> {

            spinnerDialog = new SpinnerDialog(getActivity(), retornarListaClientes(), "Selecione um Cliente:", "Fechar");
            spinnerDialog.setCancellable(true);
            spinnerDialog.setShowKeyboard(false);
            spinnerDialog.showSpinerDialog();

            // Items have the form "<id> - <text>"
            spinnerDialog.bindOnSpinerListener((item, position) -> {


                // indexOf finds the first " - ", so for "12 - Obra - Norte" the id is "12"
                // (substring 0 to 2) and the label "Obra - Norte" starts at 2 + 3 = 5.
                int index=item.indexOf(" - ");
                legendaCliente.setText(item.substring(index + 3));
                clienteId = new String[1];
                clienteId[0] = item.substring(0,index);
                editor.putString("clienteSelecionado", item.substring(index + 3));

                optionProjeto.setEnabled(true);
                // A new client needs a new project and activity before filtering.
                optionAtividades.setEnabled(false);
                // botaoFiltrar was assigned in onShow, which has already run because this picker
                // opens from the visible dialog.
                botaoFiltrar.setEnabled(false);

            });

        });


        optionProjeto.setOnClickListener(v -> {

            spinnerDialog = new SpinnerDialog(getActivity(), retornarListaProjetos(), "Selecione um projeto:", "Fechar");
            spinnerDialog.setCancellable(true);
            spinnerDialog.setShowKeyboard(false);
            spinnerDialog.showSpinerDialog();

            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String item, int position) {
                    int index=item.indexOf(" - ");
                    legendaProjeto.setText(item.substring(index + 3));
                    projetoId = new String[1];
                    // The project id feeds retornarListaAtividades; re-picking a project does not
                    // clear the activity already chosen.
                    projetoId[0] = item.substring(0,index);
                    editor.putString("ativadadeSelecionada", item.substring(index + 3));

                    optionAtividades.setEnabled(true);
                    botaoFiltrar.setEnabled(false);
                }
            });
        });


        optionAtividades.setOnClickListener(v -> {

            spinnerDialog = new SpinnerDialog(getActivity(), retornarListaAtividades(), "Selecione uma atividade:", "Fechar");
            spinnerDialog.setCancellable(true);
            spinnerDialog.setShowKeyboard(false);
            spinnerDialog.showSpinerDialog();

            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String item, int position) {

                    int index=item.indexOf(" - ");
                    // The activity id goes into the hidden TextView rather than a field; the
                    // filter click reads it back from there.
                    txtIdAtividadeOculto.setText(item.substring(0,index));

                    legendaAtividades.setText(item.substring(index + 3));

                    editor.putString("projetoSelecionado", item.substring(index + 3));

                    botaoFiltrar.setEnabled(true);
                }
            });
        });

        return alertDialog;
    }

    public ArrayList<String> retornarListaClientes(){
        Context context = getContext();
        // Only clients of the stored user are listed; when no rows match, the picker opens with an
        // empty list.
        List<Clientes> lista = Clientes.procurar(context, "usuario_id= ?", new String[]{String.valueOf(usuarioId)}, "");
        ArrayList<String> clientesCombo = new ArrayList<>();

        for (int i=0; i<lista.size(); i++){

            clientesCombo.add(lista.get(i).getId()+" - "+lista.get(i).getRazaoSocial());
        }

        return clientesCombo;
    }

    public ArrayList<String> retornarListaProjetos(){

        String[] colunas = {"id", "nome", "cliente_id", "filial_id"};

        // Only the four listed columns are requested; id and nome build each entry as "<id> -
        // <nome>", the form the project picker splits.
        List<Projetos> lista = Projetos.procurar(getContext(), colunas, "cliente_id= ?", clienteId , "");
        ArrayList<String> projetosCombo = new ArrayList<>();

        for (int i=0; i<lista.size(); i++){
            projetosCombo.add(lista.get(i).getId()+" - "+lista.get(i).getNome());
        }

        return projetosCombo;
    }

    public ArrayList<String> retornarListaAtividades() {

        String[] colunas = {"id", "descricao", "projeto_id"};

        // Filters by the project id from the last project pick; id and descricao build each entry
        // in the "<id> - <text>" form.
        List<Atividades> lista = Atividades.procurar(getContext(), colunas, "projeto_id= ?", projetoId , "");
        ArrayList<String> atividadesCombo = new ArrayList<>();

        for (int i=0; i<lista.size(); i++){
            atividadesCombo.add(lista.get(i).getId()+" - "+lista.get(i).getDescricao());
        }

        return atividadesCombo;
    }
}
