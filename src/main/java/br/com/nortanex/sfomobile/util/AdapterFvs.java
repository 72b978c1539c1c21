/*
 * Lists inspection forms (Fichas) in a RecyclerView and narrows them by free text. The constructor
 * keeps the caller's list as the live rows and a copy of it as the search base. performFiltering
 * searches only that copy, and publishResults refills the live list in place and swaps a new
 * AdapterFvs over it into the RecyclerView that ListaFichasDeVerificacaoFragement hands out
 * statically. Each bind fills the row's text fields, turns situacao into a label and asks
 * RespostasFicha whether the form has a rejected answer, which picks the status icon.
 */
package br.com.nortanex.sfomobile.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;
import br.com.nortanex.sfomobile.templates.fichaFvs.ListaFichasDeVerificacaoFragement;

import java.util.ArrayList;
import java.util.List;

public class AdapterFvs extends RecyclerView.Adapter<AdapterFvs.MyViewHolder>implements Filterable {

    /**
     * Rows currently shown. This is the caller's own list object, so filtering clears and refills
     * it for the caller as well.
     */
    private List<Fichas> listafichas;
    private List<Fichas> listafichasFull;
    private Context context;

    public AdapterFvs(List<Fichas> listafichas,Context context) {
        this.listafichas = listafichas;
        // Copied before any filtering, so clearing listafichas later cannot shrink the set that
        // searches run against.
        listafichasFull = new ArrayList<>(listafichas);
        this.context= context;
    }

    @Override
    public AdapterFvs.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLista = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_listagem_fichas_fvs,parent,false);
        return new AdapterFvs.MyViewHolder(itemLista);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Fichas ficha = listafichas.get(position);
        holder.idFicha.setText(String.valueOf(ficha.getId()));
        holder.titulo.setText(ficha.getTitulo());
        holder.descricao.setText(ficha.getDescrição());
        holder.avaliador.setText(ficha.getCoordenador());
        holder.categoria.setText(ficha.getCategoria());

        // Only situacao 1 reads as blocked; 0, 2 or any other value shows "Liberada".
        if (ficha.getSituacao()== 1){
            holder.situacao.setText("Bloqueada");
        }else
            {
            holder.situacao.setText("Liberada");
        }
        // The status icon is worked out again on every bind: the error icon when an answer of this
        // ficha came back rejected from the server.
        if (RespostasFicha.verificarExistenciaRepostaReprovada(context, null, "modelo_ficha_id= ? AND id_ficha_rejeitada != 0",
                new String[]{String.valueOf(ficha.getId())}, null)){
            holder.statusFicha.setImageResource(R.drawable.ic_error_black_24dp);
        }else {
            holder.statusFicha.setImageResource(R.drawable.ic_check_circle_black_24dp);
        }

    }

    @Override
    public int getItemCount() {
        return listafichas.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titulo, categoria, avaliador, descricao;
        TextView idFicha;
        TextView situacao;
        ImageView statusFicha;

        public MyViewHolder(View itemView) {
            super(itemView);
           descricao = itemView.findViewById(R.id.txtDescricao);
           avaliador = itemView.findViewById(R.id.txtAvaliador);
           statusFicha = itemView.findViewById(R.id.imgStatus);
           situacao = itemView.findViewById(R.id.txtSituacao);
           titulo = itemView.findViewById(R.id.txtTitulo);
           idFicha = itemView.findViewById(R.id.idFicha);
           categoria = itemView.findViewById(R.id.txtCategoria);


        }
    }
    @Override
    public Filter getFilter() {
        return filtroListas;
    }
    private Filter filtroListas = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Fichas> filteredList = new ArrayList<>();
            // A null or empty query, such as after the search box is cleared, restores every row
            // of the copy.
            if (constraint == null || constraint.length() == 0) {
               filteredList.addAll(listafichasFull);

            } else {
                // Lower-casing both sides makes the match case-insensitive, and trimming makes "
                // piso " search for "piso".
                String filtroPattern = constraint.toString().toLowerCase().trim();

                for (Fichas item : listafichasFull) {
                    // A row is kept when any one of title, description, category or coordinator
                    // contains the query anywhere, so "piso" keeps a form titled "Troca de Piso".
                    if (item.getTitulo().toLowerCase().contains(filtroPattern)||
                            item.getDescrição().toLowerCase().contains(filtroPattern)||
                            item.getCategoria().toLowerCase().contains(filtroPattern)||
                            item.getCoordenador().toLowerCase().contains(filtroPattern)) {
                        filteredList.add(item);
                    }

                }

            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }



        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // results.values is the separate list built in performFiltering, so clearing
            // listafichas first does not empty the data being copied back.
            listafichas.clear();
            listafichas.addAll((List) results.values);

            RecyclerView aux = ListaFichasDeVerificacaoFragement.getRecyclerViewFichas();
            // Instead of notifying this adapter, a new one is built on the refilled list and
            // swapped in with true, which removes and recycles the row views already on screen.
            // The new adapter copies the filtered list as its own search base.
            aux.swapAdapter(new AdapterFvs(listafichas,context),true);




        }
    };
}
