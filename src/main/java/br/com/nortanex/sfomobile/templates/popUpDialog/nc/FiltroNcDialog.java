/*
 * Builds the filter dialog for non-conformity sheets, where the user picks, in a fixed chain, a
 * client, a branch, a project, an activity and a contractor. Each chooser opens a searchable
 * SpinnerDialog fed by one retornarLista method, which queries the rows keyed by the previous
 * choice and renders them as "id - name". The picked text is split back into an id, kept in a
 * field or a hidden TextView, and a name, shown in a caption. Picking a step enables the next one,
 * and desabilitarPassosSeguintes locks the later steps and both action buttons until a contractor
 * is chosen. Filtrar then reloads the list fragment's RecyclerView, and Criar opens a new sheet
 * screen with the chosen names and ids.
 */
package br.com.nortanex.sfomobile.templates.popUpDialog.nc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.Atividades;
import br.com.nortanex.sfomobile.model.fvs.Clientes;
import br.com.nortanex.sfomobile.model.fvs.Empreiteira;
import br.com.nortanex.sfomobile.model.fvs.Filiais;
import br.com.nortanex.sfomobile.model.fvs.Projetos;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;
import br.com.nortanex.sfomobile.service.SincronizarDados;
import br.com.nortanex.sfomobile.templates.fichaNC.FichaVerificacaoNaoConformidade;
import br.com.nortanex.sfomobile.templates.fichaNC.ListFichaNaoConformidadeFragment;
import br.com.nortanex.sfomobile.util.AdapterNc;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

public class FiltroNcDialog extends AppCompatDialogFragment {
    Button neutralButton;
    Button positiveButton;
    Button negativeButton;
    /**
     * Static, so one chooser reference is shared by every instance of this dialog; each chooser
     * button replaces it with a new SpinnerDialog before showing it.
     */
    static SpinnerDialog spinnerDialog;
    SincronizarDados sinc;
    /**
     * Hidden TextViews hold the ids of the chosen branch, activity, contractor and project.
     * Filtrar, Criar and retornarListaEmpreiteiras read the ids back from them.
     */
    TextView txtIdFilialOculto, txtIdAtividadeOculto, txtIdEmpreiteiraOculto, txtIdProjetoOculto;
    TextView legendaCliente, legendaProjeto, legendaAtividades, legendaEmpreiteira, legendafilial;
    Button optClientes,  optionProjeto, optionAtividades, optEmpreiteiras, optionFiliais;
    /**
     * Each pick stages its name with putString on this editor, but only the commit in Filtrar
     * writes the staged names; Cancelar and Criar leave them unwritten.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    /**
     * projetoId, clienteId and filialId stay null until their step is picked, and each one scopes
     * the query of the step after it.
     */
    String projetoId; String clienteId; long usuarioId; String filialId;

// filtro das não conformidades:
// usuário, cliente, filial, obra/projeto, atividade, empreiteira.

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        pref = getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        // The stored user id scopes the client list and is 0 when the key was never saved.
        usuarioId = pref.getLong("usuario_id", 0 );
        editor = pref.edit();

        View view = getActivity().getLayoutInflater().inflate(R.layout.filter_template_nc, null);

        // The buttons get null listeners here and real ones in the show listener. AlertDialog
        // dismisses itself after a builder listener runs, and Criar has to keep the dialog open.
        // getButton only returns the buttons once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle("Filtro")
                .setPositiveButton("Filtrar", null)
                .setNeutralButton("Cancelar", null)
                .setNegativeButton("Criar", null)
                .create();

        optClientes = view.findViewById(R.id.optClientes);
        optionProjeto = view.findViewById(R.id.optionProjeto);
        optionAtividades = view.findViewById(R.id.optionAtividade);
        optEmpreiteiras = view.findViewById(R.id.optionEmpreiteiras);
        optionFiliais = view.findViewById(R.id.optFilias);

        // Only the client chooser starts enabled; each later chooser is enabled by the pick before
        // it.
        optionFiliais.setEnabled(false);
        optionProjeto.setEnabled(false);
        optionAtividades.setEnabled(false);
        optEmpreiteiras.setEnabled(false);

