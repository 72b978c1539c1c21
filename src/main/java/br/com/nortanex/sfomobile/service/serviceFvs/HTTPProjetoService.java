/*
 * Fetches a technician's projects, restricted to a list of client ids, and once they are parsed
 * starts the activity sync for those project ids. doInBackground builds the query, reads the
 * response text and turns the projetos key into Projetos objects. onPostExecute collects their ids
 * and passes them, with the progress bar and the technician id, to
 * SincronizarDados.sincAtividades.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.model.fvs.Projetos;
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

public class HTTPProjetoService extends AsyncTask<Void, Integer, ArrayList<Projetos>> {

    private long tecnicoId;
    List<Long> clientesIdString;
    private Context context;
    private ProgressBar progressBar;

    public HTTPProjetoService(long tecnicoId, List<Long> clientesIdString, Context context, ProgressBar progressBar){
        this.clientesIdString = clientesIdString;
        this.tecnicoId = tecnicoId;
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    protected ArrayList<Projetos> doInBackground(Void... voids) {

        StringBuilder clientesIds = new StringBuilder();
        ArrayList<Projetos> listaProjetos = new ArrayList<>();

        // Each client id adds &clientesIdString=<id> after the technician id. Technician 7 with
        // clients 3 and 5 gives projetos?tecnicoId=7&clientesIdString=3&clientesIdString=5.
        for(Long x : clientesIdString) {

            clientesIds.append( "&clientesIdString=" + x);
        }
        StringBuilder conteudo = new StringBuilder();
        try {
            URL raiz = new URL(Variables.ipDestino + "ws/v1/projetos?tecnicoId="+tecnicoId + clientesIds.toString() + " " );
            raiz.openConnection();
            Scanner leitor = new Scanner(raiz.openStream());
            // Tokens are joined with single spaces, so any whitespace inside the body is
            // collapsed.
            while(leitor.hasNext()) {
                conteudo.append(leitor.next() + " ");
            }
            // A leading null, its four characters, is cut off before parsing. If nothing is left,
            // new JSONObject fails and the JSONException is caught below.
            if (conteudo.toString().startsWith("null")){
                conteudo.delete(0, 4);
            }

            JSONObject raiz2 = new JSONObject(conteudo.toString());
            Object projetos = raiz2.opt("projetos");
            // Several projects come as an array and a single project comes as an object. Anything
            // else, such as an absent key, gives an empty list.
            if(projetos instanceof JSONArray) {

                JSONArray projetoArrayPrinc = (JSONArray) projetos;

                for (int i = 0; i < projetoArrayPrinc.length(); i++) {
                    Projetos projetos1 = new Projetos();
                    // getJSONObject throws when an entry is not an object, which ends the parse
                    // with null. The fields themselves use opt getters, which give 0 for missing
                    // numbers.
                    projetos1.setId(projetoArrayPrinc.getJSONObject(i).optInt("id"));
                    projetos1.setNome(projetoArrayPrinc.getJSONObject(i).optString("nome"));
                    projetos1.setClienteId(projetoArrayPrinc.getJSONObject(i).optInt("clienteId"));
                    projetos1.setFilialId(projetoArrayPrinc.getJSONObject(i).optInt("filialId"));

                    listaProjetos.add(projetos1);
                }
                return listaProjetos;
            }else if (projetos instanceof JSONObject){
                JSONObject projetoArrayPrinc = (JSONObject) projetos;
                Projetos p = new Projetos();
                p.setId(projetoArrayPrinc.optInt("id"));
                p.setNome(projetoArrayPrinc.optString("nome"));
                p.setClienteId(projetoArrayPrinc.optInt("clienteId"));
                p.setFilialId(projetoArrayPrinc.optInt("filialId"));

                listaProjetos.add(p);
            }

            return listaProjetos;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so a network, URL or JSON failure yields null rather
        // than an empty list.
        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if(progressBar != null)
            progressBar.setProgress(values[0]);
    }


    /**
     * An empty list starts no sync and shows nothing. A null result makes isEmpty throw a
     * NullPointerException, which the catch turns into the error toast before hiding the bar.
     */
    @Override
    protected void onPostExecute(ArrayList<Projetos> projetosAtividades) {
        super.onPostExecute(projetosAtividades);
        SincronizarDados dados = new SincronizarDados(context);
        List<Long> listProjeto = new ArrayList<>();
        try{
            if(!projetosAtividades.isEmpty() && projetosAtividades != null){

                for(Projetos p : projetosAtividades){
                    // Project ids are int values and are boxed to Long for sincAtividades.
                    listProjeto.add(Long.valueOf(p.getId()));
                }

                dados.sincAtividades(listProjeto,progressBar, tecnicoId);
            }

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(context, "Erro ao sincronizar Projetos! Verifique sua conexão. ", Toast.LENGTH_LONG).show();
            if(progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
        }


    }
}
