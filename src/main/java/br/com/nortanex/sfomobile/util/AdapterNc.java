/*
 * Lists non-conformity records in a RecyclerView and lets them be found by their web id. The
 * constructor keeps the caller's list as the live rows plus a copy as the search base. The filter
 * reads the copy, and publishResults refills the live list in place and swaps a new AdapterNc over
 * it into the RecyclerView returned statically by ListFichaNaoConformidadeFragment. Binding turns
 * the numeric characteristic and action-type codes into Portuguese labels.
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
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;
import br.com.nortanex.sfomobile.templates.fichaNC.ListFichaNaoConformidadeFragment;

import java.util.ArrayList;
import java.util.List;

public class AdapterNc extends RecyclerView.Adapter<AdapterNc.MyViewHolder>implements Filterable {

    private List<FichaVerificacaoNaoConformidadeModel> listafichas;
    private List<FichaVerificacaoNaoConformidadeModel> listafichasFull;
    private Context context;


    /**
     * Leaves listafichas, listafichasFull and context null, while getItemCount and the filter read
     * those lists.
     */
    public AdapterNc() {

    }

    public AdapterNc(List<FichaVerificacaoNaoConformidadeModel> listafichas,Context context) {
        this.listafichas = listafichas;
        listafichasFull = new ArrayList<>(listafichas);
        this.context= context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLista = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_listagem_fichas_nc,parent,false);
        return new MyViewHolder(itemLista);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int  position) {

        FichaVerificacaoNaoConformidadeModel fichaNao = listafichas.get(position);
     holder.id.setText(String.valueOf(fichaNao.getWebId()));
        // Codes 0 to 3 map to Sistema, Processo, Produto and Servico. Any other code sets no text
        // here, so the view keeps whatever text it already had.
        if (fichaNao.getCaracteristicaNaoConfimidade()==0){
            holder.caracteristica.setText("Sistema");
        }
        if (fichaNao.getCaracteristicaNaoConfimidade()==1){
          holder.caracteristica.setText("Processo");
        }
        if (fichaNao.getCaracteristicaNaoConfimidade()==2){
            holder.caracteristica.setText("Produto");
        }
        if (fichaNao.getCaracteristicaNaoConfimidade()==3){
            holder.caracteristica.setText("Servico");
        }
        // Action type 0 is corrective and 1 is preventive; other values likewise leave the text as
        // it was.
        if (fichaNao.getTipoAcao()==0){
           holder.tipoAcao.setText("Corretiva");
        }
        if (fichaNao.getTipoAcao()==1){
            holder.tipoAcao.setText("Preventiva");
        }

        // Every row gets the same status text, whatever the record holds.
        holder.situacao.setText("Pendente de avaliação");

                
               
    }

    @Override
    public int getItemCount() {
        return listafichas.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView id,caracteristica,tipoAcao;
        TextView situacao;
        ImageView imgStatusNc;
 public MyViewHolder(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.txtIdNc);
            caracteristica= itemView.findViewById(R.id.textCaractNome);
           tipoAcao = itemView.findViewById(R.id.txtTipoAcao);
            situacao = itemView.findViewById(R.id.txtSituacao);
            imgStatusNc = itemView.findViewById(R.id.imgStatusNc);



        }
    }
    @Override
    public Filter getFilter() {
        return filtroListas;
    }
    private Filter filtroListas = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<FichaVerificacaoNaoConformidadeModel> filteredList = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(listafichasFull);

            } else {
                // The query is lower-cased and trimmed, so " 12 " is compared as "12".
                String filtroPattern = constraint.toString().toLowerCase().trim();

                for (FichaVerificacaoNaoConformidadeModel item : listafichasFull) {
                    // Matches the whole id only: the query "12" keeps web id 12 but not 120 or
                    // 312, and a partial id keeps nothing.
                    if (String.valueOf(item.getWebId()).equalsIgnoreCase(filtroPattern)) {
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

            // The filtered result is a new list, so clearing the live list first loses nothing
            // before it is copied back.
            listafichas.clear();
            listafichas.addAll((List) results.values);

            RecyclerView aux = ListFichaNaoConformidadeFragment.getRecyclerViewFichas();
            // A fresh adapter on the refilled list is swapped in, removing and recycling the
            // current row views. It copies the filtered rows as its own search base.
            aux.swapAdapter(new AdapterNc(listafichas,context),true);




        }
    };


}
