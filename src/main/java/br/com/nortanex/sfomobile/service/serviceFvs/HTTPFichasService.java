/*
 * Downloads the verification forms for a set of activity ids from the server's fichasVerificacao
 * endpoint on a background thread and turns the JSON into Fichas objects. Each Fichas holds one
 * Revisoes, which holds its Grupos (each with its Itens) and its ItensGenericos. doInBackground
 * builds the query, reads the whole response as text and parses it, handling every level of the
 * tree both as a single object and as an array. onPostExecute then runs on the UI thread, hands
 * the parsed list to SincronizarDados.sincRevisoes, hides the progress bar and shows a toast. The
 * list fields are working buffers that are replaced for every ficha and every group during
 * parsing.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.fvs.Grupos;
import br.com.nortanex.sfomobile.model.fvs.Itens;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericos;
import br.com.nortanex.sfomobile.model.fvs.Revisoes;
import br.com.nortanex.sfomobile.service.SincronizarDados;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask with no input, Integer progress values and the parsed list as its result. Like any
 * AsyncTask, an instance can be executed only once.
 */
public class HTTPFichasService extends AsyncTask<Void, Integer, List<Fichas>> {


    /**
     * Activity ids that become the query. They are read in iteration order, and the loop
     * dereferences the list directly, so it must not be null.
     */
    List<Long> atividadesId;
    /**
     * Revision being built for the current ficha. It is replaced by a new Revisoes for each ficha.
     */
    Revisoes rev;
    /**
     * Working buffers for the current ficha: generic items, groups and the items of the group in
     * progress. Each is swapped for a fresh list once it has been attached, so no two parsed
     * objects share a list.
     */
    List<ItensGenericos> itensGenericosLista;
    List<Grupos> gruposList;
    List<Itens> itensList;
    /**
     * Result list. onPostExecute passes this field, not its parameter, to SincronizarDados, but
     * both refer to the same list object that doInBackground returned.
     */
    List<Fichas> listaDeFichas;
    private Context context;
    /**
     * Set by onProgressUpdate when not null, and hidden by onPostExecute.
     */
    private ProgressBar progressBar;

    /**
     * Only stores the ids, the context and the bar; no work happens until the task is executed.
     */
    public HTTPFichasService(List<Long> atividades, Context context, ProgressBar progressBar) {
        this.atividadesId = atividades;
        this.context = context;
        this.progressBar = progressBar;
    }


