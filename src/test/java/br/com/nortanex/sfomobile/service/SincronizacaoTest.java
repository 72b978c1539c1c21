/*
 * Tests the sync flow against ServidorSgp. Before each test the server is started and a session
 * for user 1 is stored. Tests seed local rows through the model classes, start sync from the
 * button or from single services, and then compare local tables with servidor.dados(), which keeps
 * what the server received. Work that finishes in background tasks is awaited with Espera.ate,
 * which idles the main looper and polls until its condition holds.
 */
package br.com.nortanex.sfomobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;

import br.com.nortanex.sfomobile.Espera;
import br.com.nortanex.sfomobile.MainActivity;
import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.Atividades;
import br.com.nortanex.sfomobile.model.fvs.Clientes;
import br.com.nortanex.sfomobile.model.fvs.Empreiteira;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.fvs.Filiais;
import br.com.nortanex.sfomobile.model.fvs.Fotos;
import br.com.nortanex.sfomobile.model.fvs.Grupos;
import br.com.nortanex.sfomobile.model.fvs.Itens;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericos;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericosRespostas;
import br.com.nortanex.sfomobile.model.fvs.ItensRespostas;
import br.com.nortanex.sfomobile.model.fvs.Projetos;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;
import br.com.nortanex.sfomobile.model.fvs.Revisoes;
import br.com.nortanex.sfomobile.model.nc.Evidencias;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPAtividadesService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPClienteService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPEmpreiteiraService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPProjetoService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPRespostaService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPRespotasRejeitdas;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import sgp.ServidorSgp;

