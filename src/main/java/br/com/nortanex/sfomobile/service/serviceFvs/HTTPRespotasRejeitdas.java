/*
 * Downloads rejected form answers from the ws/v1/RespostasReprovadas endpoint on a background
 * thread and writes each one into local storage through the RespostasFicha, ItensRespostas and
 * ItensGenericosRespostas models, together with its item answers and generic item answers. The
 * whole response is read into text and parsed. Its "respostas" entry is then handled either as one
 * ficha or as a list of fichas, and both branches run the same field mapping. For each ficha, one
 * lookup by id_ficha_rejeitada decides whether the ficha and all of its children go through criar
 * or through the salvar-style methods. The ficha is stored first because the value its save
 * returns is kept in idDaResposta and copied into every child as respostaId; a JSON error only
 * gets printed and stops the run where it happens.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.content.Context;
import android.os.AsyncTask;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericosRespostas;
import br.com.nortanex.sfomobile.model.fvs.ItensRespostas;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask that takes no parameters and produces a Void result. All the work happens in
 * doInBackground, off the main thread, and nothing calls publishProgress, so the only lasting
 * effect of a run is the records it stores.
 */
public class HTTPRespotasRejeitdas extends AsyncTask<Void, Integer, Void> {

    /**
     * Passed to every lookup and every save call. It is held for as long as the task object lives.
     */
    private Context context;
    /**
     * Holds the value returned by the current ficha's criar or salvarFichaRejeitada. Each ficha
     * overwrites it, so a ficha's children must be saved after that ficha and before the next one
     * is processed.
     */
    private long idDaResposta;
    /**
     * User id taken from the constructor and written unchanged into every ficha as usuarioId.
     */
    private  long usuarioLogado;


