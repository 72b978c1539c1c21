/*
 * Lists verification ficha models in a RecyclerView and lets the user reopen their saved answers
 * for one of them. Tapping a row reads the model id from that row's idFicha text and loads the
 * local RespostasFicha rows for that model and the stored user, except those with sincronismo 1.
 * These are shown as "id - title" in a dialog. Picking one opens EditRespostaFichaVerficacao with
 * both ids. The recycler and three TextViews are static fields set in onViewCreated, so
 * setarDadosNoMenu works only after a view exists. setAdapter must come before onViewCreated.
 */
package br.com.nortanex.sfomobile.templates.fichaFvs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;
import br.com.nortanex.sfomobile.util.AdapterFvs;
import br.com.nortanex.sfomobile.util.MySpnnerDialog;
import br.com.nortanex.sfomobile.util.RecyclerItemClickListener;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;

import java.util.ArrayList;
import java.util.List;

public class ListaFichasDeVerificacaoFragement extends Fragment implements MenuItem.OnMenuItemClickListener {
    /**
     * Static, so it refers to the recycler of the most recently created view of any instance.
     */
    public static RecyclerView recyclerViewFichas;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    AdapterFvs adapter;
    private List<Fichas> listafichas;
    /**
     * Filled by onViewCreated and read by setarDadosNoMenu; null until a view exists.
     */
    private static TextView optionProjetoIni;
    private static TextView optionClienteIni;
    private static TextView optionAtividadesIni;
    /**
     * Static, and replaced by a new dialog on each row tap.
     */
    static MySpnnerDialog mySpinnerDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listagem_fvs_layout,container,false);
        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListaFichasDeVerificacaoFragement.optionClienteIni = getView().findViewById(R.id.contCli);
        ListaFichasDeVerificacaoFragement.optionProjetoIni = getView().findViewById(R.id.contProj);
        ListaFichasDeVerificacaoFragement.optionAtividadesIni = getView().findViewById(R.id.contAtiv);
        this.setRecyclerViewFichas(this.getView().findViewById(R.id.recyclerFichas));
        LinearLayoutManager managerFichas = new LinearLayoutManager(this.getContext());
        this.getRecyclerViewFichas().setLayoutManager(managerFichas);
        this.getRecyclerViewFichas().addItemDecoration(new DividerItemDecoration(this.getContext(), LinearLayoutManager.VERTICAL));
        this.getRecyclerViewFichas().setHasFixedSize(true);
        // The adapter field is read only here, so a later setAdapter call does not reach the
        // recycler.
        this.getRecyclerViewFichas().setAdapter(this.adapter);
        getRecyclerViewFichas().addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(),
                        recyclerViewFichas,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The cast needs the row text to be a String instance, or it
                                // throws ClassCastException.
                                TextView idDaFicha = view.findViewById(R.id.idFicha);
                                String stringModeloIdDaFicha = (String) idDaFicha.getText();
                                // With no stored usuario_id the default 0 is used and only rows
                                // saved with 0 match.
                                pref = getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
                                Long usuario_id= pref.getLong("usuario_id",0);
                                // sincronismo != 1 keeps every row whose sincronismo holds any
                                // value other than 1.
                                List<RespostasFicha> fichasPersistidas = RespostasFicha.procurar(
                                        getContext(),
                                        null,
                                        "modelo_ficha_id= ? AND sincronismo != ? AND usuario_id = ?",
                                        new String[]{stringModeloIdDaFicha, String.valueOf(1), String.valueOf(usuario_id)},
                                        null
                                );
                                ArrayList<String> descricao = new ArrayList<String>();
                                for (RespostasFicha ficha :fichasPersistidas){
                                    // Example: answer 42 titled Bloco A becomes "42 - Bloco A".
                                    // onClick below cuts at the first " - " and gives back "42",
                                    // even if the title contains " - ", provided the id itself
                                    // does not.
                                    descricao.add(ficha.getId() + " - " + ficha.getTituloDaResposta());
                                }
                                mySpinnerDialog = new MySpnnerDialog(getActivity(),descricao,"Meus preenchimentos:","Fechar",idDaFicha.getText().toString());
                                mySpinnerDialog.setCancellable(true);
                                mySpinnerDialog.setShowKeyboard(false);
                                mySpinnerDialog.showSpinerDialog();
                                mySpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                                    @Override
                                    public void onClick(String item, int position) {
                                        int indiceDoSeparador = item.indexOf(" - ");//retorna o índice da sub-string.
                                        // Every label built above contains " - ". An item without
                                        // it would make indexOf return -1 and substring throw.
                                        String idDasRespostas = item.substring(0, indiceDoSeparador);
                                        Intent intent = new Intent(getContext(), EditRespostaFichaVerficacao.class);
                                        // Both ids are put as strings, so the receiving activity
                                        // must read them with getStringExtra.
                                        intent.putExtra("idDasRespostas", idDasRespostas);
                                        intent.putExtra("stringModeloIdDaFicha", stringModeloIdDaFicha);
                                        startActivity(intent);
                                    }
                                });

                            }

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            }

                            @Override
                            public void onLongItemClick(View view, int position) {

                            }
                        })
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        // Needed for the fragment's options menu callbacks to be called.
        setHasOptionsMenu(true);
    }

    public List<Fichas> getListafichas() {
        return listafichas;
    }

    public void setListafichas(List<Fichas> listafichas) {
        this.listafichas = listafichas;
    }

    public AdapterFvs getAdapter() {
        return adapter;
    }

    public void setAdapter(AdapterFvs adapter) {
        this.adapter = adapter;
    }

    public static RecyclerView getRecyclerViewFichas() {
        return recyclerViewFichas;
    }

    public void setRecyclerViewFichas(RecyclerView recyclerViewFichas) {
        ListaFichasDeVerificacaoFragement.recyclerViewFichas = recyclerViewFichas;
    }

    /**
     * Shows three stored selections from the "info" preferences, each falling back to N/A when its
     * key is missing. The TextViews are static and set in onViewCreated, so this throws
     * NullPointerException if called before any view was created.
     */
    public void setarDadosNoMenu(Context context){


        pref = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        editor = pref.edit();

        optionClienteIni.setText(pref.getString("clienteSelecionado","N/A"));
        optionProjetoIni.setText(pref.getString("ativadadeSelecionada","N/A"));
        optionAtividadesIni.setText(pref.getString("projetoSelecionado","N/A"));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
