/*
 * Pulls from the server the non-conformity fichas still awaiting evaluation for the projects
 * stored on the device, and mirrors them into the local table for one user. doInBackground builds
 * the list of local project ids and enqueues one Retrofit call, and all further work happens in
 * the response callback. That callback compares the server list with the user's local rows marked
 * sincronismo 0. Server fichas not held locally are created, those already held are saved again,
 * and local rows the server no longer returns are deleted. Matching uses List.contains, so it
 * depends on the model's equals.
 */
package br.com.nortanex.sfomobile.service.serviceNc;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.interfaces.DataServiceNc;
import br.com.nortanex.sfomobile.model.fvs.Projetos;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HTTPBuscarFichasNaoAvaliadasService extends AsyncTask<Void, Integer, ArrayList<FichaVerificacaoNaoConformidadeModel>> {

    private ProgressBar progressBar;
    private Context context;
    private Long usuarioId;

    /**
     * Lenient parsing lets the Gson converter accept JSON that does not strictly follow the
     * standard instead of failing the call.
     */
    Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    OkHttpClient client = new OkHttpClient();

    /**
     * Every endpoint of DataServiceNc is resolved against this base, which ends in a slash as
     * Retrofit requires.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Variables.ipDestino + "ws/v1/solicitacoesnc/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    DataServiceNc service = retrofit.create(DataServiceNc.class);

    public HTTPBuscarFichasNaoAvaliadasService(Context context, ProgressBar progressBar, Long usuarioId) {
        this.context = context;
        this.progressBar = progressBar;
        this.usuarioId = usuarioId;
    }

    @Override
    protected ArrayList<FichaVerificacaoNaoConformidadeModel> doInBackground(Void... voids) {

        List<Long> lista = new ArrayList<>();

        for(Projetos projeto: Projetos.procurar(context, null,"",null, "") ){
            lista.add(Long.valueOf(projeto.getId()));
        }

        // enqueue returns at once. On Android, Retrofit runs the callback on the main thread by
        // default, so the local reads and writes below happen on that thread.
        service.buscarFichasNaoAvaliadas(lista).enqueue(new Callback<List<FichaVerificacaoNaoConformidadeModel>>() {
            @Override
            public void onResponse(Call<List<FichaVerificacaoNaoConformidadeModel>> call, Response<List<FichaVerificacaoNaoConformidadeModel>> response) {
                // An error status has no body, and the local rows are left as they are.
                if (response.body() == null) return;

                List<FichaVerificacaoNaoConformidadeModel> minhaListaDeFichas = FichaVerificacaoNaoConformidadeModel.procurar(context,
                        null,
                        "usuario_id=? AND sincronismo= 0",
                        new String[]{String.valueOf(usuarioId)},
                        null);

                for(FichaVerificacaoNaoConformidadeModel ficha: response.body()){

                    ficha.setUsuarioId(usuarioId);

                    if(!minhaListaDeFichas.contains(ficha)){
                        ficha.criar(context);
                    }else{
                        ficha.salvareRetornarIdWb(context);
                    }
                }

                // Example: local A and B with server B and C gives C created, B saved and A
                // deleted.
                for(FichaVerificacaoNaoConformidadeModel ficha : minhaListaDeFichas){
                    if(!response.body().contains(ficha)){
                        ficha.excluir(context);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FichaVerificacaoNaoConformidadeModel>> call, Throwable t) {
                Log.wtf("getMessage: ",String.valueOf(t.getMessage()));
                Log.wtf("getLocalizedMessage: ",String.valueOf(t.getLocalizedMessage()));
                Log.wtf("getCause: ",String.valueOf(t.getCause()));
                Log.wtf("getStackTrace: ",Log.getStackTraceString(t));
            }
        });

        // The method ends before any response arrives, so this null says nothing about the sync.
        return null;
    }
}