        // legendas:
        legendaCliente = view.findViewById(R.id.txtClienteSelecionado);
        legendaProjeto = view.findViewById(R.id.txtProjSelecionado);
        legendaAtividades = view.findViewById(R.id.txtAtivSelecionada);
        legendaEmpreiteira = view.findViewById(R.id.txtEmpSelecionada);
        legendafilial = view.findViewById(R.id.txtFilialSelecionada);

        // ids ocultos:
        txtIdFilialOculto = view.findViewById(R.id.txtIdFilialOculto);
        txtIdAtividadeOculto = view.findViewById(R.id.txtIdAtividadeOculto);
        txtIdEmpreiteiraOculto = view.findViewById(R.id.txtIdEmpreiteiraOculto);
        txtIdProjetoOculto = view.findViewById(R.id.txtIdProjetoOculto);

        dialog.setOnShowListener(di -> {
            neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(view1 -> {

                dialog.dismiss();
            });

            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Filtrar and Criar stay disabled until a contractor is picked, so their handlers run
            // only after every step in the chain has a value.
            positiveButton.setEnabled(false);
            positiveButton.setOnClickListener(view1 -> {
                // Matches only sheets with sincronismo 0 for the chosen activity and contractor.
                // Client, branch and project are not part of this query, and the two ids are bound
                // as arguments in the order of the placeholders.
                String filtro = "sincronismo= 0"+" "+"AND atividade_id=?"+" "+"AND empreiteira_id=?";
                String[] args = new String[] {String.valueOf(txtIdAtividadeOculto.getText()), String.valueOf(txtIdEmpreiteiraOculto.getText())};

                List<FichaVerificacaoNaoConformidadeModel> fichas = FichaVerificacaoNaoConformidadeModel.procurar(getContext(), null, filtro, args, null);
                AdapterNc rvAdapterNc = new AdapterNc(fichas, getContext());
                // Swaps the adapter on the RecyclerView that the list fragment exposes statically,
                // so the list on screen shows the filtered sheets. The true argument removes and
                // recycles the views already shown.
                ListFichaNaoConformidadeFragment.getRecyclerViewFichas().swapAdapter(rvAdapterNc, true);

                // Writes the names staged by each pick synchronously, before setarDadosNoMenu runs
                // on a fresh fragment instance.
                editor.commit();
                new ListFichaNaoConformidadeFragment().setarDadosNoMenu(getContext());
                dialog.dismiss();

            });

            negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setEnabled(false);
            // Sends the five captions and the four hidden ids to the new sheet screen. The client
            // id is not sent, only the client name. Unlike Filtrar, this handler leaves the dialog
            // open.
            negativeButton.setOnClickListener(view1 -> {

                Intent intentNovaFicha = new Intent(getContext(), FichaVerificacaoNaoConformidade.class);
                intentNovaFicha.putExtra("cliente", String.valueOf(legendaCliente.getText()));
                intentNovaFicha.putExtra("Projeto", String.valueOf(legendaProjeto.getText()));
                intentNovaFicha.putExtra("atividade", String.valueOf(legendaAtividades.getText()));
                intentNovaFicha.putExtra("empreiteira", String.valueOf(legendaEmpreiteira.getText()));
                intentNovaFicha.putExtra("filial", String.valueOf(legendafilial.getText()));

                intentNovaFicha.putExtra("projetoId", String.valueOf(txtIdProjetoOculto.getText()));
                intentNovaFicha.putExtra("filialId", String.valueOf(txtIdFilialOculto.getText()));
                intentNovaFicha.putExtra("empreiteiraId", String.valueOf(txtIdEmpreiteiraOculto.getText()));
                intentNovaFicha.putExtra("atividadeId", String.valueOf(txtIdAtividadeOculto.getText()));

                intentNovaFicha.putExtra("menucall", 0);
                startActivity(intentNovaFicha);

            });
        });

