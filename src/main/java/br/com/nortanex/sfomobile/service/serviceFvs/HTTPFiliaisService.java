/*
 * Brings the local Filiais records in line with the server's list for a set of client ids. The
 * Retrofit client is built by the field initializers when the task is created. doInBackground only
 * enqueues the buscarFiliais call and returns null at once, so the result reaches the callback,
 * not onPostExecute. The callback creates rows the server has but the device lacks, saves the ones
 * both have, and deletes local rows the server no longer returns.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.AsyncTask;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.interfaces.DataServiceFvs;
import br.com.nortanex.sfomobile.model.fvs.Filiais;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HTTPFiliaisService extends AsyncTask<Void, Integer, ArrayList<Filiais>> {

    private Context context;
    private List<Long> listaIdsClientes;

    public HTTPFiliaisService(Context context, List<Long> listaIdsClientes) {
        this.context = context;
        this.listaIdsClientes = listaIdsClientes;
    }

    /**
     * Lenient Gson accepts slightly malformed JSON when Retrofit converts the response into
     * Filiais objects.
     */
    Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * Built during construction from Variables.ipDestino, so the address in effect at that moment
     * is the one used.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Variables.ipDestino + "ws/v1/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    DataServiceFvs service = retrofit.create(DataServiceFvs.class);

    @Override
    protected ArrayList<Filiais> doInBackground(Void... voids) {

        // enqueue runs the request asynchronously, so doInBackground returns null before the
        // request finishes.
        Call<List<Filiais>> call = service.buscarFiliais(listaIdsClientes);

        call.enqueue(new Callback<List<Filiais>>() {
            @Override
            public void onResponse(Call<List<Filiais>> call, Response<List<Filiais>> response) {
                // An error status has no body, and the local rows are left as they are.
                if (response.body() == null) return;
                // Matching relies on Filiais.equals through contains. The local list is read once,
                // before any write, so rows created in this loop are not compared again.
                List<Filiais> listaDeFiliais = Filiais.procurar(context, null, null, null, null);
                for(Filiais bd : response.body()){
                    if(!listaDeFiliais.contains(bd)){
                        bd.criar(context);
                    }else {
                        bd.salvar(context);
                    }
                }
                // This second pass deletes local rows missing from the response; an empty list in
                // the body deletes every local row.
                for(Filiais f : listaDeFiliais){
                    if(!response.body().contains(f)){

                        f.excluir(context);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Filiais>> call, Throwable t) {
                t.printStackTrace();
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Filiais> filiais) {
        super.onPostExecute(filiais);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