/** The sync button against the SGP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoTest {

    private Context context;
    private ServidorSgp servidor;

    @Before
    public void entrar() throws Exception {
        servidor = ServidorSgp.iniciar();
        context = RuntimeEnvironment.getApplication();
        Espera.entrar(context);
    }

    /**
     * Size of one named JSON array in what the server has received, for example
     * respostasRecebidas.
     */
    private int recebidos(String lista) {
        return servidor.dados().getAsJsonArray(lista).size();
    }

    @Test
    public void syncButtonSendsStoredWorkAndBringsTheServerData() throws Exception {
        RespostasFicha resposta = new RespostasFicha();
        resposta.setTituloDaResposta("Bloco B");
        resposta.setModeloFichaId(60);
        resposta.setUsuarioId(1);
        // sincronismo 1 marks a row as still to be sent. The assertions below expect no row left
        // at 1 after sync.
        resposta.setSincronismo(1);
        long idResposta = resposta.criar(context);
        ItensRespostas item = new ItensRespostas();
        item.setRespostaId(idResposta);
        item.setItemId(90);
        item.setRespostaItem("Sim");
        item.criar(context);
        ItensGenericosRespostas itemGen = new ItensGenericosRespostas();
        itemGen.setRespostaId(idResposta);
        itemGen.setConteudoResposta("Terreo");
        itemGen.criar(context);
        Fotos foto = new Fotos();
        foto.setRespostaId(idResposta);
        foto.setFotos(new byte[]{1, 2, 3});
        foto.criar(context);

        FichaVerificacaoNaoConformidadeModel nc = new FichaVerificacaoNaoConformidadeModel();
        nc.setProjetoId(30);
        nc.setAtividadeId(40);
        nc.setEmpreiteiraId(50);
        nc.setUsuarioId(1);
        nc.setSincronismo(1);
        nc.setDescricaoOcorrencia("Reboco solto");
        // criar answers the new row id, which ties the evidence to this non-conformity.
        long numero = nc.criar(context);
        Evidencias evidencia = new Evidencias();
        evidencia.setRespostaId(numero);
        evidencia.setType("image/jpeg");
        evidencia.setEvidencias(new byte[]{4, 5, 6});
        evidencia.criar(context);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View barra = main.findViewById(R.id.progressBar);
        main.findViewById(R.id.btnSincronizar).performClick();
        // The bar shows as soon as the click returns, before any background work runs.
        assertEquals(View.VISIBLE, barra.getVisibility());

        // The parts finish in separate tasks, so one combined condition waits for the last of
        // them. Espera.sincronizar, with no local non-conformity, waits for one row at sincronismo
        // 0, so two here means this local one was sent and marked as well.
        Espera.ate(() -> FichaVerificacaoNaoConformidadeModel.procurar(context, null, "sincronismo= 0", null, null).size() == 2
                && ItensGenericos.procurar(context, null, null, null, null).size() == 4
                && recebidos("evidenciasRecebidas") == 1 && recebidos("fotosRecebidas") == 1
                && Filiais.procurar(context, null, null, null, null).size() == 2
                && RespostasFicha.procurar(context, null, "id_ficha_rejeitada= ?", new String[]{"500"}, null).size() == 1);

        assertEquals(View.INVISIBLE, barra.getVisibility());
        // Clientes.procurar takes no column list, unlike the other models.
        assertEquals(2, Clientes.procurar(context, "usuario_id= ?", new String[]{"1"}, null).size());
        assertEquals(2, Projetos.procurar(context, null, null, null, null).size());
        assertEquals(3, Atividades.procurar(context, null, null, null, null).size());
        assertEquals(3, Empreiteira.procurar(context, null, null, null, null).size());
        assertEquals(3, Fichas.procurar(context, null, null, null, null).size());
        assertEquals(3, Revisoes.procurar(context, null, null, null, null).size());
        assertEquals(4, Grupos.procurar(context, null, null, null, null).size());
        assertEquals(6, Itens.procurar(context, null, null, null, null).size());

        JsonObject recebida = servidor.dados().getAsJsonArray("respostasRecebidas").get(0).getAsJsonObject();
        assertEquals("Bloco B", recebida.get("tituloDaResposta").getAsString());
        long idServidor = recebida.get("id").getAsLong();
        // Each item must carry the id the server gave its answer, which requires the answer to be
        // sent before its items.
        assertEquals(idServidor, servidor.dados().getAsJsonArray("itensRecebidos").get(0).getAsJsonObject().get("idDoItempersistido").getAsLong());
        assertEquals(1, recebidos("itensGenRecebidos"));
        // Everything that was sent is removed or no longer pending locally, including photos and
        // evidence files.
        assertTrue(RespostasFicha.procurar(context, null, "sincronismo= 1", null, null).isEmpty());
        assertTrue(ItensRespostas.procurar(context, null, "resposta_id= ?", new String[]{String.valueOf(idResposta)}, null).isEmpty());
        assertTrue(Fotos.procurar(context, null, null, null, null).isEmpty());
        assertTrue(Evidencias.procurar(context, null, null, null, null).isEmpty());
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        RespostasFicha resposta = new RespostasFicha();
        resposta.setSincronismo(1);
        resposta.criar(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSincronizar).performClick();
        // Ten seconds of main-looper time lets any delayed task run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));

        assertEquals("Impossivel sincronizar, rede indisponivel", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RespostasFicha.procurar(context, null, "sincronismo= 1", null, null).size());
        assertTrue(Clientes.procurar(context, null, null, null).isEmpty());
        assertEquals(0, recebidos("respostasRecebidas"));
    }

    @Test
    public void clientsComeAsOneObjectOrAnArrayTaggedWithTheTechnician() throws Exception {
        List<Clientes> unico = new HTTPClienteService(3, context, null).execute().get();
        assertEquals(1, unico.size());
        assertEquals(3, unico.get(0).getUsuarioId());
        List<Clientes> varios = new HTTPClienteService(1, context, null).execute().get();
        assertEquals(2, varios.size());
        assertEquals(1, varios.get(1).getUsuarioId());
    }

    @Test
    public void listsTheServerLeavesOutComeBackEmpty() throws Exception {
        // Ids for which the server sends no list must produce empty lists, not null.
        assertTrue(new HTTPClienteService(4, context, null).execute().get().isEmpty());
        assertTrue(new HTTPProjetoService(4, List.of(99L), context, null).execute().get().isEmpty());
        assertTrue(new HTTPAtividadesService(List.of(99L), context, null, 1).execute().get().isEmpty());
        assertTrue(new HTTPEmpreiteiraService(List.of(99L), context, new ProgressBar(context)).execute().get().isEmpty());
    }

    @Test
    public void unsentAnswersOutliveAnAppUpdate() {
        SQLiteDatabase antigo = context.openOrCreateDatabase("db.sfo", Context.MODE_PRIVATE, null);
        antigo.execSQL("CREATE TABLE Respostas_Ficha (id INTEGER PRIMARY KEY AUTOINCREMENT, titulo_da_resposta text, sincronismo int)");
        antigo.execSQL("INSERT INTO Respostas_Ficha (id, titulo_da_resposta, sincronismo) VALUES (7, 'Bloco C', 1)");
        antigo.setVersion(2);
        antigo.close();

        RespostasFicha guardada = RespostasFicha.procurarRespostaUnica(context, null, "id= 7", null, null);
        assertEquals("Bloco C", guardada.getTituloDaResposta());
        assertEquals(1, guardada.getSincronismo());
        assertEquals(8, new RespostasFicha().criar(context));
    }

    @Test
    public void rowsTheServerDroppedAreDeleted() throws Exception {
        Clientes antigo = new Clientes();
        antigo.setId(99);
        antigo.setUsuarioId(1);
        antigo.criar(context);
        new SincronizarDados(context).sincClientes(new ProgressBar(context));
        Espera.ate(() -> Clientes.procurar(context, "id= ?", new String[]{"99"}, null).isEmpty()
                && Clientes.procurar(context, null, null, null).size() == 2
                && FichaVerificacaoNaoConformidadeModel.procurar(context, null, "sincronismo= 0", null, null).size() == 1);
    }

    @Test
    public void aRefusedItemIsKeptAndResentOnTheNextSync() throws Exception {
        RespostasFicha resposta = new RespostasFicha();
        resposta.setSincronismo(1);
        long idResposta = resposta.criar(context);
        ItensRespostas recusado = new ItensRespostas();
        recusado.setRespostaId(idResposta);
        recusado.setItemId(12345);
        recusado.criar(context);
        ItensRespostas pendente = new ItensRespostas();
        pendente.setRespostaId(77);
        pendente.setItemId(91);
        pendente.setIdDoItemPersistidoCasoFalhe(77);
        pendente.criar(context);

        new HTTPRespostaService(context, 1).recuperarEEnviarRespostasFichas();
        Espera.ate(() -> ItensRespostas.procurar(context, null, "item_id= ?", new String[]{"12345"}, null)
                .stream().anyMatch(i -> i.getIdDoItemPersistidoCasoFalhe() != 0)
                && ItensRespostas.procurar(context, null, "item_id= ?", new String[]{"91"}, null).isEmpty());
        // Only the resent item reaches the server.
        assertEquals(1, recebidos("itensRecebidos"));
        assertTrue(RespostasFicha.procurar(context, null, "sincronismo= 1", null, null).isEmpty());
        assertTrue(ShadowToast.showedToast("Erro ao sincronizar Respostas dos itens! Verifique sua conex\u00e3o."));
    }

    @Test
    public void rejectedAnswersAreMappedToTheFormAnswers() throws Exception {
        new HTTPRespotasRejeitdas(context, 1).execute().get();

        RespostasFicha rejeitada = RespostasFicha.procurarRespostaUnica(context, null, "id_ficha_rejeitada= ?", new String[]{"500"}, null);
        assertEquals(60, rejeitada.getModeloFichaId());
        assertEquals(0, rejeitada.getSincronismo());
        assertEquals(1, rejeitada.getUsuarioId());
        assertEquals("Alvenaria bloco A- R", rejeitada.getTituloDaResposta());
        assertEquals("Alvenaria de vedacao", rejeitada.getDescrição());
        ItensRespostas nao = item(rejeitada, 90);
        assertEquals("Não", nao.getRespostaItem());
        assertEquals("Não", nao.getItemCorrigido());
        assertEquals("naoChk90", nao.getBotaoNaoRespostasId());
        assertEquals("Parede fora de prumo", nao.getRespostaItemNaoConforme());
        assertEquals("Sim", item(rejeitada, 91).getRespostaItem());
        // Item 91's corrected value is the four-letter string null, not a null reference.
        assertEquals("null", item(rejeitada, 91).getItemCorrigido());
        assertEquals("Não Aplicável", item(rejeitada, 92).getRespostaItem());
        assertEquals("Não Verificado", item(rejeitada, 95).getRespostaItem());
        assertEquals(2, ItensGenericosRespostas.procurar(context, null, "resposta_id= ?", new String[]{String.valueOf(rejeitada.getId())}, null).size());

        // A second run must not add a second copy of form 500.
        new HTTPRespotasRejeitdas(context, 1).execute().get();
        assertEquals(1, RespostasFicha.procurar(context, null, "id_ficha_rejeitada= ?", new String[]{"500"}, null).size());
    }

    /**
     * get(0) throws when the answer has no row for that item, which fails the test.
     */
    private ItensRespostas item(RespostasFicha resposta, long itemId) {
        return ItensRespostas.procurar(context, null, "resposta_id= ? AND item_id= ?",
                new String[]{String.valueOf(resposta.getId()), String.valueOf(itemId)}, null).get(0);
    }
}