        optClientes.setOnClickListener(view1 -> {
            spinnerDialog = new SpinnerDialog(getActivity(), retornarListaClientes(), "Selecione um Cliente:", "Fechar");
            spinnerDialog.setCancellable(true);
            spinnerDialog.setShowKeyboard(false);
            spinnerDialog.showSpinerDialog();
            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String s, int i) {
                    // Items look like "12 - Obra Norte": indexOf finds the separator at 2, so the
                    // id is substring(0, 2) = "12" and the name is substring(5) = "Obra Norte".
                    // Only the first " - " splits, and a string without it gives -1, so
                    // substring(0, -1) throws.
                    int indexFimId = s.indexOf(" - ");

                    legendaCliente.setText(s.substring(indexFimId + 3));
                    clienteId = s.substring(0, indexFimId);
                    editor.putString("clienteSelecionado", s.substring(indexFimId + 3));
                    optionFiliais.setEnabled(true);
                    // A new client opens the branch chooser and disables project, activity,
                    // contractor and both buttons, so every later step must be picked again. The
                    // old captions and hidden ids are not cleared.
                    desabilitarPassosSeguintes(optionProjeto, optionAtividades, optEmpreiteiras);
                }
            });
        });

        optionFiliais.setOnClickListener(view1 -> {
            spinnerDialog = new SpinnerDialog(getActivity(), retornarListaFiliais(), "Selecione uma Filial:", "Fechar");
            spinnerDialog.setCancellable(true);
            spinnerDialog.setShowKeyboard(false);
            spinnerDialog.showSpinerDialog();
            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String s, int i) {
                    int indexFimId = s.indexOf(" - ");
                    // filialId feeds retornarListaProjetos, and the hidden copy set below goes
                    // into Criar's extras.
                    filialId = s.substring(0, indexFimId);

                    legendafilial.setText(s.substring(indexFimId + 3));
                    editor.putString("filialSelecionada", s.substring(indexFimId + 3));
                    optionProjeto.setEnabled(true);
                    desabilitarPassosSeguintes(optionAtividades, optEmpreiteiras);
                    txtIdFilialOculto.setText(s.substring(0, indexFimId));
                }
            });
        });

        optionProjeto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerDialog = new SpinnerDialog(getActivity(), retornarListaProjetos(),"Selecione um projeto:","Fechar");
                spinnerDialog.setCancellable(true);
                spinnerDialog.setShowKeyboard(false);
                spinnerDialog.showSpinerDialog();

                spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                    @Override
                    public void onClick(String s, int i) {
                        int indexFimId = s.indexOf(" - ");
                        legendaProjeto.setText(s.substring(indexFimId + 3));
                        projetoId = s.substring(0, indexFimId);
                        editor.putString("ativadadeSelecionada", s.substring(indexFimId + 3));
                        optionAtividades.setEnabled(true);
                        desabilitarPassosSeguintes(optEmpreiteiras);
                        // projetoId feeds retornarListaAtividades, and the hidden copy goes to
                        // Criar.
                        txtIdProjetoOculto.setText(projetoId);
                    }
                });
            }
        });

        optionAtividades.setOnClickListener(view1 -> {
            spinnerDialog = new SpinnerDialog(getActivity(), retornarListaAtividades(),"Selecione uma atividade:","Fechar");
            spinnerDialog.setCancellable(true);
            spinnerDialog.setShowKeyboard(false);

            spinnerDialog.showSpinerDialog();
            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String s, int i) {
                    int indexFimId = s.indexOf(" - ");
                    // The activity id is kept only in this hidden TextView, where
                    // retornarListaEmpreiteiras and Filtrar read it.
                    txtIdAtividadeOculto.setText(s.substring(0, indexFimId));
                    legendaAtividades.setText(s.substring(indexFimId + 3));
                    editor.putString("projetoSelecionado", s.substring(indexFimId + 3));
                    optEmpreiteiras.setEnabled(true);
                    // Called with no views, it only disables both buttons, because the contractor
                    // chooser just enabled is the one step left.
                    desabilitarPassosSeguintes();

                }
            });
        });

        optEmpreiteiras.setOnClickListener(view1 -> {
            spinnerDialog = new SpinnerDialog(getActivity(), retornarListaEmpreiteiras(),"Selecione uma empreiteira:","Fechar");
            spinnerDialog.setCancellable(true);
            spinnerDialog.setShowKeyboard(false);

            spinnerDialog.showSpinerDialog();
            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String s, int i) {
                    int indexFimId = s.indexOf(" - ");
                    txtIdEmpreiteiraOculto.setText(s.substring(0, indexFimId));
                    legendaEmpreiteira.setText(s.substring(indexFimId + 3));
                    editor.putString("empreiteiraSelecionada", s.substring(indexFimId + 3));
                    // Last step, so both actions become available. Picking another contractor
                    // changes only the contractor id and caption; the earlier steps stay as they
                    // are.
                    positiveButton.setEnabled(true);
                    negativeButton.setEnabled(true);
                }
            });
        });

        return dialog;
    }

    /**
     * A new choice needs every later step picked again before Filtrar or Criar.
     */
    private void desabilitarPassosSeguintes(View... passos) {
        for (View passo : passos) {
            passo.setEnabled(false);
        }
        // The buttons are fields assigned in the show listener. The choosers can only be clicked
        // after the dialog is shown, so the fields are set by the time this runs.
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);
    }

    /**
     * Branches whose matriz_id equals the chosen client, listed as "id - nomeFantasia". An empty
     * result gives an empty chooser, so nothing can be picked and the later steps stay disabled.
     */
    public ArrayList<String> retornarListaFiliais(){

        String filtro = "matriz_id= ?";
        String[] args = new String[] { String.valueOf(clienteId) };
        List<Filiais> filiais = Filiais.procurar(getContext(), null, filtro, args, null);

        String item = "";
        ArrayList<String> lstFilial = new ArrayList<>();

        for (int i = 0; i < filiais.size(); i++) {

            item = filiais.get(i).getId() + " - " + filiais.get(i).getNomeFantasia();
            lstFilial.add(item);

        }
        return lstFilial;
    }

    /**
     * Clients linked to the stored user id, listed as "id - razaoSocial". This is the only lookup
     * called without a column argument.
     */
    public ArrayList<String> retornarListaClientes(){

        String filtro = "usuario_id= ?";
        String[] args = new String[] { String.valueOf(usuarioId) };
        List<Clientes> clientesLst = Clientes.procurar(getContext(), filtro, args, "");

        String item ="";
        ArrayList<String> lstClientes = new ArrayList<>();

        for (int i = 0; i < clientesLst.size(); i++) {

            item = clientesLst.get(i).getId() + " - " + clientesLst.get(i).getRazaoSocial();
            lstClientes.add(item);

        }
        return lstClientes;

    }

    /**
     * Projects of the chosen branch, listed as "id - nome", in the same "id - name" shape that the
     * pick handlers split.
     */
    public ArrayList<String> retornarListaProjetos(){

        String filtro = "filial_id= ?";
        String[] args = new String[] { String.valueOf(filialId) };
        List<Projetos> projetos = Projetos.procurar(getContext(), null, filtro, args, "");

        String item = "";
        ArrayList<String> lstProjetos = new ArrayList<>();

        for (int i = 0; i < projetos.size(); i++) {

            item = projetos.get(i).getId() + " - " + projetos.get(i).getNome();
            lstProjetos.add(item);

        }
        return lstProjetos;
    }

    public ArrayList<String> retornarListaAtividades(){

        // Only id, descricao and projeto_id are requested: the two fields the list shows and the
        // column the filter matches.
        String[] colums = new String[] {"id", "descricao", "projeto_id"};
        String filtro = "projeto_id= ?";
        String[] args = new String[] { String.valueOf(projetoId) };
        List<Atividades> atividades = Atividades.procurar(getContext(), colums, filtro, args, "");

        String item = "";
        ArrayList<String> lstAtividades = new ArrayList<>();

        for (int i = 0; i < atividades.size(); i++) {

            item = atividades.get(i).getId() + " - " + atividades.get(i).getDescricao();
            lstAtividades.add(item);

        }
        return  lstAtividades;
    }

    public ArrayList<String> retornarListaEmpreiteiras(){

        String filtro = "atividade_id= ?";
        // Reads the activity id from the hidden TextView rather than from a field, because the
        // activity step keeps no id field.
        String[] args = new String[] { txtIdAtividadeOculto.getText().toString() };
        List<Empreiteira> empreiteiras = Empreiteira.procurar(getContext(), null, filtro, args, null);

        String item = "";
        ArrayList<String> lstEmpreiteiras = new ArrayList<>();

        for (int i = 0; i < empreiteiras.size(); i++) {
            item = empreiteiras.get(i).getId() + " - " + empreiteiras.get(i).getNome();
            lstEmpreiteiras.add(item);
        }
        return lstEmpreiteiras;
    }
}
