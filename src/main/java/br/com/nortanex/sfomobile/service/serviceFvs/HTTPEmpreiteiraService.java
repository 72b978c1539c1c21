/*
 * Requests the contractors for a list of activity ids on a background thread and parses the
 * "empreiteiras" JSON into Empreiteira objects. doInBackground returns the list it built. That
 * list is empty when the key is absent, and may be partial or empty after an error, because
 * failures are only printed. onPostExecute does not use the list: it passes the activity ids given
 * to the constructor to SincronizarDados.sincFichas. If that call throws, it shows an error toast
 * and hides the progress bar.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.model.fvs.Empreiteira;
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

public class HTTPEmpreiteiraService extends AsyncTask<Void, Integer, ArrayList<Empreiteira>> {

    private Context context;
    private List<Long> atividadeId;
    private ProgressBar progressBar;

    public HTTPEmpreiteiraService(List<Long> atividadeId, Context context, ProgressBar progressBar) {
        this.context = context;
        this.atividadeId = atividadeId;
        this.progressBar = progressBar;
    }

    @Override
    protected ArrayList<Empreiteira> doInBackground(Void... voids) {

        String jsonString;
        StringBuilder atividades = new StringBuilder();

        int cont = 0;
        // Same query building as the activities task. Each entry adds atividadeId=<id>, and "&" is
        // added only when the entry at the current position differs from the last entry, so [4, 9]
        // gives "atividadeId=4&atividadeId=9".
        for (Long id : atividadeId) {
            atividades.append("atividadeId=" + id);
            if (this.atividadeId.get(cont) != this.atividadeId.get(this.atividadeId.size() - 1)) {
                atividades.append("&");
            }
            cont += 1;
        }
        // Created before the try, so whatever was added before a failure is still returned.
        ArrayList<Empreiteira> listaDeEmpreiteira = new ArrayList<>();
        StringBuilder urlString = new StringBuilder();

        try {

            URL url = new URL(Variables.ipDestino + "ws/v1/empreiteiras?" + atividades.toString() + " ");

            url.openConnection();
            // Whitespace-split tokens are re-joined with one space each, which collapses
            // whitespace runs inside JSON string values.
            Scanner scanner = new Scanner(url.openStream());

            while (scanner.hasNext()) {
                urlString.append(scanner.next() + " ");
            }

            jsonString = urlString.toString();

            JSONObject json = new JSONObject(jsonString);

            // "empreiteiras" may be an array, a single object or absent, and each is read into a list.
            Object result = json.opt("empreiteiras");

            if (result instanceof JSONArray) {

                JSONArray empreiteiras = (JSONArray) result;
                for (int i = 0; i < empreiteiras.length(); i++) {

                    Empreiteira empreiteira = new Empreiteira();

                    // Missing fields fall back to defaults through optInt and optString. A
                    // non-object element throws JSONException and stops the loop, and the entries
                    // already added are kept.
                    empreiteira.setId(empreiteiras.getJSONObject(i).optInt("id"));
                    empreiteira.setNome(empreiteiras.getJSONObject(i).optString("nome"));
                    empreiteira.setAtividadeId(empreiteiras.getJSONObject(i).optInt("atividadeId"));

                    listaDeEmpreiteira.add(empreiteira);
                }

            } else if (result instanceof JSONObject) {

                JSONObject empreiteiras = (JSONObject) result;
                Empreiteira empreiteira = new Empreiteira();

                empreiteira.setId(empreiteiras.optInt("id"));
                empreiteira.setNome(empreiteiras.optString("nome"));
                empreiteira.setAtividadeId(empreiteiras.optInt("atividadeId"));

                listaDeEmpreiteira.add(empreiteira);

            }


        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Unlike the activities and clients tasks, errors never yield null here; the caller gets
        // an empty or partial list instead.
        return listaDeEmpreiteira;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.progressBar != null) {
            this.progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Empreiteira> listaDeEmpreiteiras) {
        super.onPostExecute(listaDeEmpreiteiras);
        SincronizarDados sincronizarDados = new SincronizarDados(this.context);


        try {

            // Checks the constructor's id list, not the downloaded result, so sincFichas runs even
            // when no contractors came back.
            if (!atividadeId.isEmpty() && atividadeId != null) {

                sincronizarDados.sincFichas(this.atividadeId, this.progressBar);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.context, "Erro ao sincronizar Empreiteiras! Verifique sua conexão. ", Toast.LENGTH_LONG).show();
            this.progressBar.setVisibility(View.INVISIBLE);
        }

    }

}