    /**
     * Runs off the UI thread: fetches the response, then parses it. Network and URL errors are
     * only printed and leave the text empty; new JSONObject on empty text throws JSONException,
     * which is caught below, so the method returns an empty list. A JSONException in the middle of
     * parsing also stops it, but the fichas already added are kept.
     */
    @Override
    protected List<Fichas> doInBackground(Void... voids) {
        StringBuilder conteudo = new StringBuilder();
        listaDeFichas = new ArrayList<>();

        // Each id adds atividadeId=<id>. When there is more than one id, every entry, the last one
        // included, is followed by &. For ids 4 and 9 the query is atividadeId=4&atividadeId=9&;
        // for the single id 4 it is atividadeId=4.
        StringBuilder atividade = new StringBuilder();
        for (Long x : atividadesId) {
            atividade.append("atividadeId=" + x);
            if (atividadesId.size() > 1) {
                atividade.append("&");
            }
        }


        try {
            // The query is appended to the base address from Variables.ipDestino. openStream below
            // issues the request and returns the body stream.
            URL raiz = new URL(Variables.ipDestino + "ws/v1/fichasVerificacao?" + atividade.toString() + " ");
            raiz.openConnection();
            // Scanner splits the body on whitespace and the loop joins the tokens with one space
            // each. Runs of spaces and line breaks, including those inside JSON strings, therefore
            // become a single space.
            Scanner leitor = new Scanner(raiz.openStream());
            while (leitor.hasNext()) {
                conteudo.append(leitor.next() + " ");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parsing runs only when the response text does not begin with "null". Otherwise the
        // method returns an empty list.
        if (!conteudo.toString().startsWith("null")){
        try {
            // The body must be a JSON object with the forms under its fichasVerificacao key. opt
            // returns null when that key is absent, which matches neither instanceof branch, so
            // the result stays empty.
            JSONObject raiz = new JSONObject(conteudo.toString());
            Object fichas = raiz.opt("fichasVerificacao");
            if (fichas instanceof JSONObject){
                /*Resposta com uma única ficha vem como objeto*/
                JSONObject objetoFichaObjeto = (JSONObject) fichas;
                // A ficha without "revisoes" is skipped.
                if (objetoFichaObjeto.optJSONObject("revisoes") == null) return listaDeFichas;
                // Scalar fields are read with opt getters. A missing or non-numeric number gives 0
                // instead of an exception, so one incomplete field does not discard the ficha.
                Fichas f = new Fichas();
                f.setId(objetoFichaObjeto.optInt("id"));
                f.setTitulo(objetoFichaObjeto.optString("titulo"));
                f.setDescrição(objetoFichaObjeto.optString("descricao"));
                f.setCategoria(objetoFichaObjeto.optString("categoria"));
                f.setAtividadeId(objetoFichaObjeto.optInt("atividade"));
                f.setEnvioDeFicha(objetoFichaObjeto.optInt("envioDeFicha"));
                f.setSequencial(objetoFichaObjeto.optInt("sequencial"));
                f.setSituacao(objetoFichaObjeto.optInt("situacao"));
                // The coordinator's name sits at revisoes.coordenador.nome. The strict getters
                // throw JSONException when any step is missing; that sets the fixed text Não
                // encontrado instead of aborting the parse.
                try {
                    f.setCoordenador(objetoFichaObjeto.getJSONObject("revisoes").getJSONObject("coordenador").getString("nome"));
                } catch (JSONException exception) {
                    f.setCoordenador("Não encontrado");
                }
                rev = new Revisoes();
                // requireNonNull cannot throw here, because the check above already returned when
                // revisoes is null. The revision takes its id and date from revisoes and its ficha
                // id from the parent object, which links the two.
                rev.setId(Objects.requireNonNull(objetoFichaObjeto.optJSONObject("revisoes")).optInt("id"));
                rev.setFicha_id(objetoFichaObjeto.optInt("id"));
                rev.setData(Objects.requireNonNull(objetoFichaObjeto.optJSONObject("revisoes")).optString("data"));

                // Fresh buffers for this ficha, so nothing parsed for an earlier ficha leaks into
                // this revision.
                gruposList = new ArrayList<>();
                itensList = new ArrayList<>();
                itensGenericosLista = new ArrayList<>();

                // A copy parsed from the text of revisoes. It has the same keys, so reading grupos
                // from it gives the same data as reading the original.
                JSONObject revisoes =  new JSONObject(objetoFichaObjeto.optJSONObject("revisoes").toString());

                // grupos is a single object for one group or an array for several; any other value
                // adds no group.
                Object grupos = revisoes.opt("grupos");
                if(grupos instanceof JSONObject){
                    JSONObject grupoObjeto = (JSONObject) grupos;

                    Grupos grupo = new Grupos();
                    grupo.setId(grupoObjeto.optInt("id"));
                    grupo.setRevisaoId(objetoFichaObjeto.optJSONObject("revisoes").optInt("id"));
                    grupo.setNome(grupoObjeto.optString("nome"));
                    grupo.setOrdem(grupoObjeto.optInt("ordem"));

                    // Items are read the same way from a copy of the group object: one item comes
                    // as an object, several as an array, and any other value adds nothing.
                    JSONObject itens = new JSONObject(grupoObjeto.toString());

                    Object objetoItens = itens.opt("itens");
                    if(objetoItens instanceof JSONObject){

                        JSONObject itensObjeto = (JSONObject) objetoItens;

                        Itens item = new Itens();
                        // Each item records the id of the group it came from.
                        item.setGrupoId(grupoObjeto.optInt("id"));
                        item.setRespostaPadrao(itensObjeto.optString("respPadrao"));
                        item.setNome(itensObjeto.optString("nome"));
                        item.setId(itensObjeto.optInt("id"));
                        item.setOrdem(itensObjeto.optInt("ordem"));

                        itensList.add(item);

                    }else if(objetoItens instanceof JSONArray){

                        JSONArray itensArray = (JSONArray) objetoItens;

                        for(int j = 0; j < itensArray.length(); j++){

                            Itens item = new Itens();
                            item.setGrupoId(grupoObjeto.optInt("id"));
                            item.setRespostaPadrao(itensArray.optJSONObject(j).optString("respPadrao"));
                            item.setNome(itensArray.optJSONObject(j).optString("nome"));
                            item.setId(itensArray.optJSONObject(j).optInt("id"));
                            item.setOrdem(itensArray.optJSONObject(j).optInt("ordem"));

                            itensList.add(item);
                        }
                    }

                    // The group receives the buffer, and the field gets a new list, so later
                    // groups never touch the list this group now owns.
                    grupo.setItens(itensList);
                    itensList = new ArrayList<Itens>();

                    gruposList.add(grupo);
                }else if(grupos instanceof JSONArray){

                    JSONArray grupoArray = (JSONArray) grupos;

                    // Each array entry becomes a group, appended to gruposList in array order. Its
                    // ordem value is copied as it is; no sorting happens here.
                    for(int x = 0; x < grupoArray.length(); x++){

                        Grupos grupo = new Grupos();
                        grupo.setId(grupoArray.optJSONObject(x).optInt("id"));
                        grupo.setRevisaoId(objetoFichaObjeto.optJSONObject("revisoes").optInt("id"));
                        grupo.setNome(grupoArray.optJSONObject(x).optString("nome"));
                        grupo.setOrdem(grupoArray.optJSONObject(x).optInt("ordem"));


                        Object itens = grupoArray.optJSONObject(x).opt("itens");

                        if(itens instanceof JSONObject){

                            JSONObject itensObjeto = (JSONObject) itens;

                            Itens item = new Itens();
                            item.setId(itensObjeto.optInt("id"));
                            item.setGrupoId(grupoArray.optJSONObject(x).optInt("id"));
                            item.setRespostaPadrao(itensObjeto.optString("respPadrao"));
                            item.setNome(itensObjeto.optString("nome"));
                            item.setOrdem(itensObjeto.optInt("ordem"));
                            itensList.add(item);

                            // In this branch setItens is called inside each itens branch. A group
                            // in the array whose itens is neither an object nor an array therefore
                            // never has setItens called.
                            grupo.setItens(itensList);
                            itensList = new ArrayList<Itens>();

                        }else if(itens instanceof JSONArray){

                            JSONArray itensArray = (JSONArray) itens;

                            for(int j = 0; j < itensArray.length(); j++){

                                Itens item = new Itens();
                                item.setGrupoId(grupoArray.optJSONObject(x).optInt("id"));
                                item.setRespostaPadrao(itensArray.optJSONObject(j).optString("respPadrao"));
                                item.setNome(itensArray.optJSONObject(j).optString("nome"));
                                item.setId(itensArray.optJSONObject(j).optInt("id"));
                                item.setOrdem(itensArray.optJSONObject(j).optInt("ordem"));
                                itensList.add(item);
                            }

                            grupo.setItens(itensList);
                            itensList = new ArrayList<Itens>();
                        }


                        gruposList.add(grupo);
                    }
                }

                // Generic items come from revisoes.itensGen under the same object-or-array rule,
                // and each one records the revision id.
                Object itensGen = new JSONObject(String.valueOf(objetoFichaObjeto.optJSONObject("revisoes"))).opt("itensGen");
                if(itensGen instanceof JSONObject){
                    JSONObject itensGenObjeto = (JSONObject) itensGen;

                    ItensGenericos itensGenericos = new ItensGenericos();
                    itensGenericos.setId(itensGenObjeto.optInt("id"));
                    itensGenericos.setRevisaoId(Objects.requireNonNull(objetoFichaObjeto.optJSONObject("revisoes")).optInt("id"));
                    itensGenericos.setOpcoes(itensGenObjeto.optString("opcoes"));
                    itensGenericos.setReferencia(itensGenObjeto.optString("referencia"));
                    itensGenericos.setNome(itensGenObjeto.optString("nome"));
                    itensGenericos.setOrdem(itensGenObjeto.optInt("ordem"));

                    itensGenericosLista.add(itensGenericos);
                }else if(itensGen instanceof JSONArray){
                    JSONArray itensGenArray = (JSONArray) itensGen;

                    for(int y = 0; y < itensGenArray.length(); y++){
                        ItensGenericos itensGenericos = new ItensGenericos();
                        itensGenericos.setId(itensGenArray.optJSONObject(y).optInt("id"));
                        itensGenericos.setRevisaoId(Objects.requireNonNull(objetoFichaObjeto.optJSONObject("revisoes")).optInt("id"));
                        itensGenericos.setOpcoes(itensGenArray.optJSONObject(y).optString("opcoes"));
                        itensGenericos.setReferencia(itensGenArray.optJSONObject(y).optString("referencia"));
                        itensGenericos.setNome(itensGenArray.optJSONObject(y).optString("nome"));
                        itensGenericos.setOrdem(itensGenArray.optJSONObject(y).optInt("ordem"));

                        itensGenericosLista.add(itensGenericos);
                    }
                }

                // The revision is attached to the ficha only after all groups and generic items
                // are filled, and the ficha is added last. A JSONException thrown midway therefore
                // leaves this ficha out of the result.
                rev.setItensGenericos(itensGenericosLista);
                rev.setGrupos(gruposList);

                f.setRevisoes(rev);



                listaDeFichas.add(f);

            }else if(fichas instanceof JSONArray)/*Resposta com várias fichas*/ {

                // Several fichas: each entry goes through the same steps as the single case above.
                JSONArray fichasArray = (JSONArray) fichas;

                for(int i = 0; i < fichasArray.length(); i++){
                    // An entry without revisoes is skipped with continue, where the single case
                    // returns; the rest of the array is still parsed.
                    if (fichasArray.optJSONObject(i).optJSONObject("revisoes") == null) continue;

                    Fichas f = new Fichas();
                    f.setId(fichasArray.optJSONObject(i).optInt("id"));
                    f.setTitulo(fichasArray.optJSONObject(i).optString("titulo"));
                    f.setDescrição(fichasArray.optJSONObject(i).optString("descricao"));
                    f.setCategoria(fichasArray.optJSONObject(i).optString("categoria"));
                    f.setAtividadeId(fichasArray.optJSONObject(i).optInt("atividade"));
                    f.setEnvioDeFicha(fichasArray.optJSONObject(i).optInt("envioDeFicha"));
                    f.setSequencial(fichasArray.optJSONObject(i).optInt("sequencial"));
                    f.setSituacao(fichasArray.optJSONObject(i).optInt("situacao"));
                    try{
                        f.setCoordenador(fichasArray.getJSONObject(i).getJSONObject("revisoes").getJSONObject("coordenador").getString("nome"));
                    }catch (JSONException exception){
                        f.setCoordenador("Não encontrado");
                    }

                    rev = new Revisoes();
                    rev.setId(Objects.requireNonNull(fichasArray.optJSONObject(i).optJSONObject("revisoes")).optInt("id"));
                    rev.setFicha_id(fichasArray.optJSONObject(i).optInt("id"));
                    rev.setData(Objects.requireNonNull(fichasArray.optJSONObject(i).optJSONObject("revisoes")).optString("data"));

                    // Buffers are renewed for every ficha in the loop, so each Revisoes gets its
                    // own lists.
                    gruposList = new ArrayList<>();
                    itensList = new ArrayList<>();
                    itensGenericosLista = new ArrayList<>();

                    JSONObject revisoes =  new JSONObject(fichasArray.optJSONObject(i).optJSONObject("revisoes").toString());

                    Object grupos = revisoes.opt("grupos");
                    if(grupos instanceof JSONObject){
                        JSONObject grupoObjeto = (JSONObject) grupos;

                        Grupos grupo = new Grupos();
                        grupo.setId(grupoObjeto.optInt("id"));
                        grupo.setRevisaoId(fichasArray.optJSONObject(i).optJSONObject("revisoes").optInt("id"));
                        grupo.setNome(grupoObjeto.optString("nome"));
                        grupo.setOrdem(grupoObjeto.optInt("ordem"));

                        JSONObject itens = new JSONObject(grupoObjeto.toString());

                        Object objetoItens = itens.opt("itens");
                        if(objetoItens instanceof JSONObject){

                            JSONObject itensObjeto = (JSONObject) objetoItens;

                            Itens item = new Itens();
                            item.setGrupoId(grupoObjeto.optInt("id"));
                            item.setRespostaPadrao(itensObjeto.optString("respPadrao"));
                            item.setNome(itensObjeto.optString("nome"));
                            item.setId(itensObjeto.optInt("id"));
                            item.setOrdem(itensObjeto.optInt("ordem"));

                            itensList.add(item);

                        }else if(objetoItens instanceof JSONArray){

                            JSONArray itensArray = (JSONArray) objetoItens;

                            for(int j = 0; j < itensArray.length(); j++){

                                Itens item = new Itens();
                                item.setGrupoId(grupoObjeto.optInt("id"));
                                item.setRespostaPadrao(itensArray.optJSONObject(j).optString("respPadrao"));
                                item.setNome(itensArray.optJSONObject(j).optString("nome"));
                                item.setId(itensArray.optJSONObject(j).optInt("id"));
                                item.setOrdem(itensArray.optJSONObject(j).optInt("ordem"));

                                itensList.add(item);
                            }
                        }

                        grupo.setItens(itensList);
                        itensList = new ArrayList<Itens>();

                        gruposList.add(grupo);
                    }else if(grupos instanceof JSONArray){

                        JSONArray grupoArray = (JSONArray) grupos;

                        for(int x = 0; x < grupoArray.length(); x++){

                            Grupos grupo = new Grupos();
                            grupo.setId(grupoArray.optJSONObject(x).optInt("id"));
                            grupo.setRevisaoId(fichasArray.optJSONObject(i).optJSONObject("revisoes").optInt("id"));
                            grupo.setNome(grupoArray.optJSONObject(x).optString("nome"));
                            grupo.setOrdem(grupoArray.optJSONObject(x).optInt("ordem"));


                            Object itens = grupoArray.optJSONObject(x).opt("itens");

                            if(itens instanceof JSONObject){

                                JSONObject itensObjeto = (JSONObject) itens;

                                Itens item = new Itens();
                                item.setId(itensObjeto.optInt("id"));
                                item.setGrupoId(grupoArray.optJSONObject(x).optInt("id"));
                                item.setRespostaPadrao(itensObjeto.optString("respPadrao"));
                                item.setNome(itensObjeto.optString("nome"));
                                item.setOrdem(itensObjeto.optInt("ordem"));
                                itensList.add(item);

                            }else if(itens instanceof JSONArray){

                                JSONArray itensArray = (JSONArray) itens;

                                for(int j = 0; j < itensArray.length(); j++){

                                    Itens item = new Itens();
                                    item.setId(itensArray.optJSONObject(j).optInt("id"));
                                    item.setGrupoId(grupoArray.optJSONObject(x).optInt("id"));
                                    item.setRespostaPadrao(itensArray.optJSONObject(j).optString("respPadrao"));
                                    item.setNome(itensArray.optJSONObject(j).optString("nome"));
                                    item.setOrdem(itensArray.optJSONObject(j).optInt("ordem"));
                                    itensList.add(item);
                                }
                            }

                            grupo.setItens(itensList);
                            itensList = new ArrayList<Itens>();

                            gruposList.add(grupo);
                        }
                    }

                    // itensGen is read from another copy of the same revisoes object.
                    Object itensGen = new JSONObject(fichasArray.optJSONObject(i).optJSONObject("revisoes").toString()).opt("itensGen");
                    if(itensGen instanceof JSONObject){
                        JSONObject itensGenObjeto = (JSONObject) itensGen;

                        ItensGenericos itensGenericos = new ItensGenericos();
                        itensGenericos.setId(itensGenObjeto.optInt("id"));
                        itensGenericos.setRevisaoId(fichasArray.optJSONObject(i).optJSONObject("revisoes").optInt("id"));
                        itensGenericos.setOpcoes(itensGenObjeto.optString("opcoes"));
                        itensGenericos.setReferencia(itensGenObjeto.optString("referencia"));
                        itensGenericos.setNome(itensGenObjeto.optString("nome"));
                        itensGenericos.setOrdem(itensGenObjeto.optInt("ordem"));

                        itensGenericosLista.add(itensGenericos);
                    }else if(itensGen instanceof JSONArray){
                        JSONArray itensGenArray = (JSONArray) itensGen;

                        for(int y = 0; y < itensGenArray.length(); y++){
                            ItensGenericos itensGenericos = new ItensGenericos();
                            itensGenericos.setId(itensGenArray.optJSONObject(y).optInt("id"));
                            itensGenericos.setRevisaoId(fichasArray.optJSONObject(i).optJSONObject("revisoes").optInt("id"));
                            itensGenericos.setOpcoes(itensGenArray.optJSONObject(y).optString("opcoes"));
                            itensGenericos.setReferencia(itensGenArray.optJSONObject(y).optString("referencia"));
                            itensGenericos.setNome(itensGenArray.optJSONObject(y).optString("nome"));
                            itensGenericos.setOrdem(itensGenArray.optJSONObject(y).optInt("ordem"));

                            itensGenericosLista.add(itensGenericos);
                        }
                    }

                    rev.setItensGenericos(itensGenericosLista);
                    rev.setGrupos(gruposList);

                    f.setRevisoes(rev);



                    // A ficha is added only once it is fully built. A JSONException from a later
                    // entry ends the loop but keeps the fichas already added.
                    listaDeFichas.add(f);

                }
            }
        } catch (JSONException e) {
            // JSON errors are printed and swallowed, and whatever list was built, partial or
            // empty, is returned.
            e.printStackTrace();
        }
        }

        return listaDeFichas;
    }


    /**
     * Sets the bar to the first value passed to publishProgress; the bar is optional here.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if(progressBar != null)
            progressBar.setProgress(values[0]);
    }

    /**
     * Runs on the UI thread after doInBackground. The revision sync starts only when at least one
     * ficha was parsed, but the bar is hidden and the wait toast shown in both cases.
     */
    @Override
    protected void onPostExecute(List<Fichas> fichas) {
        super.onPostExecute(fichas);


        // Built with the field listaDeFichas, which is the same list object as fichas, together
        // with the context and the bar.
        SincronizarDados sincronizarDados = new SincronizarDados(context, listaDeFichas, progressBar);


        try{
            if(!fichas.isEmpty()){
                sincronizarDados.sincRevisoes();
            }

            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(context, "Aguarde um momento, sincronizando arquivos.. ", Toast.LENGTH_LONG).show();

        }catch (Exception e){
            // Any exception from the sync call or the UI steps is printed and reported with an
            // error toast.
            e.printStackTrace();
            Toast.makeText(context, "Erro ao sincronizar Fichas! Verifique sua conexão. ", Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.INVISIBLE);
        }




    }

}
