/*
 * Uploads the non-conformity fichas marked for sending, then their evidences, and then schedules a
 * pull of fichas awaiting evaluation. doInBackground enqueues one create call per local row with
 * sincronismo 1 and returns null at once. Each ficha the server accepts with 200 is deleted
 * locally, and its evidences are sent by criarEvidenciasSolicitacaoDeNaoConformidade on a worker
 * thread that shows the progress bar through the activity. onPostExecute runs once the calls are
 * enqueued, not when they finish. Eight seconds later it starts
 * HTTPBuscarFichasNaoAvaliadasService with the same context, bar and user.
 */
package br.com.nortanex.sfomobile.service.serviceNc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.interfaces.DataServiceNc;
import br.com.nortanex.sfomobile.model.nc.Evidencias;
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

public class HTTPFichaverificacaoNaoConformidadeService extends AsyncTask<Void, Integer, ArrayList<FichaVerificacaoNaoConformidadeModel>> {

    private Context context;
    private ProgressBar progressBar;
    private AppCompatActivity appCompatActivity;
    private Long usuarioId;

    /**
     * Lenient parsing accepts responses that are not strictly valid JSON.
     */
    Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    OkHttpClient client = new OkHttpClient();

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Variables.ipDestino + "ws/v1/solicitacoesnc/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    DataServiceNc service = retrofit.create(DataServiceNc.class);

    public HTTPFichaverificacaoNaoConformidadeService(Context context, ProgressBar progressBar, AppCompatActivity appCompatActivity, Long usuarioId) {
        this.context = context;
        this.progressBar = progressBar;
        this.appCompatActivity = appCompatActivity;
        this.usuarioId = usuarioId;
    }

    @Override
    protected ArrayList<FichaVerificacaoNaoConformidadeModel> doInBackground(Void... voids) {

        // The query filters only on sincronismo 1; no user condition is applied, whatever the
        // variable's name says.
        List<FichaVerificacaoNaoConformidadeModel> todas_as_fvns_desse_usuario = FichaVerificacaoNaoConformidadeModel.procurar(getContext(),
                                                                                                                                null,
                                                                                                                                "sincronismo= 1",
                                                                                                                                null,
                                                                                                                                null);


        for(FichaVerificacaoNaoConformidadeModel fnc: todas_as_fvns_desse_usuario){
            // Each ficha gets its own call, so responses can arrive in any order and one failure
            // does not stop the others.
            service.criarNaoConformidade(fnc).enqueue(new Callback<FichaVerificacaoNaoConformidadeModel>() {
                @Override
                public void onResponse(Call<FichaVerificacaoNaoConformidadeModel> call, Response<FichaVerificacaoNaoConformidadeModel> response) {
                    // Only 200 counts as accepted; any other code, or a failure, leaves the row
                    // with sincronismo 1 so the next run sends it again.
                    if(response.code() == 200) {
                        // The local row can be deleted first because the evidence lookup uses the
                        // number passed in, not the row. The second argument is the server's
                        // numeroRegistro, which the evidences are linked to.
                        fnc.excluir(getContext());
                        criarEvidenciasSolicitacaoDeNaoConformidade(
                                fnc.getNumeroRegistro(),
                                response.body().getNumeroRegistro()
                        );
                    }
                }

                @Override
                public void onFailure(Call<FichaVerificacaoNaoConformidadeModel> call, Throwable t) {
                }
            });
        }

        // This null reaches onPostExecute, which ignores it.
        return null;
    }

    /**
     * Runs on its own thread because the Evidencias query touches local storage. The OR clause
     * also picks up evidences left by earlier failed sends, each still linked to its own ficha.
     */
    public void criarEvidenciasSolicitacaoDeNaoConformidade(long numeroRegistroFicha, long idFichaPersistida){
        new Thread(() -> {
            // Example: local ficha 7 accepted as server ficha 31 selects evidences with
            // resposta_id 7, plus any whose earlier send failed.
            List<Evidencias> evidenciasList = Evidencias.procurar(getContext(),
                                                                    null,
                                                                    "resposta_id= ? OR id_do_item_persistido_caso_falhe!= 0",
                                                                    new String[]{String.valueOf(numeroRegistroFicha)},
                                                                    null);

            // Views may only be touched on the main thread, hence runOnUiThread from this worker.
            appCompatActivity.runOnUiThread(() -> {
                if (progressBar.getVisibility() == View.INVISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            for (Evidencias evidencias : evidenciasList) {

                // Retried evidences keep the server ficha they were first sent for.
                evidencias.setIdDoitenPerisit(evidencias.getIdDoItemPersistidoCasoFalhe() != 0
                        ? evidencias.getIdDoItemPersistidoCasoFalhe() : idFichaPersistida);

                // Callbacks arrive on the main thread, so the Toast below can be shown directly.
                service.criarEvidencias(evidencias).enqueue(new Callback<Evidencias>() {
                    @Override
                    public void onResponse(Call<Evidencias> call, Response<Evidencias> response) {
                        // 200 and 415 both delete the local evidence, and 415 also warns the user.
                        // On any other code or a failure the server id is stored so the OR clause
                        // above retries it.
                        if (response.code() == 200){
                            evidencias.excluir(getContext());
                        }
                        if(response.code() == 415){
                            Toast.makeText(getContext(), "Arquivo com formato inválido foi identificado, por favor realize o envio via e-mail", Toast.LENGTH_LONG).show();
                            evidencias.excluir(getContext());
                        }
                        if(response.code() != 200 && response.code() != 415){
                            evidencias.setIdDoItemPersistidoCasoFalhe(evidencias.getIdDoitenPerisit());
                            evidencias.salvarById(getContext());
                        }
                    }

                    @Override
                    public void onFailure(Call<Evidencias> call, Throwable t) {
                        evidencias.setIdDoItemPersistidoCasoFalhe(evidencias.getIdDoitenPerisit());
                        evidencias.salvarById(getContext());

                    }});
            }
            // enqueue returns at once, so the bar is hidden as soon as all calls are queued, while
            // responses may still be pending.
            appCompatActivity.runOnUiThread(() -> {
                if (progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }).start();
    }


    public Context getContext() {
        return context;
    }

    @Override
    protected void onPostExecute(ArrayList<FichaVerificacaoNaoConformidadeModel> result) {
        super.onPostExecute(result);

        // A Handler built without a Looper binds to the current thread's Looper. onPostExecute
        // runs on the main thread, so the pull task is started there after 8000 ms.
        Handler handler = new Handler();
        handler.postDelayed(() -> new HTTPBuscarFichasNaoAvaliadasService(
                context,
                progressBar,
                usuarioId).execute(),8000);
    }
}
