/*
 * Robolectric tests of the FVS list on the main screen after the server is started and
 * Espera.sincronizar returns the MainActivity. A test either picks client, project and activity in
 * the filter dialog or types into the toolbar search box, and then reads the rows of
 * recyclerFichas. A row's status icon, and the dialog that opens when the row is tapped, depend on
 * answers the test stores locally before filtering.
 */
package br.com.nortanex.sfomobile.templates.fichaFvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.nortanex.sfomobile.Espera;
import br.com.nortanex.sfomobile.MainActivity;
import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;
import br.com.nortanex.sfomobile.templates.popUpDialog.fvs.FiltroFvsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sgp.ServidorSgp;

/** The FVS filter, the search box and the list rows, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ListaFvsTest {

    private Context context;
    private MainActivity main;

    @Before
    public void sincronizar() throws Exception {
        ServidorSgp.iniciar();
        context = RuntimeEnvironment.getApplication();
        main = Espera.sincronizar(context);
    }

    private RecyclerView lista() {
        return Espera.lista(main, R.id.recyclerFichas);
    }

    /**
     * The dialog fragment is found by the tag "Exemplo". Filtrar and the project option start
     * disabled, and Filtrar is enabled only once client, project and activity are all chosen. The
     * looper is idled afterwards so the rows exist before they are read.
     */
    private void filtrar(String cliente, String projeto, String atividade) {
        Espera.menu(main, "Filtrar");
        FiltroFvsDialog filtro = (FiltroFvsDialog) main.getSupportFragmentManager().findFragmentByTag("Exemplo");
        AlertDialog dialog = (AlertDialog) filtro.getDialog();
        Button filtrar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(filtrar.isEnabled());
        assertFalse(dialog.findViewById(R.id.optionProjeto).isEnabled());
        dialog.findViewById(R.id.optClientes).performClick();
        Espera.escolher(cliente);
        dialog.findViewById(R.id.optionProjeto).performClick();
        Espera.escolher(projeto);
        dialog.findViewById(R.id.optionAtividade).performClick();
        Espera.escolher(atividade);
        assertTrue(filtrar.isEnabled());
        filtrar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterFillsTheListAndTheLegends() {
        filtrar("Construtora Alfa", "Residencial Aurora", "Alvenaria");

        RecyclerView lista = lista();
        // One checklist matches the three choices, and the chosen names also appear in the legends
        // contCli, contProj and contAtiv.
        assertEquals(1, lista.getAdapter().getItemCount());
        View linha = lista.getChildAt(0);
        assertEquals("60", Espera.texto(linha, R.id.idFicha));
        assertEquals("Ficha de Alvenaria", Espera.texto(linha, R.id.txtTitulo));
        assertEquals("Joao Coordenador", Espera.texto(linha, R.id.txtAvaliador));
        assertEquals("Liberada", Espera.texto(linha, R.id.txtSituacao));
        assertEquals("Construtora Alfa", Espera.texto(main.getWindow().getDecorView(), R.id.contCli));
        assertEquals("Residencial Aurora", Espera.texto(main.getWindow().getDecorView(), R.id.contProj));
        assertEquals("Alvenaria", Espera.texto(main.getWindow().getDecorView(), R.id.contAtiv));
    }

    /**
     * A draft with no rejection is stored for model 61 before filtering. The row still shows the
     * check icon, since only rejected answers are expected to change it.
     */
    @Test
    public void statusIconShowsOnlyRejectedAnswers() {
        RespostasFicha rascunho = new RespostasFicha();
        rascunho.setModeloFichaId(61);
        rascunho.setUsuarioId(1);
        rascunho.criar(context);
        filtrar("Construtora Alfa", "Residencial Aurora", "Concretagem");
        assertEquals(R.drawable.ic_check_circle_black_24dp, icone(lista().getChildAt(0)));
    }

    /**
     * Compares by the resource id the drawable was created from, as recorded by Robolectric's
     * shadow, because drawables themselves can't be compared for equality.
     */
    private static int icone(View linha) {
        ImageView imagem = linha.findViewById(R.id.imgStatus);
        return shadowOf(imagem.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchNarrowsTheListAndClearingBringsAllBack() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView busca = (SearchView) toolbar.getMenu().getItem(0).getActionView();
        // "concret" matches a title, and "ana coord" matches 2 rows. An empty query brings all 3
        // back. Each state is awaited with Espera.ate instead of being read at once.
        busca.setQuery("concret", false);
        Espera.ate(() -> lista().getAdapter() != null && lista().getAdapter().getItemCount() == 1);
        assertEquals("Ficha de Concretagem", Espera.texto(lista().getChildAt(0), R.id.txtTitulo));
        assertEquals("Bloqueada", Espera.texto(lista().getChildAt(0), R.id.txtSituacao));
        busca.setQuery("ana coord", false);
        Espera.ate(() -> lista().getAdapter().getItemCount() == 2);
        busca.setQuery("", false);
        Espera.ate(() -> lista().getAdapter().getItemCount() == 3);
    }

    /**
     * A draft (Bloco C) and an answer already marked sent (Bloco D) are stored for model 60 and
     * user 1. The row shows the error icon for the rejected answer present after setup, and
     * tapping it lists only unsent answers.
     */
    @Test
    public void rowTapListsMyUnsentAnswersAndNovoOpensTheForm() {
        RespostasFicha rascunho = new RespostasFicha();
        rascunho.setModeloFichaId(60);
        rascunho.setUsuarioId(1);
        rascunho.setTituloDaResposta("Bloco C");
        long idRascunho = rascunho.criar(context);
        RespostasFicha enviada = new RespostasFicha();
        enviada.setModeloFichaId(60);
        enviada.setUsuarioId(1);
        enviada.setSincronismo(1);
        enviada.setTituloDaResposta("Bloco D");
        enviada.criar(context);
        filtrar("Construtora Alfa", "Residencial Aurora", "Alvenaria");

        assertEquals(R.drawable.ic_error_black_24dp, icone(lista().getChildAt(0)));
        Espera.tocar(lista(), lista().getChildAt(0));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Meus preenchimentos:", Espera.texto(dialog.getWindow().getDecorView(), R.id.spinerTitle));
        ListView respostas = dialog.findViewById(R.id.list);
        // Two entries in the form "id - title": the rejected answer first, then Bloco C. Bloco D
        // is left out because its sincronismo is 1.
        assertEquals(2, respostas.getAdapter().getCount());
        assertEquals(idRascunho + " - Bloco C", respostas.getAdapter().getItem(1));
        assertTrue(String.valueOf(respostas.getAdapter().getItem(0)).endsWith(" - Alvenaria bloco A- R"));
        assertEquals("Fechar", Espera.texto(dialog.getWindow().getDecorView(), R.id.close));

        // Novo starts FichaVerficacaoActivity with the row's model id "60" as a String extra.
        dialog.findViewById(R.id.novo).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(FichaVerficacaoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("60", form.getStringExtra("idDaFicha"));

        // Choosing Bloco C starts the edit screen with the draft's id and the model id, both as
        // strings.
        Espera.escolher("Bloco C");
        Intent editar = shadowOf(main).getNextStartedActivity();
        assertEquals(EditRespostaFichaVerficacao.class.getName(), editar.getComponent().getClassName());
        assertEquals(String.valueOf(idRascunho), editar.getStringExtra("idDasRespostas"));
        assertEquals("60", editar.getStringExtra("stringModeloIdDaFicha"));
    }
}
