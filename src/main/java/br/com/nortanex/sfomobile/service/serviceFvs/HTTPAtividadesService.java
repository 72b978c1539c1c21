/*
 * Fetches the activities of a set of projects for one user from the web service on a background
 * thread. It parses the JSON reply into Atividades objects and then, on the UI thread, passes
 * their ids to SincronizarDados.sincEmpreiteiras. doInBackground builds the query string, reads
 * the whole response and fills the listaDeAtividades field, which it sets to null when the URL,
 * the connection or the JSON fails. onPostExecute receives that list. An empty list does nothing,
 * while a null one ends in the catch block that shows an error toast and hides the progress bar.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.model.fvs.Atividades;
import br.com.nortanex.sfomobile.service.SincronizarDados;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPAtividadesService extends AsyncTask<Void, Integer, ArrayList<Atividades>> {

    private Context context;
    List<Long> projetoId;
    /**
     * Filled by doInBackground and returned as the task result; it is replaced with null on any
     * fetch or parse error.
     */
    ArrayList<Atividades> listaDeAtividades = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Stays 0 when the three-argument constructor is used, and is then sent as usuarioId=0 in the
     * query.
     */
    private long usuarioId;

    public HTTPAtividadesService(List<Long> projetoId, Context context, ProgressBar progressBar) {
        this.context = context;
        this.projetoId = projetoId;
        this.progressBar = progressBar;

    }

    public HTTPAtividadesService(List<Long> projetoId, Context context, ProgressBar progressBar, long usuarioId) {
        this.context = context;
        this.projetoId = projetoId;
        this.progressBar = progressBar;
        this.usuarioId = usuarioId;

    }

    @Override
    protected ArrayList<Atividades> doInBackground(Void... voids) {

        StringBuilder projetos = new StringBuilder();
        int cont = 0;
        // Builds one projetosId parameter per id. The check compares the entry at the current
        // position with the last entry and appends "&" only when they differ, so ids [3, 7] give
        // "projetosId=3&projetosId=7". An empty list leaves the string empty, and the URL then
        // reads "atividades?&usuarioId=...".
        for (Long id : projetoId) {
            projetos.append("projetosId=" + id);
            if (this.projetoId.get(cont) != this.projetoId.get(this.projetoId.size() - 1)) {
                projetos.append("&");
            }
            cont += 1;
        }

        String jsonString;
        StringBuilder urlString = new StringBuilder();

        try {

            URL url = new URL(Variables.ipDestino + "ws/v1/atividades?" + projetos.toString() + "&usuarioId=" + usuarioId);

            url.openConnection();
            // Scanner splits the body on whitespace and each token is re-joined with one space.
            // The text stays valid JSON, but runs of whitespace inside string values collapse to a
            // single space.
            Scanner scanner = new Scanner(url.openStream());

            while (scanner.hasNext()) {
                urlString.append(scanner.next() + " ");
            }

            jsonString = urlString.toString();

            JSONObject json = new JSONObject(jsonString);

            // The server may send "atividades" as an array or as a single object, and both shapes
            // produce a list. With no activities the key is absent and the list stays empty.
            Object result = json.opt("atividades");

            if (result instanceof JSONArray) {

                JSONArray atividades = (JSONArray) result;
                for (int i = 0; i < atividades.length(); i++) {

                    Atividades atividade = new Atividades();

                    // optInt and optString return defaults for missing fields instead of throwing.
                    // getJSONObject does throw if an element is not an object, and that lands in
                    // the JSONException catch.
                    atividade.setId(atividades.getJSONObject(i).optInt("id"));
                    atividade.setDescricao(atividades.getJSONObject(i).optString("descricao"));
                    atividade.setProjetoId(atividades.getJSONObject(i).optInt("projetoId"));

                    listaDeAtividades.add(atividade);
                }

            } else if (result instanceof JSONObject) {

                JSONObject atividade = (JSONObject) result;
                Atividades atividades = new Atividades();

                atividades.setId(atividade.optInt("id"));
                atividades.setDescricao(atividade.optString("descricao"));
                atividades.setProjetoId(atividade.optInt("projetoId"));

                listaDeAtividades.add(atividades);

            }


        } catch (MalformedURLException e) {
            listaDeAtividades = null;
            e.printStackTrace();

        } catch (IOException e) {
            listaDeAtividades = null;
            e.printStackTrace();

        } catch (JSONException e) {
            listaDeAtividades = null;
            e.printStackTrace();
        }


        return listaDeAtividades;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.progressBar != null) {
            this.progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Atividades> listaDeAtividades) {
        super.onPostExecute(listaDeAtividades);
        SincronizarDados sincronizarDados = new SincronizarDados(this.context);
        List<Long> ids = new ArrayList<>();

        try {

            // When the fetch failed the list is null, so isEmpty throws here and the catch below
            // reports the error. An empty list simply skips synchronization.
            if (!listaDeAtividades.isEmpty() && listaDeAtividades != null) {

                for (Atividades atividades : listaDeAtividades) {
                    // Activity ids are ints in the model and are widened to Long for the next
                    // step.
                    ids.add(Long.valueOf(atividades.getId()));
                }

                sincronizarDados.sincEmpreiteiras(ids, this.progressBar);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.context, "Erro ao sincronizar Atividades! Verifique sua conexão. ", Toast.LENGTH_LONG).show();
            this.progressBar.setVisibility(View.INVISIBLE);
        }

    }

}
