/*
 * Downloads the clients linked to one technician id on a background thread and turns the
 * "clientes" JSON into Clientes objects tagged with that id. On the UI thread it then starts the
 * branch download and the project synchronization for the client ids. doInBackground returns the
 * list, which is empty when the key is absent, or null when the URL, the connection or the JSON
 * fails. onPostExecute does nothing for an empty list, and a null one ends in the catch block that
 * shows a toast and hides the progress bar.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.model.fvs.Clientes;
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

public class HTTPClienteService extends AsyncTask<Void, Integer, ArrayList<Clientes>> {

    private Context context;
    /**
     * Technician id, used both in the request path and as the usuarioId stored on every client
     * that is read.
     */
    long idTencnico;
    ProgressBar progressBar;

    public HTTPClienteService(long idTencnico, Context context, ProgressBar progressBar) {
        this.context = context;
        this.idTencnico = idTencnico;
        this.progressBar = progressBar;
    }

    @Override
    protected ArrayList<Clientes> doInBackground(Void... voids) {

        String jsonString;
        StringBuilder urlString = new StringBuilder();
        ArrayList<Clientes> listaDeClientes = new ArrayList<>();

        try {

            // The id goes in the path, followed by a trailing space in the URL string.
            URL url = new URL(Variables.ipDestino + "ws/v1/cliente/buscarClientes/" + this.idTencnico + " ");

            url.openConnection();
            // Tokens are re-joined with single spaces, which keeps the JSON parseable but
            // collapses whitespace runs inside values.
            Scanner scanner = new Scanner(url.openStream());

            while (scanner.hasNext()) {
                urlString.append(scanner.next() + " ");
            }

            jsonString = urlString.toString();

            JSONObject json = new JSONObject(jsonString);

            // "clientes" may be an array, a single object or absent, and each is read into a list.
            Object result = json.opt("clientes");

            if (result instanceof JSONArray) {

                JSONArray clientes = (JSONArray) result;
                for (int i = 0; i < clientes.length(); i++) {

                    Clientes cliente = new Clientes();

                    cliente.setId(clientes.getJSONObject(i).optInt("id"));
                    cliente.setRazaoSocial(clientes.getJSONObject(i).optString("razaoSocial"));
                    cliente.setSituacao(clientes.getJSONObject(i).optInt("situacao"));
                    cliente.setTipo(clientes.getJSONObject(i).optString("tipo"));
                    // The user id comes from this task's field, not from the reply.
                    cliente.setUsuarioId(this.idTencnico);

                    listaDeClientes.add(cliente);
                }

                return listaDeClientes;

            } else if (result instanceof JSONObject) {

                JSONObject clientes = (JSONObject) result;
                Clientes cliente = new Clientes();

                cliente.setId(clientes.optInt("id"));
                cliente.setRazaoSocial(clientes.optString("razaoSocial"));
                cliente.setSituacao(clientes.optInt("situacao"));
                cliente.setTipo(clientes.optString("tipo"));
                cliente.setUsuarioId(this.idTencnico);

                listaDeClientes.add(cliente);

                return listaDeClientes;

            }
            // With no clients the server leaves the key out.
            return listaDeClientes;


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions; this null result is what onPostExecute
        // receives.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.progressBar != null) {
            this.progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Clientes> listaDeClientes) {
        super.onPostExecute(listaDeClientes);
        SincronizarDados sincronizarDados = new SincronizarDados(this.context);
        List<Long> ids = new ArrayList<>();

        try {

            // A null result makes isEmpty throw, which sends control to the catch below.
            if (!listaDeClientes.isEmpty() && listaDeClientes != null) {

                for (Clientes c : listaDeClientes) {
                    ids.add(Long.valueOf(c.getId()));
                }

                // HTTPFiliaisService runs as its own asynchronous task with the same client ids,
                // so its work is not ordered against sincProjetos, which starts right after it on
                // this thread.
                new HTTPFiliaisService(this.context, ids).execute();
                sincronizarDados.sincProjetos(ids, this.progressBar);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.context, "Erro ao sincronizar Clientes! Verifique sua conexão. ", Toast.LENGTH_LONG).show();
            this.progressBar.setVisibility(View.INVISIBLE);
        }

    }
}
