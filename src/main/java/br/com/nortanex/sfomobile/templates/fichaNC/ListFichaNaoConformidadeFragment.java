/*
 * Fragment that lists non-conformity forms in a RecyclerView and opens the form screen for a
 * tapped row. onCreateView inflates the layout, and onViewCreated binds the header labels and the
 * list. A row tap sends FichaVerificacaoNaoConformidade the header texts and the row's id as
 * "idWebDaFicha" with menucall 1, the mode that loads and locks a stored form. The labels and the
 * list are static fields, so every instance shares them and they hold the views from the latest
 * onViewCreated; setarDadosNoMenu must run after that. The options menu replaces the filter action
 * with an item that opens FiltroNcDialog.
 */
package br.com.nortanex.sfomobile.templates.fichaNC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import br.com.nortanex.sfomobile.templates.popUpDialog.nc.FiltroNcDialog;
import br.com.nortanex.sfomobile.util.AdapterNc;
import br.com.nortanex.sfomobile.util.RecyclerItemClickListener;

public class ListFichaNaoConformidadeFragment extends Fragment implements MenuItem.OnMenuItemClickListener {
    /**
     * Static, so callers can reach the list through getRecyclerViewFichas without a fragment
     * instance.
     */
    public static RecyclerView recyclerViewFichas;
    AdapterNc adapter;
    /**
     * Overwritten by each new view; setarDadosNoMenu and the row click read whichever labels were
     * bound last.
     */
    private static TextView optionClienteIni;
    private static TextView optionProjetoIni;
    private static TextView optionAtividadesIni;
    private static TextView optionEmpreiteiraIni;
    private static TextView optionFilialIni;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public ListFichaNaoConformidadeFragment() {
    }

    public static ListFichaNaoConformidadeFragment newInstance() {
        ListFichaNaoConformidadeFragment fragment = new ListFichaNaoConformidadeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.listagem_nc_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optionClienteIni = view.findViewById(R.id.contCliNc);
        optionProjetoIni = view.findViewById(R.id.contProjNc);
        optionAtividadesIni = view.findViewById(R.id.contAtivNc);
        optionEmpreiteiraIni = view.findViewById(R.id.contEmpNc);
        optionFilialIni = view.findViewById(R.id.contFil);

        // getView() returns the view passed in here, because onCreateView has already returned.
        recyclerViewFichas = getView().findViewById(R.id.recyclerFichasNc);
        setRecyclerViewFichas(recyclerViewFichas);
        LinearLayoutManager mLayout = new LinearLayoutManager(getContext());
        recyclerViewFichas.setLayoutManager(mLayout);
        recyclerViewFichas.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // Fixed size tells RecyclerView that item changes do not alter its own size, so it can
        // skip re-measuring.
        recyclerViewFichas.setHasFixedSize(true);

        recyclerViewFichas.setAdapter(adapter);

        recyclerViewFichas.addOnItemTouchListener(new RecyclerItemClickListener(
                getContext(),
                recyclerViewFichas,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The form's web id is read from the row's text view rather than from the
                        // position, so it follows whatever the adapter bound to that row.
                        TextView textViewId = view.findViewById(R.id.txtIdNc);
                        String idWebFicha = String.valueOf(textViewId.getText());

                        Intent intent = new Intent(getContext(), FichaVerificacaoNaoConformidade.class);
                        intent.putExtra("menucall", 1);
                        intent.putExtra("cliente", String.valueOf(optionClienteIni.getText()));
                        intent.putExtra("Projeto", String.valueOf(optionProjetoIni.getText()));
                        intent.putExtra("atividade", String.valueOf(optionAtividadesIni.getText()));
                        intent.putExtra("empreiteira", String.valueOf(optionEmpreiteiraIni.getText()));
                        // Only four header texts are sent; the filial label is not passed on.
                        intent.putExtra("idWebDaFicha", idWebFicha);
                        startActivity(intent);
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }

        ));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the inherited filter action and adds item id 3, with order 2, in its place.
        menu.removeItem(R.id.action_filter);
        menu.add(0, 3, 2, "Filtrar");
        menu.findItem(3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                FiltroNcDialog dialog = new FiltroNcDialog();
                dialog.show(getFragmentManager(), "Exemplo");
                // Returning false lets the menu's default handling continue after the dialog is
                // shown.
                return false;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for the fragment.
        this.setHasOptionsMenu(true);
    }

    public void setarDadosNoMenu(Context context) {
        // Reads the same "info" preferences the form screen reads the user id from; a missing key
        // shows "N/A". The editor is opened, but nothing is written here.
        pref = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        editor = pref.edit();
        optionClienteIni.setText(pref.getString("clienteSelecionado", "N/A"));
        optionProjetoIni.setText(pref.getString("ativadadeSelecionada", "N/A"));
        optionAtividadesIni.setText(pref.getString("projetoSelecionado", "N/A"));
        optionEmpreiteiraIni.setText(pref.getString("empreiteiraSelecionada", "N/A"));
        optionFilialIni.setText(pref.getString("filialSelecionada", "N/A"));
    }

    public void setRecyclerViewFichas(RecyclerView recyclerViewFichas) {
        ListFichaNaoConformidadeFragment.recyclerViewFichas = recyclerViewFichas;
    }

    public static RecyclerView getRecyclerViewFichas() {
        return recyclerViewFichas;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }
}
