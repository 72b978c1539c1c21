/*
 * Uploads locally stored answer sheets (RespostasFicha) and their generic item answers, item
 * answers and photos to a REST service, and deletes each local record once the server confirms it.
 * recuperarEEnviarRespostasFichas is the entry point: on a worker thread it posts every sheet with
 * sincronismo=1, and when the server returns a non-zero id it uploads that sheet's children tagged
 * with that id, then deletes the sheet. A child whose upload fails gets the server id written into
 * id_do_item_persistido_caso_falhe, which moves it from the first-upload query (value 0) to the
 * retry query (value not 0) in verficicarItensNaoSincronizados. Rejected sheets are handed to
 * HTTPRespotasRejeitdas five seconds later.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.interfaces.DataServiceFvs;
import br.com.nortanex.sfomobile.model.fvs.Fotos;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericosRespostas;
import br.com.nortanex.sfomobile.model.fvs.ItensRespostas;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HTTPRespostaService extends AppCompatActivity {
    /**
     * Lenient Gson parses server JSON that is slightly outside strict syntax instead of failing
     * the call.
     */
    Gson gson = new GsonBuilder().setLenient().create();
    OkHttpClient client = new OkHttpClient();
    /**
     * Built during field initialization, so Variables.ipDestino is read once per instance; every
     * endpoint path in DataServiceFvs is resolved relative to ws/v1/respostas/.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(Variables.ipDestino + "ws/v1/respostas/")
            .client(client).addConverterFactory(GsonConverterFactory.create(gson)).build();
    DataServiceFvs service = retrofit.create(DataServiceFvs.class);
    /**
     * Used by getContext for every database query, save and delete, and for the Toasts; it stays
     * null when the no-argument constructor is used.
     */
    Context context;
    /**
     * Only passed on to HTTPRespotasRejeitdas.
     */
    private long usuarioId;

    public HTTPRespostaService() {

    }

    public HTTPRespostaService(Context context, long usuarioId) {
        this.context = context;
        this.usuarioId = usuarioId;
    }

    /**
     * Starts three jobs without waiting on any of them, so the method returns almost at once. The
     * retry thread runs alongside the first upload, so children that fail during this call are
     * tagged after it has likely already queried, and are normally retried by a later call.
     */
    public void recuperarEEnviarRespostasFichas() throws Exception {

        //buscar todas as respostas que ainda não foram sincronizadas
        new Thread(() -> {
            // sincronismo=1 selects sheets not yet sent; a sheet stays in this set until it is
            // deleted after a successful post.
            List<RespostasFicha> fichas = RespostasFicha.procurar(getContext(), null,
                    "sincronismo=?", new String[]{String.valueOf(1)}, null);
            for (RespostasFicha resp : fichas) {

                //Enviar as respostas para o servidor
                Call<RespostasFicha> callFichas = service.salvarRespostasFicha(resp);

                // Retrofit on Android delivers these callbacks on the main thread, not on the
                // worker thread that queued them.
                callFichas.enqueue(new Callback<RespostasFicha>() {
                    @Override
                    public void onResponse(Call<RespostasFicha> call, Response<RespostasFicha> response) {
                        if (response.body() != null && response.code() == 200) {


                            // An id of 0 means the server did not persist the sheet; it is left
                            // untouched and is sent again on the next call. Example: local sheet 7
                            // answered with id 42 has its children of sheet 7 posted with 42
                            // attached.
                            if (response.body().getId() != 0) {
                                long idPersistido = response.body().getId();

                                //Enviando itens genéricos
                                recuperarEEnviarRespostasItensGen(resp.getId(),idPersistido);
                                //Enviando itens
                                recuperarEEnviarRespostasItens(resp.getId(),idPersistido);
                                //Enviando fotos
                                recuperarEEnviarFotos(resp.getId(),idPersistido);
                                //Excluindo resposta local
                                resp.excluir(getContext());

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RespostasFicha> call, Throwable ex) {
                        // A transport failure only logs; the sheet keeps sincronismo=1 and is
                        // retried on the next call.
                        Log.wtf("ERRO:", ex);
                    }
                });
            }

        }).start();

        //Reenviando fotos e respostas de itens que falharam antes, ou seja, com
        //id_do_item_persistido_caso_falhe diferente de zero

        verficicarItensNaoSincronizados();

        //Buscar as respostas que tiveram erro de gravação e tentar sincronizar novamente após 5 segundos
        sincRepostasRejeitdas();
    }

    /**
     * Sends one sheet's generic item answers that have never failed. Each is posted with the
     * server sheet id; on a 200 with body it is deleted, otherwise the id is stored as its failure
     * tag and saved. Because the tag is then non-zero, this method never selects that record
     * again; only verficicarItensNaoSincronizados does.
     */
    public void recuperarEEnviarRespostasItensGen(long idRespostaFicha, long idDoItemPersistidoCasoFalhe) {

        new Thread(() -> {
            // The tag value 0 restricts this to records never marked as failed, keeping first
            // uploads and retries apart.
            List<ItensGenericosRespostas> list = ItensGenericosRespostas.procurar(getContext(), null,
                    "resposta_id=? AND id_do_item_persistido_caso_falhe ==? ",
                    new String[]{String.valueOf(idRespostaFicha), "0"},
                    null);

            for (ItensGenericosRespostas respostas : list) {
                // Example: for local sheet 7 and server id 42, every untagged generic item of
                // sheet 7 is sent carrying 42.
                respostas.setIdDoItempersistido(idDoItemPersistidoCasoFalhe);
                Call<ItensGenericosRespostas> callIt = service.salvarRespostaItensGenericos(respostas);
                callIt.enqueue(new Callback<ItensGenericosRespostas>() {
                    @Override
                    public void onResponse(Call<ItensGenericosRespostas> call, Response<ItensGenericosRespostas> response) {

                        // A non-200 status or an empty body is treated like a failure rather than
                        // a success.
                        if (response.body() != null && response.code() == 200) {
                            respostas.excluir(getContext());
                        } else {
                            // Writing the server id into the failure tag is what marks this record
                            // for retry.
                            respostas.setIdDoItemPersistidoCasoFalhe(idDoItemPersistidoCasoFalhe);
                            respostas.salvar(getContext());
                            // Safe to show here only because the callback is on the main thread;
                            // the failure path below shows no message.
                            Toast.makeText(context, "Erro ao sincronizar Respostas dos itens Genericos! Verifique sua conex\u00e3o. ",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ItensGenericosRespostas> call, Throwable t) {
                        respostas.setIdDoItemPersistidoCasoFalhe(idDoItemPersistidoCasoFalhe);
                        respostas.salvar(getContext());
                        t.getStackTrace();
                    }
                });

            }

        }).start();
    }

    /**
     * Same flow as recuperarEEnviarRespostasItensGen, for item answers instead of generic item
     * answers.
     */
    public void recuperarEEnviarRespostasItens(long idRespostaFicha, long idDoItemPersistidoCasoFalhe) {

        new Thread(() -> {
            List<ItensRespostas> list = ItensRespostas.procurar(getContext(), null,
                    "resposta_id=? AND id_do_item_persistido_caso_falhe ==? ",
                    new String[]{String.valueOf(idRespostaFicha), "0"},
                    null);
            for (ItensRespostas respostas : list) {
                respostas.setIdDoItempersistido(idDoItemPersistidoCasoFalhe);
                Call<ItensRespostas> callIt = service.salvarItensRespostas(respostas);
                callIt.enqueue(new Callback<ItensRespostas>() {
                    @Override
                    public void onResponse(Call<ItensRespostas> call, Response<ItensRespostas> response) {
                        // Only a 200 with a body deletes the local answer; anything else keeps it
                        // and tags it for retry.
                        if (response.body() != null && response.code() == 200) {
                            respostas.excluir(getContext());
                        } else {
                            respostas.setIdDoItemPersistidoCasoFalhe(idDoItemPersistidoCasoFalhe);
                            respostas.salvar(getContext());
                            Toast.makeText(context, "Erro ao sincronizar Respostas dos itens! Verifique sua conex\u00e3o.",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<ItensRespostas> call, Throwable t) {
                        respostas.setIdDoItemPersistidoCasoFalhe(idDoItemPersistidoCasoFalhe);
                        respostas.salvar(getContext());
                        t.getStackTrace();
                    }
                });

            }
        }).start();
    }

    /**
     * Same flow for photos, except that the server id is set through setIdDoitenPerisit and failed
     * photos are stored with salvarById instead of salvar.
     */
    public void recuperarEEnviarFotos(long idRespostaFicha, long idDoItemPersistidoCasoFalha) {
        new Thread(() -> {
            List<Fotos> fotosList = Fotos.procurar(getContext(), null,
                    "resposta_id=? AND id_do_item_persistido_caso_falhe ==? ",
                    new String[]{String.valueOf(idRespostaFicha), "0"},
                    null);
            for (Fotos fotos : fotosList) {
                fotos.setIdDoitenPerisit(idDoItemPersistidoCasoFalha);
                Call<Fotos> callFotos = service.salvarFotos(fotos);
                callFotos.enqueue(new Callback<Fotos>() {
                    @Override
                    public void onResponse(Call<Fotos> call, Response<Fotos> response) {
                        if (response.body() != null && response.code() == 200) {
                            // Deletion happens only after the server has returned the stored
                            // photo, so a photo is never dropped unconfirmed.
                            fotos.excluir(getContext());
                        } else {
                            fotos.setIdDoItemPersistidoCasoFalhe(idDoItemPersistidoCasoFalha);
                            fotos.salvarById(getContext());
                            Toast.makeText(context, "Erro ao sincronizar Fotos! Verifique sua conex\u00e3o. ",
                                    Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onFailure(Call<Fotos> call, Throwable t) {


                        // Tags the photo with the server id so the retry query selects it; it is
                        // excluded from first-upload queries from now on.
                        fotos.setIdDoItemPersistidoCasoFalhe(idDoItemPersistidoCasoFalha);
                        fotos.salvarById(getContext());
                        Log.wtf("ERRO:", t);

                    }
                });
            }
        }).start();
    }

    /**
     * Retries every photo, item answer and generic item answer whose failure tag is non-zero,
     * across all sheets, posting each exactly as stored. A confirmed upload deletes the row; any
     * other outcome leaves it tagged, so it is attempted again on every later run until the server
     * accepts it, without a Toast.
     */
    public void verficicarItensNaoSincronizados() {

        new Thread(() -> {
            //Buscando fotos não sincronizadas
            List<Fotos> fotosList = Fotos.procurar(getContext(), null
                    , "id_do_item_persistido_caso_falhe != ? ",
                    new String[]{String.valueOf(0)},
                    null);
            //Buscando Itens Respostas não sincronizados
            List<ItensRespostas> itensList = ItensRespostas.procurar(getContext(), null,
                    "id_do_item_persistido_caso_falhe != ? ",
                    new String[]{String.valueOf(0)},
                    null);

            //Buscando Itens Genericos Respostas não sincronizados
            List<ItensGenericosRespostas> itensGenericosList = ItensGenericosRespostas.procurar(getContext(), null,
                    "id_do_item_persistido_caso_falhe != ? ",
                    new String[]{String.valueOf(0)},
                    null);


            // Each list is checked separately, so an empty or missing result for one type does not
            // stop the others.
            if (fotosList != null) {
                for (Fotos fotos : fotosList) {
                    Call<Fotos> callFotos = service.salvarFotos(fotos);
                    callFotos.enqueue(new Callback<Fotos>() {
                        @Override
                        public void onResponse(Call<Fotos> call, Response<Fotos> response) {
                            if (response.body() != null && response.code() == 200) {
                                fotos.excluir(getContext());
                            }
                        }

                        // A photo that cannot be sent is neither logged nor changed; it simply
                        // waits for the next run.
                        @Override
                        public void onFailure(Call<Fotos> call, Throwable t) {

                        }
                    });
                }

            }
            if (itensList != null) {
                for (ItensRespostas respostas : itensList) {
                    Call<ItensRespostas> callIt = service.salvarItensRespostas(respostas);
                    callIt.enqueue(new Callback<ItensRespostas>() {
                        @Override
                        public void onResponse(Call<ItensRespostas> call, Response<ItensRespostas> response) {
                            if (response.body() != null && response.code() == 200) {
                                respostas.excluir(getContext());
                            }
                        }

                        // Failure leaves the row tagged; only the log records it.
                        @Override
                        public void onFailure(Call<ItensRespostas> call, Throwable t) {

                            Log.wtf("ERRO NAS RESPOSTAS ITENS:", t);
                        }
                    });
                }
            }
            if (itensGenericosList != null) {
                for (ItensGenericosRespostas respostas : itensGenericosList) {
                    Call<ItensGenericosRespostas> callIt = service.salvarRespostaItensGenericos(respostas);
                    callIt.enqueue(new Callback<ItensGenericosRespostas>() {
                        @Override
                        public void onResponse(Call<ItensGenericosRespostas> call, Response<ItensGenericosRespostas> response) {
                            if (response.body() != null && response.code() == 200) {
                                respostas.excluir(getContext());
                            }
                        }

                        // Same as for item answers: logged and kept for the next run.
                        @Override
                        public void onFailure(Call<ItensGenericosRespostas> call, Throwable t) {
                            Log.wtf("ERRO ITENS GENERICOS:", t);
                        }
                    });
                }
            }

        }).start();
    }


    /**
     * The no-argument Handler binds to the calling thread's Looper, so
     * recuperarEEnviarRespostasFichas must be called from a thread that has one, such as the main
     * thread. After 5000 ms the rejected-sheet task is started on a new thread with this
     * instance's context and usuarioId.
     */
    public void sincRepostasRejeitdas() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            new Thread(() -> {

                new HTTPRespotasRejeitdas(getContext(), usuarioId).execute();

            }).start();

        }, 5000);


    }

    /**
     * Returns the context given to the constructor; every database helper in this class receives
     * it.
     */
    public Context getContext() {
        return context;
    }
}