    /**
     * Only stores its arguments. No network or storage work happens until the task is executed.
     */
    public HTTPRespotasRejeitdas(Context context,long usuarioId) {
        this.context = context;
        this.usuarioLogado = usuarioId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Collects the response body. If the request fails before any token is read, it stays
        // empty.
        StringBuilder respostaJSON = new StringBuilder();

        try {
            // The path is joined by plain concatenation, so the base in Variables.ipDestino must
            // include the scheme and host and end with its own trailing slash.
            URL url = new URL(Variables.ipDestino + "ws/v1/RespostasReprovadas");

            url.openConnection();
            // Scanner's default delimiter is whitespace, so the body arrives as a series of
            // whitespace-free tokens.
            Scanner scanner = new Scanner(url.openStream());

            while (scanner.hasNext()) {
                // Each token gets one trailing space. Line breaks and runs of spaces, including
                // any inside JSON string values, therefore become single spaces. The JSON still
                // parses because whitespace between JSON tokens is interchangeable.
                respostaJSON.append(scanner.next() + " ");
            }
        } catch (MalformedURLException e) {
            // A bad URL is only printed, and the method carries on to the parsing step with the
            // empty builder.
            e.printStackTrace();
        } catch (IOException e) {
            // A network or read failure is also only printed. Whatever text was read before the
            // failure is still parsed below.
            e.printStackTrace();
        }

        // The builder is never null at this point, so parsing always runs. An empty body makes the
        // JSONObject constructor throw JSONException, which the handler at the bottom prints, and
        // nothing gets stored.
        if (Optional.ofNullable(respostaJSON).isPresent()) {
            try {
                // A body that is not a JSON object, such as a top-level array or a truncated
                // download, also ends up in the JSONException handler.
                JSONObject resposta = new JSONObject(respostaJSON.toString());
                // "respostas" may come as a single object or as an array of objects
                Object jsonResposta = resposta.opt("respostas");

                    // Single-ficha case. If "respostas" is missing or holds any other type, it
                    // matches neither branch and the task ends without storing anything.
                    if (jsonResposta instanceof JSONObject) {
                            JSONObject jsonObjectRespostaFicha =  (JSONObject) jsonResposta;
                            // optInt returns 0 when "id" is absent, so every such ficha is looked
                            // up under id 0.
                            Integer idDaRejeitadas = jsonObjectRespostaFicha.optInt("id");
                             // The lookup filters on id_ficha_rejeitada using the server id. A
                             // null result sends the ficha and every one of its children through
                             // criar. Any other value sends the ficha through salvarFichaRejeitada
                             // and the children through salvar. This single Integer drives every
                             // one of those choices further down.
                             Integer salvarRespotaFicha =RespostasFicha.verificaRespostaPresente(context,null,"id_ficha_rejeitada= ?",new String[] {String.valueOf(idDaRejeitadas)},null);

                            // A fresh model object is built, and all setters run before the save
                            // call. A JSONException thrown by a setter below therefore leaves this
                            // ficha unsaved.
                            RespostasFicha respostasFicha = new RespostasFicha();
                            respostasFicha.setDescrição(jsonObjectRespostaFicha.optString("descricaoFicha"));
                            // The suffix is appended without a space. A title "Vistoria 3" becomes
                            // "Vistoria 3- R", and a missing title yields just "- R".
                            respostasFicha.setTituloDaResposta(jsonObjectRespostaFicha.optString("tituloDaRespota") + "- R");
                            // This second call overrides the value set two lines above. When
                            // descricaoFicha is missing, the stored description is "Ficha
                            // rejeitada".
                            respostasFicha.setDescrição(jsonObjectRespostaFicha.optString("descricaoFicha", "Ficha rejeitada"));
                            respostasFicha.setAtividadeId(jsonObjectRespostaFicha.optInt("atividadeId"));
                            respostasFicha.setObservacoes(jsonObjectRespostaFicha.optString("observacao"));
                            // localizacao arrives as a number or a numeric string. A missing or
                            // empty value is stored as 0.
                            respostasFicha.setLocalizacao((float) jsonObjectRespostaFicha.optDouble("localizacao", 0));
                            // Sincronismo is set to 0 for every incoming ficha, on both the criar
                            // path and the salvarFichaRejeitada path.
                            respostasFicha.setSincronismo(0);
                            respostasFicha.setJustificativaRejeicao(jsonObjectRespostaFicha.optString("justificativa"));
                            respostasFicha.setModeloFichaId(jsonObjectRespostaFicha.optInt("ficha"));
                            respostasFicha.setRevisaoId(jsonObjectRespostaFicha.optInt("revisao"));
                            // Unlike the opt calls, getJSONObject throws JSONException when
                            // "categoria" is absent or is not an object. Control then jumps to the
                            // outer handler before this ficha is saved.
                            respostasFicha.setCategoriaDescricao(jsonObjectRespostaFicha.getJSONObject("categoria").optString("novaCategoria"));
                            respostasFicha.setCategoriaId(jsonObjectRespostaFicha.getJSONObject("categoria").optInt("id"));
                            respostasFicha.setIdDaFichaRejeitada(jsonObjectRespostaFicha.optInt("id"));
                            respostasFicha.setUsuarioId(usuarioLogado);
                              // The save must run before the item loops. idDaResposta, filled in
                              // here, is what every child record receives as respostaId.
                              if(salvarRespotaFicha == null){
                                        idDaResposta =  respostasFicha.criar(context);
                               }else {
                                        // The server id of the ficha is passed to this call, and
                                        // its return value replaces idDaResposta in the same way
                                        // criar's does.
                                        idDaResposta = respostasFicha.salvarFichaRejeitada(context,jsonObjectRespostaFicha.optInt("id"));
                              }

                            // Like "respostas", "respItens" may be an array of item answers or a
                            // single item answer. Any other type, or a missing key, means no items
                            // are stored.
                            Object getRespostasItens = jsonObjectRespostaFicha.opt("respItens");
                            if(getRespostasItens instanceof  JSONArray){
                                            JSONArray jsonArrayRespostadeItens = (JSONArray) getRespostasItens;

                                            // Every element is read through optJSONObject and
                                            // dereferenced directly, so each element of the array
                                            // must be a JSON object.
                                            for (int j = 0; j < jsonArrayRespostadeItens.length(); j++) {
                                                ItensRespostas itensRespostas = new ItensRespostas();
                                                // optString returns "" rather than null when
                                                // "conteudo" or "corrigido" is missing.
                                                String pegarItem =  jsonArrayRespostadeItens.optJSONObject(j).optString("conteudo");
                                                String itemCorrigido =  jsonArrayRespostadeItens.optJSONObject(j).optString("corrigido");

                                                // An empty conteudo skips every setter. The object
                                                // is still passed to criar or salvar below with none
                                                // of its fields set, respostaId included.
                                                if (!pegarItem.isEmpty() && pegarItem != null) {
                                                    // "S" and "N" match in any case and become "Sim" and
                                                    // "Não". "NA" and "NV" match case-sensitively. Any
                                                    // other code leaves respostaItem unset. Every
                                                    // outcome except "N" stores the literal text "null"
                                                    // as itemCorrigido.
                                                    if (pegarItem.equalsIgnoreCase("S")) {
                                                        itensRespostas.setRespostaItem("Sim");
                                                        itensRespostas.setItemCorrigido("null");
                                                    } else if (pegarItem.equalsIgnoreCase("N")) {
                                                        itensRespostas.setRespostaItem("Não");
                                                        // For a "Não" answer, corrigido is kept only when it
                                                        // reads "Sim" or "Não" in any case. Any other value,
                                                        // including a missing one, becomes the text "null".
                                                        if(itemCorrigido.equalsIgnoreCase("Sim")){
                                                            itensRespostas.setItemCorrigido("Sim");
                                                        }else if (itemCorrigido.equalsIgnoreCase("Não")){
                                                            itensRespostas.setItemCorrigido("Não");
                                                        }else {
                                                            itensRespostas.setItemCorrigido("null");
                                                        }
                                                        // The nested item id is appended to a fixed prefix:
                                                        // item id 42 gives "naoChk42". If the "item" object
                                                        // is missing, getJSONObject throws JSONException and
                                                        // the whole run ends.
                                                        itensRespostas.setBotaoNaoRespostasId("naoChk" + String.valueOf(jsonArrayRespostadeItens.optJSONObject(j).getJSONObject("item").optInt("id")));
                                                        // The non-conformity text is set only on the "N"
                                                        // path. Other answers keep whatever the model's
                                                        // default is.
                                                        itensRespostas.setRespostaItemNaoConforme(jsonArrayRespostadeItens.optJSONObject(j).optString("respostaDoItemNaoConforme"));
                                                    } else {
                                                        // Lower-case "na" or "nv" matches neither test, so
                                                        // respostaItem stays unset while itemCorrigido is
                                                        // still set to "null".
                                                        if (pegarItem.equals("NA")) {
                                                            itensRespostas.setRespostaItem("Não Aplicável");

                                                        } else if (pegarItem.equals("NV")) {
                                                            itensRespostas.setRespostaItem("Não Verificado");

                                                        }
                                                        itensRespostas.setItemCorrigido("null");
                                                    }
                                                    // nome and itemId come from the nested "item"
                                                    // object. The rejected-item id and grupoId are read
                                                    // from the answer object itself.
                                                    itensRespostas.setNome(jsonArrayRespostadeItens.optJSONObject(j).getJSONObject("item").optString("nome"));
                                                    itensRespostas.setIdDosItensRejeitados(jsonArrayRespostadeItens.optJSONObject(j).optInt("id"));
                                                    itensRespostas.setItemId(jsonArrayRespostadeItens.optJSONObject(j).getJSONObject("item").optInt("id"));
                                                    itensRespostas.setGrupoId(jsonArrayRespostadeItens.optJSONObject(j).optLong("grupoId"));
                                                    // Links this item to the ficha that was saved just
                                                    // above.
                                                    itensRespostas.setRespostaId(idDaResposta);
                                                }

                                                // Uses the same criar-or-salvar choice as the ficha.
                                                // The choice comes from the ficha's lookup, and no
                                                // separate lookup is made for the item.
                                                if (salvarRespotaFicha == null) {
                                                    itensRespostas.criar(context);
                                                }else{
                                                    itensRespostas.salvar(context);
                                                }

                                            }
                            }else if (getRespostasItens instanceof  JSONObject){
                                        // Single item answer. The mapping from the loop above is
                                        // applied once.
                                        ItensRespostas itensRespostas = new ItensRespostas();
                                        JSONObject pegarJsonArray = (JSONObject) getRespostasItens;
                                        String pegarItem =  pegarJsonArray.optString("conteudo");
                                        String itemCorrigido =  pegarJsonArray.optString("corrigido");

                                        // Again, an empty conteudo skips the setters, but the
                                        // object is still saved below.
                                        if (!pegarItem.isEmpty() && pegarItem != null) {
                                            if (pegarItem.equalsIgnoreCase("S")) {
                                                itensRespostas.setRespostaItem("Sim");
                                                itensRespostas.setItemCorrigido("null");
                                            } else if (pegarItem.equalsIgnoreCase("N")) {
                                                itensRespostas.setRespostaItem("Não");
                                                if(itemCorrigido.equalsIgnoreCase("Sim")){
                                                    itensRespostas.setItemCorrigido("Sim");
                                                }else if (itemCorrigido.equalsIgnoreCase("Não")){
                                                    itensRespostas.setItemCorrigido("Não");
                                                }else {
                                                    itensRespostas.setItemCorrigido("null");
                                                }
                                                // As in the array case, a missing nested "item"
                                                // raises JSONException here and ends the run.
                                                itensRespostas.setBotaoNaoRespostasId("naoChk" + String.valueOf(pegarJsonArray.getJSONObject("item").optInt("id")));
                                                itensRespostas.setRespostaItemNaoConforme(pegarJsonArray.optString("respostaDoItemNaoConforme"));
                                            } else {
                                                if (pegarItem.equals("NA")) {
                                                    itensRespostas.setRespostaItem("Não Aplicável");

                                                } else if (pegarItem.equals("NV")) {
                                                    itensRespostas.setRespostaItem("Não Verificado");

                                                }
                                                itensRespostas.setItemCorrigido("null");
                                            }
                                            itensRespostas.setNome(pegarJsonArray.getJSONObject("item").optString("nome"));
                                            itensRespostas.setIdDosItensRejeitados(pegarJsonArray.optInt("id"));
                                            itensRespostas.setItemId(pegarJsonArray.getJSONObject("item").optInt("id"));
                                            itensRespostas.setGrupoId(pegarJsonArray.optLong("grupoId"));
                                            itensRespostas.setRespostaId(idDaResposta);
                                        }

                                        // Follows the same ficha-level choice as the array case.
                                        if (salvarRespotaFicha == null) {
                                            itensRespostas.criar(context);
                                        }else{
                                            itensRespostas.salvar(context);
                                        }

                            }
                           // "respItensGen" holds generic item answers. It may be an array, a
                           // single object, or absent, in which case nothing is stored.
                           Object verificaRespostaItenPersonalizado = jsonObjectRespostaFicha.opt("respItensGen");
                            if (verificaRespostaItenPersonalizado instanceof JSONArray){
                                    JSONArray jsonArrayRespostasPersonalizado = (JSONArray) verificaRespostaItenPersonalizado;

                                // Unlike respItens, this loop has no check on conteudo, so every
                                // element is saved. A missing "itemGenerico" object throws
                                // JSONException.
                                for (int z = 0; z < jsonArrayRespostasPersonalizado.length(); z++) {
                                    ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();

                                    // conteudo is stored as the raw string. No code mapping like
                                    // the S/N/NA/NV one above is applied.
                                    itensGenericosRespostas.setConteudoResposta(jsonArrayRespostasPersonalizado.optJSONObject(z).optString("conteudo"));
                                    itensGenericosRespostas.setIdItensGenRejeitados(jsonArrayRespostasPersonalizado.optJSONObject(z).optInt("id"));
                                    itensGenericosRespostas.setReferencia(jsonArrayRespostasPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optString("referencia"));
                                    itensGenericosRespostas.setOpcoesRespostasItensOrigin(jsonArrayRespostasPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optString("opcoes"));
                                    // tipo is read from the answer object. referencia, opcoes,
                                    // ordem, nome and the generic item id are read from the nested
                                    // itemGenerico.
                                    itensGenericosRespostas.setTipo(jsonArrayRespostasPersonalizado.optJSONObject(z).optInt("tipo"));
                                    itensGenericosRespostas.setOrdem(jsonArrayRespostasPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optInt("ordem"));
                                    itensGenericosRespostas.setNome(jsonArrayRespostasPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optString("nome"));
                                    // Points the generic answer at the ficha saved earlier in this
                                    // branch.
                                    itensGenericosRespostas.setRespostaId(idDaResposta);
                                    itensGenericosRespostas.setIdDoItemGenerico(jsonArrayRespostasPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optInt("id"));

                                    // Uses the same criar-or-salvar choice, driven by the ficha's
                                    // lookup.
                                    if (salvarRespotaFicha == null){
                                        itensGenericosRespostas.criar(context);
                                    }else {
                                        itensGenericosRespostas.salvar(context);
                                    }

                                }
                             } else if (verificaRespostaItenPersonalizado instanceof JSONObject){
                                        // Single generic answer. The loop's field mapping is
                                        // applied once.
                                        JSONObject jsonObjectRespostasPersonalizado = (JSONObject) verificaRespostaItenPersonalizado;
                                        ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();

                                itensGenericosRespostas.setConteudoResposta(jsonObjectRespostasPersonalizado.optString("conteudo"));
                                itensGenericosRespostas.setIdItensGenRejeitados(jsonObjectRespostasPersonalizado.optInt("id"));
                                itensGenericosRespostas.setReferencia(jsonObjectRespostasPersonalizado.getJSONObject("itemGenerico").optString("referencia"));
                                itensGenericosRespostas.setOpcoesRespostasItensOrigin(jsonObjectRespostasPersonalizado.getJSONObject("itemGenerico").optString("opcoes"));
                                itensGenericosRespostas.setTipo(jsonObjectRespostasPersonalizado.optInt("tipo"));
                                itensGenericosRespostas.setOrdem(jsonObjectRespostasPersonalizado.getJSONObject("itemGenerico").optInt("ordem"));
                                itensGenericosRespostas.setNome(jsonObjectRespostasPersonalizado.getJSONObject("itemGenerico").optString("nome"));
                                itensGenericosRespostas.setRespostaId(idDaResposta);
                                itensGenericosRespostas.setIdDoItemGenerico(jsonObjectRespostasPersonalizado.getJSONObject("itemGenerico").optInt("id"));

                                if (salvarRespotaFicha == null){
                                    itensGenericosRespostas.criar(context);
                                }else {
                                    itensGenericosRespostas.salvar(context);
                                }
                             }

                            respostasFicha.setIdDaFichaRejeitada(jsonObjectRespostaFicha.optInt("id"));
                }else  if (jsonResposta instanceof JSONArray){
                    // List case. Each element is mapped exactly as in the single-ficha branch, and
                    // the elements are handled in order. A JSONException on one element leaves the
                    // earlier fichas stored and skips all the later ones.
                    JSONArray jsonArrayResposta =  (JSONArray) jsonResposta;

                    // Each iteration does its own lookup, so one response may mix fichas that take
                    // the criar path with fichas that take the salvar path.
                    for (int i = 0; i < jsonArrayResposta.length(); i++) {
                        // Every field read goes through optJSONObject(i), so each element of
                        // "respostas" must be a JSON object.
                        Integer idDaRejeitadas = jsonArrayResposta.optJSONObject(i).optInt("id");
                        // This result belongs to the current iteration only and controls the saves
                        // of this ficha's children.
                        Integer salvarRespotaFicha =RespostasFicha.verificaRespostaPresente(context,null,"id_ficha_rejeitada= ?",new String[] {String.valueOf(idDaRejeitadas)},null);

                        RespostasFicha respostasFicha = new RespostasFicha();
                        respostasFicha.setDescrição(jsonArrayResposta.optJSONObject(i).optString("descricaoFicha"));
                        // Adds the same "- R" suffix as the single-ficha branch, with no space
                        // before it.
                        respostasFicha.setTituloDaResposta(jsonArrayResposta.optJSONObject(i).optString("tituloDaRespota") + "- R");
                        // As above, this later call overrides the previous one and falls back to
                        // "Ficha rejeitada".
                        respostasFicha.setDescrição(jsonArrayResposta.optJSONObject(i).optString("descricaoFicha", "Ficha rejeitada"));
                        respostasFicha.setAtividadeId(jsonArrayResposta.optJSONObject(i).optInt("atividadeId"));
                        respostasFicha.setObservacoes(jsonArrayResposta.optJSONObject(i).optString("observacao"));
                        // Same as the single-object branch: a missing or empty localizacao is 0.
                        respostasFicha.setLocalizacao((float) jsonArrayResposta.optJSONObject(i).optDouble("localizacao", 0));
                        respostasFicha.setSincronismo(0);
                        respostasFicha.setJustificativaRejeicao(jsonArrayResposta.optJSONObject(i).optString("justificativa"));
                        respostasFicha.setModeloFichaId(jsonArrayResposta.optJSONObject(i).optInt("ficha"));
                        respostasFicha.setRevisaoId(jsonArrayResposta.optJSONObject(i).optInt("revisao"));
                        // A ficha without "categoria" stops the run here, before its own save, and
                        // no later ficha is processed.
                        respostasFicha.setCategoriaDescricao(jsonArrayResposta.optJSONObject(i).getJSONObject("categoria").optString("novaCategoria"));
                        respostasFicha.setCategoriaId(jsonArrayResposta.optJSONObject(i).getJSONObject("categoria").optInt("id"));
                        respostasFicha.setIdDaFichaRejeitada(jsonArrayResposta.optJSONObject(i).optInt("id"));
                        respostasFicha.setUsuarioId(usuarioLogado);
                        // idDaResposta is overwritten for each ficha, so the children saved below
                        // point to the current element's stored ficha.
                        if(salvarRespotaFicha == null){
                            idDaResposta =  respostasFicha.criar(context);
                        }else {
                            idDaResposta = respostasFicha.salvarFichaRejeitada(context,jsonArrayResposta.optJSONObject(i).optInt("id"));
                        }

                        // Items of this ficha may be an array, a single object, or absent, as in
                        // the single-ficha branch.
                        Object verificaRespostaJsonOBJ = jsonArrayResposta.optJSONObject(i).opt("respItens");

                        if (verificaRespostaJsonOBJ instanceof JSONArray){
                           JSONArray jsonArrayRespostasDeItens = (JSONArray) verificaRespostaJsonOBJ;
                            for (int j = 0; j < jsonArrayRespostasDeItens.length(); j++) {
                                ItensRespostas itensRespostas = new ItensRespostas();
                                String pegarItem =  jsonArrayRespostasDeItens.optJSONObject(j).optString("conteudo");
                                String itemCorrigido =  jsonArrayRespostasDeItens.optJSONObject(j).optString("corrigido");

                                // An empty conteudo skips the setters, but the item is still saved
                                // below.
                                if (!pegarItem.isEmpty() && pegarItem != null) {
                                    if (pegarItem.equalsIgnoreCase("S")) {
                                        itensRespostas.setRespostaItem("Sim");
                                        itensRespostas.setItemCorrigido("null");
                                    } else if (pegarItem.equalsIgnoreCase("N")) {
                                        itensRespostas.setRespostaItem("Não");
                                        // Only "Sim" or "Não" in corrigido is kept for a "Não"
                                        // answer; anything else becomes "null".
                                        if(itemCorrigido.equalsIgnoreCase("Sim")){
                                            itensRespostas.setItemCorrigido("Sim");
                                        }else if (itemCorrigido.equalsIgnoreCase("Não")){
                                            itensRespostas.setItemCorrigido("Não");
                                        }else {
                                            itensRespostas.setItemCorrigido("null");
                                        }
                                        // The button id is "naoChk" followed by the nested item
                                        // id.
                                        itensRespostas.setBotaoNaoRespostasId("naoChk" + String.valueOf(jsonArrayRespostasDeItens.optJSONObject(j).getJSONObject("item").optInt("id")));
                                        itensRespostas.setRespostaItemNaoConforme(jsonArrayRespostasDeItens.optJSONObject(j).optString("respostaDoItemNaoConforme"));
                                    } else {
                                        if (pegarItem.equals("NA")) {
                                            itensRespostas.setRespostaItem("Não Aplicável");

                                        } else if (pegarItem.equals("NV")) {
                                            itensRespostas.setRespostaItem("Não Verificado");

                                        }
                                        itensRespostas.setItemCorrigido("null");
                                    }
                                    itensRespostas.setNome(jsonArrayRespostasDeItens.optJSONObject(j).getJSONObject("item").optString("nome"));
                                    itensRespostas.setIdDosItensRejeitados(jsonArrayRespostasDeItens.optJSONObject(j).optInt("id"));
                                    itensRespostas.setItemId(jsonArrayRespostasDeItens.optJSONObject(j).getJSONObject("item").optInt("id"));
                                    // optLong returns 0 when grupoId is absent.
                                    itensRespostas.setGrupoId(jsonArrayRespostasDeItens.optJSONObject(j).optLong("grupoId"));
                                    itensRespostas.setRespostaId(idDaResposta);
                                }

                                // Driven by this iteration's lookup result.
                                if (salvarRespotaFicha == null) {
                                    itensRespostas.criar(context);
                                }else{
                                    itensRespostas.salvar(context);
                                }

                            }

                        }else if (verificaRespostaJsonOBJ instanceof JSONObject){
                                    // Single item answer inside a list element, mapped as in the
                                    // loop above.
                                    ItensRespostas itensRespostas = new ItensRespostas();
                                   JSONObject pegarJsonArray = (JSONObject) verificaRespostaJsonOBJ;
                                    String pegarItem =  pegarJsonArray.optString("conteudo");
                                    String itemCorrigido =  pegarJsonArray.optString("corrigido");

                                    if (!pegarItem.isEmpty() && pegarItem != null) {
                                        if (pegarItem.equalsIgnoreCase("S")) {
                                            itensRespostas.setRespostaItem("Sim");
                                            itensRespostas.setItemCorrigido("null");
                                        } else if (pegarItem.equalsIgnoreCase("N")) {
                                            itensRespostas.setRespostaItem("Não");
                                            if(itemCorrigido.equalsIgnoreCase("Sim")){
                                                itensRespostas.setItemCorrigido("Sim");
                                            }else if (itemCorrigido.equalsIgnoreCase("Não")){
                                                itensRespostas.setItemCorrigido("Não");
                                            }else {
                                                itensRespostas.setItemCorrigido("null");
                                            }
                                            // A missing nested "item" throws JSONException here,
                                            // which stops this ficha and all later ones.
                                            itensRespostas.setBotaoNaoRespostasId("naoChk" + String.valueOf(pegarJsonArray.getJSONObject("item").optInt("id")));
                                            itensRespostas.setRespostaItemNaoConforme(pegarJsonArray.optString("respostaDoItemNaoConforme"));
                                        } else {
                                            if (pegarItem.equals("NA")) {
                                                itensRespostas.setRespostaItem("Não Aplicável");

                                            } else if (pegarItem.equals("NV")) {
                                                itensRespostas.setRespostaItem("Não Verificado");

                                            }
                                            itensRespostas.setItemCorrigido("null");
                                        }
                                        itensRespostas.setNome(pegarJsonArray.getJSONObject("item").optString("nome"));
                                        itensRespostas.setIdDosItensRejeitados(pegarJsonArray.optInt("id"));
                                        itensRespostas.setItemId(pegarJsonArray.getJSONObject("item").optInt("id"));
                                        itensRespostas.setGrupoId(pegarJsonArray.optLong("grupoId"));
                                        itensRespostas.setRespostaId(idDaResposta);
                                    }

                                    // Saved even when conteudo was empty, as in the array case.
                                    if (salvarRespotaFicha == null) {
                                        itensRespostas.criar(context);
                                    }else{
                                        itensRespostas.salvar(context);
                                    }

                                }
                          // Generic answers belonging to this list element.
                          Object verificaRespostaItemPersonalizadoJsonArray =  jsonArrayResposta.optJSONObject(i).opt("respItensGen");

                             if (verificaRespostaItemPersonalizadoJsonArray instanceof JSONArray){
                                 JSONArray jsonArrayRespostaItemPersonalizado =  (JSONArray) verificaRespostaItemPersonalizadoJsonArray;

                                 // No filtering is applied. Each element is saved with the
                                 // idDaResposta of the current ficha.
                                 for (int z = 0; z < jsonArrayRespostaItemPersonalizado.length(); z++) {
                                     ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();

                                     itensGenericosRespostas.setConteudoResposta(jsonArrayRespostaItemPersonalizado.optJSONObject(z).optString("conteudo"));
                                     itensGenericosRespostas.setIdItensGenRejeitados(jsonArrayRespostaItemPersonalizado.optJSONObject(z).optInt("id"));
                                     itensGenericosRespostas.setReferencia(jsonArrayRespostaItemPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optString("referencia"));
                                     itensGenericosRespostas.setOpcoesRespostasItensOrigin(jsonArrayRespostaItemPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optString("opcoes"));
                                     // tipo comes from the answer itself, not from itemGenerico.
                                     itensGenericosRespostas.setTipo(jsonArrayRespostaItemPersonalizado.optJSONObject(z).optInt("tipo"));
                                     itensGenericosRespostas.setOrdem(jsonArrayRespostaItemPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optInt("ordem"));
                                     itensGenericosRespostas.setNome(jsonArrayRespostaItemPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optString("nome"));
                                     itensGenericosRespostas.setRespostaId(idDaResposta);
                                     itensGenericosRespostas.setIdDoItemGenerico(jsonArrayRespostaItemPersonalizado.optJSONObject(z).getJSONObject("itemGenerico").optInt("id"));

                                     // Uses the same ficha-level choice between criar and salvar.
                                     if (salvarRespotaFicha == null){
                                         itensGenericosRespostas.criar(context);
                                     }else {
                                         itensGenericosRespostas.salvar(context);
                                     }
                                 }
                             }else if (verificaRespostaItemPersonalizadoJsonArray instanceof JSONObject){
                                          // Single generic answer inside a list element.
                                          ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();
                                            JSONObject jsonArrayRespostaItemPersonalizado =  (JSONObject) verificaRespostaItemPersonalizadoJsonArray;

                                            itensGenericosRespostas.setConteudoResposta(jsonArrayRespostaItemPersonalizado.optString("conteudo"));
                                            itensGenericosRespostas.setIdItensGenRejeitados(jsonArrayRespostaItemPersonalizado.optInt("id"));
                                            itensGenericosRespostas.setReferencia(jsonArrayRespostaItemPersonalizado.getJSONObject("itemGenerico").optString("referencia"));
                                            itensGenericosRespostas.setOpcoesRespostasItensOrigin(jsonArrayRespostaItemPersonalizado.getJSONObject("itemGenerico").optString("opcoes"));
                                            itensGenericosRespostas.setTipo(jsonArrayRespostaItemPersonalizado.optInt("tipo"));
                                            itensGenericosRespostas.setOrdem(jsonArrayRespostaItemPersonalizado.getJSONObject("itemGenerico").optInt("ordem"));
                                            itensGenericosRespostas.setNome(jsonArrayRespostaItemPersonalizado.getJSONObject("itemGenerico").optString("nome"));
                                            itensGenericosRespostas.setRespostaId(idDaResposta);
                                            // A missing "itemGenerico" would already have thrown
                                            // on the first getJSONObject call above.
                                            itensGenericosRespostas.setIdDoItemGenerico(jsonArrayRespostaItemPersonalizado.getJSONObject("itemGenerico").optInt("id"));

                                            if (salvarRespotaFicha == null){
                                                itensGenericosRespostas.criar(context);
                                            }else {
                                                itensGenericosRespostas.salvar(context);
                                            }

                             }

                        respostasFicha.setIdDaFichaRejeitada(jsonArrayResposta.optJSONObject(i).optInt("id"));
                    }
                }

            } catch (JSONException e) {
                // Only JSONException is caught here. It is printed, the task returns, and
                // everything saved before the error stays stored.
                e.printStackTrace();

            }
        }
        // The result type is Void, so completion carries no data for the caller.
        return null;
    }
}
