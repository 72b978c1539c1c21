/*
 * Robolectric tests of the non-conformity (NC) screens: the filter dialog reached from the
 * navigation drawer, the list and its search, a new sheet saved with evidence files, the size and
 * count limits on evidence, and sending on sync. They also open an existing sheet read-only to add
 * the technical opinion. Evidence files are written to the cache directory and returned to the
 * form as ProvedorArquivos content Uris inside a ClipData picker result. Saved rows are checked
 * through the procurar queries, and what the server received through servidor.dados().
 */
package br.com.nortanex.sfomobile.templates.fichaNC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.nortanex.sfomobile.Espera;
import br.com.nortanex.sfomobile.MainActivity;
import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.interfaces.DataServiceNc;
import br.com.nortanex.sfomobile.model.nc.Evidencias;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;
import br.com.nortanex.sfomobile.templates.popUpDialog.nc.FiltroNcDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sgp.ServidorSgp;

/** The NC filter and list, a new sheet, and the technical opinion. */
@RunWith(RobolectricTestRunner.class)
public class NaoConformidadeTest {

    private Context context;
    private MainActivity main;
    private ServidorSgp servidor;

    @Before
    public void sincronizar() throws Exception {
        servidor = ServidorSgp.iniciar();
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProvedorArquivos.class, ProvedorArquivos.AUTORIDADE);
        main = Espera.sincronizar(context);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView lista() {
        return Espera.lista(main, R.id.recyclerFichasNc);
    }

    /**
     * Opens the NC section from the drawer and idles. It then rebuilds the options menu and idles
     * again before Filtrar is chosen. The branch option is disabled until a client is chosen.
     * After branch, project and activity are chosen, the positive button is still off until a
     * contractor is picked. The dialog is returned open, so the caller presses Filtrar or Criar.
     */
    private AlertDialog filtrar() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.ficha_nc, 0);
        idle();
        main.invalidateOptionsMenu();
        idle();
        Espera.menu(main, "Filtrar");
        AlertDialog dialog = (AlertDialog) ((FiltroNcDialog) main.getSupportFragmentManager().findFragmentByTag("Exemplo")).getDialog();
        assertFalse(dialog.findViewById(R.id.optFilias).isEnabled());
        dialog.findViewById(R.id.optClientes).performClick();
        Espera.escolher("Construtora Alfa");
        dialog.findViewById(R.id.optFilias).performClick();
        Espera.escolher("Alfa Centro");
        dialog.findViewById(R.id.optionProjeto).performClick();
        Espera.escolher("Residencial Aurora");
        dialog.findViewById(R.id.optionAtividade).performClick();
        Espera.escolher("Alvenaria");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.findViewById(R.id.optionEmpreiteiras).performClick();
        Espera.escolher("Empreiteira Forte");
        return dialog;
    }

    /**
     * A .png name gets a real 8 by 8 image and ignores tamanho. Any other name gets tamanho zero
     * bytes, so the size limits are tested by byte count alone.
     */
    private File arquivo(String nome, int tamanho) throws Exception {
        File arquivo = new File(context.getCacheDir(), nome);
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            if (nome.endsWith(".png")) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
            } else {
                saida.write(new byte[tamanho]);
            }
        }
        return arquivo;
    }

    /**
     * Only the file name follows the authority.
     */
    private static Uri uri(File arquivo) {
        return Uri.parse("content://" + ProvedorArquivos.AUTORIDADE + "/" + arquivo.getName());
    }

    /**
     * All files are returned in one ClipData, the first as its initial item, so at least one file
     * must be given or arquivos[0] throws.
     */
    private void anexar(FichaVerificacaoNaoConformidade form, File... arquivos) {
        form.findViewById(R.id.anexarEvidenciasId).performClick();
        Intent seletor = shadowOf(form).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("evidencias", uri(arquivos[0]));
        for (int i = 1; i < arquivos.length; i++) {
            clip.addItem(new ClipData.Item(uri(arquivos[i])));
        }
        Intent resultado = new Intent();
        resultado.setClipData(clip);
        shadowOf(form).receiveResult(seletor, Activity.RESULT_OK, resultado);
    }

    /**
     * Starts a new sheet with menucall 0 and the contractor, branch, project and activity ids as
     * String extras.
     */
    private FichaVerificacaoNaoConformidade nova() {
        Intent intent = new Intent(context, FichaVerificacaoNaoConformidade.class).putExtra("menucall", 0)
                .putExtra("atividadeId", "40").putExtra("empreiteiraId", "50").putExtra("filialId", "20").putExtra("projetoId", "30");
        FichaVerificacaoNaoConformidade form = Robolectric.buildActivity(FichaVerificacaoNaoConformidade.class, intent).setup().get();
        return form;
    }

    /**
     * Position 2 of the characteristic spinner is stored as characteristic 2. Idling lets its
     * posted selection callback run before the text fields are filled.
     */
    private void preencher(FichaVerificacaoNaoConformidade form, int acao, String descricao) {
        ((RadioButton) form.findViewById(acao)).performClick();
        ((Spinner) form.findViewById(R.id.spinnerCaracteristicaFichaNc)).setSelection(2);
        idle();
        ((EditText) form.findViewById(R.id.descricaoNaoConformidade)).setText(descricao);
        ((EditText) form.findViewById(R.id.descricaoReferencias)).setText("NBR 6118");
    }

    /**
     * Finds only sheets marked for sending (sincronismo 1) with exactly this description.
     */
    private List<FichaVerificacaoNaoConformidadeModel> enviar(String descricao) {
        return FichaVerificacaoNaoConformidadeModel.procurar(context, null, "sincronismo= 1 AND descricao_nao_conformidade= ?", new String[]{descricao}, null);
    }

    @Test
    public void filterFillsTheNcListSearchNarrowsItAndCriarOpensANewSheet() throws Exception {
        AlertDialog dialog = filtrar();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, lista().getAdapter().getItemCount());
        View linha = lista().getChildAt(0);
        assertEquals("900", Espera.texto(linha, R.id.txtIdNc));
        assertEquals("Produto", Espera.texto(linha, R.id.textCaractNome));
        assertEquals("Corretiva", Espera.texto(linha, R.id.txtTipoAcao));
        assertEquals("Alfa Centro", Espera.texto(main.getWindow().getDecorView(), R.id.contFil));
        assertEquals("Empreiteira Forte", Espera.texto(main.getWindow().getDecorView(), R.id.contEmpNc));

        SearchView busca = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView();
        // "90" gives no rows while "900" gives one, so the search does not match by prefix of the
        // id.
        busca.setQuery("90", false);
        Espera.ate(() -> lista().getAdapter().getItemCount() == 0);
        busca.setQuery("900", false);
        Espera.ate(() -> lista().getAdapter().getItemCount() == 1);

        // Criar, the negative button, starts a new sheet with menucall 0, contractor "50", branch
        // "20" and the project name. The default 2 in getIntExtra makes a missing menucall fail.
        dialog = filtrar();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent criar = shadowOf(main).getNextStartedActivity();
        assertEquals(FichaVerificacaoNaoConformidade.class.getName(), criar.getComponent().getClassName());
        assertEquals(0, criar.getIntExtra("menucall", 2));
        assertEquals("50", criar.getStringExtra("empreiteiraId"));
        assertEquals("20", criar.getStringExtra("filialId"));
        assertEquals("Residencial Aurora", criar.getStringExtra("Projeto"));

        // Switching to another client disables the project option and both buttons again.
        dialog.findViewById(R.id.optClientes).performClick();
        Espera.escolher("Incorporadora Beta");
        assertFalse(dialog.findViewById(R.id.optionProjeto).isEnabled());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
    }

    @Test
    public void newSheetIsStoredWithItsEvidencesForSending() throws Exception {
        FichaVerificacaoNaoConformidade form = nova();
        // Finalizar on an empty sheet stores nothing for sending.
        form.findViewById(R.id.fnalizar_nc).performClick();
        assertTrue(FichaVerificacaoNaoConformidadeModel.procurar(context, null, "sincronismo= 1", null, null).isEmpty());

        preencher(form, R.id.acaoCorretiva, "Reboco solto");
        anexar(form, arquivo("foto.png", 0), arquivo("laudo.pdf", 1000));
        LinearLayout contagem = form.findViewById(R.id.containerCountItems);
        // A PNG and a 1000-byte PDF give a count of 2 out of a maximum of 3.
        assertEquals("Foram selecionados : 2 itens. Máximo permitido: 3", ((TextView) contagem.getChildAt(0)).getText().toString());
        form.findViewById(R.id.tirarFotoNC).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result with no data leaves the count at 2, and two evidence rows are stored.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("Foram selecionados : 2 itens. Máximo permitido: 3", ((TextView) contagem.getChildAt(0)).getText().toString());
        form.findViewById(R.id.fnalizar_nc).performClick();

        assertTrue(form.isFinishing());
        FichaVerificacaoNaoConformidadeModel salva = enviar("Reboco solto").get(0);
        // Corrective action is stored as tipoAcao 0; the preventive one is stored as 1 in the
        // limits test.
        assertEquals(0, salva.getTipoAcao());
        assertEquals(2, salva.getCaracteristicaNaoConfimidade());
        assertEquals(1, salva.getUsuarioId());
        assertEquals(50, salva.getEmpreiteiraId());
        // Evidence rows point to the sheet through its numeroRegistro, not through its row id.
        assertEquals(2, Evidencias.procurar(context, null, "resposta_id= ?", new String[]{String.valueOf(salva.getNumeroRegistro())}, null).size());
    }

    @Test
    public void syncSendsAFourMegabyteFormEvidenceAndDropsARefusedFormat() throws Exception {
        FichaVerificacaoNaoConformidade form = nova();
        preencher(form, R.id.acaoCorretiva, "Laudo grande");
        // A PDF of 3,000,000 bytes is under the 4MB limit; the .txt file is a format the sync
        // refuses.
        anexar(form, arquivo("laudo.pdf", 3000000), arquivo("nota.txt", 10));
        form.findViewById(R.id.fnalizar_nc).performClick();

        main.findViewById(R.id.btnSincronizar).performClick();
        // The wait ends when the server holds exactly one evidence and no evidence row is left
        // locally, the refused one included.
        Espera.ate(() -> servidor.dados().getAsJsonArray("evidenciasRecebidas").size() == 1
                && Evidencias.procurar(context, null, null, null, null).isEmpty());
        JsonObject recebida = servidor.dados().getAsJsonArray("evidenciasRecebidas").get(0).getAsJsonObject();
        assertEquals("application/pdf", recebida.get("type").getAsString());
        // The evidencias array has one element per byte, so the PDF arrives as 3,000,000 entries.
        assertEquals(3000000, recebida.getAsJsonArray("evidencias").size());
        assertTrue(ShadowToast.showedToast("Arquivo com formato inválido foi identificado, por favor realize o envio via e-mail"));
    }

    @Test
    public void evidenceLimitsAreKept() throws Exception {
        FichaVerificacaoNaoConformidade form = nova();
        preencher(form, R.id.acaoPreventiva, "Arquivo grande");
        // 4,000,001 bytes is over the limit, so a toast is shown and only the PNG is stored as
        // evidence.
        anexar(form, arquivo("grande.pdf", 4000001), arquivo("foto.png", 0));
        assertEquals("ERRO: Foram identificados arquivos com tamanho superior a 4MB, por favor remova-os", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.fnalizar_nc).performClick();
        FichaVerificacaoNaoConformidadeModel salva = enviar("Arquivo grande").get(0);
        assertEquals(1, salva.getTipoAcao());
        assertEquals(1, Evidencias.procurar(context, null, "resposta_id= ?", new String[]{String.valueOf(salva.getNumeroRegistro())}, null).size());

        form = nova();
        preencher(form, R.id.acaoCorretiva, "Quatro arquivos");
        // With four files, Finalizar only shows the limit toast, keeps the sheet open and stores
        // nothing for sending.
        anexar(form, arquivo("a.pdf", 10), arquivo("b.pdf", 10), arquivo("c.pdf", 10), arquivo("d.pdf", 10));
        form.findViewById(R.id.fnalizar_nc).performClick();
        assertEquals("O máximo de aquivos a serem anexados é 3 !", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(enviar("Quatro arquivos").isEmpty());
    }

    @Test
    public void openingASheetShowsItReadOnlyAndSavesTheTechnicalOpinion() throws Exception {
        filtrar().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Espera.tocar(lista(), lista().getChildAt(0));
        Intent abrir = shadowOf(main).getNextStartedActivity();
        // Tapping a row starts the sheet with menucall 1 and the web id "900" as a String.
        assertEquals(1, abrir.getIntExtra("menucall", 2));
        assertEquals("900", abrir.getStringExtra("idWebDaFicha"));

        FichaVerificacaoNaoConformidade form = Robolectric.buildActivity(FichaVerificacaoNaoConformidade.class, abrir).setup().get();
        // An existing sheet shows its stored action, characteristic, description and references
        // disabled, and its listed correction as a button in textBoxContainer.
        RadioButton corretiva = form.findViewById(R.id.acaoCorretiva);
        assertTrue(corretiva.isChecked());
        assertFalse(corretiva.isEnabled());
        Spinner caracteristica = form.findViewById(R.id.spinnerCaracteristicaFichaNc);
        assertEquals(2, caracteristica.getSelectedItemPosition());
        assertFalse(caracteristica.isEnabled());
        EditText descricao = form.findViewById(R.id.descricaoNaoConformidade);
        assertEquals("Fissura na parede do bloco A", descricao.getText().toString());
        assertFalse(descricao.isEnabled());
        assertFalse(form.findViewById(R.id.descricaoReferencias).isEnabled());
        assertTrue(Espera.botao(form.findViewById(R.id.textBoxContainer), "Parede refeita e rebocada") != null);

        // The opinion field has no layout id and is found by the numeric view id 150. It is the
        // one field left enabled.
        EditText parecer = form.findViewById(150);
        assertTrue(parecer.isEnabled());
        parecer.setText("Correcao aprovada");
        form.findViewById(R.id.fnalizar_nc).performClick();

        assertTrue(form.isFinishing());
        // The sheet is found by its web id. Saving the opinion marks it with sincronismo 1 for
        // sending.
        FichaVerificacaoNaoConformidadeModel salva = FichaVerificacaoNaoConformidadeModel.procurarPorIdWeb(context, null, "id_web= ?", new String[]{"900"}, null);
        assertEquals("Correcao aprovada", salva.getParecerTecnico());
        assertEquals(1, salva.getSincronismo());

        // After the sync the local row for web id 900 is removed, and the server holds exactly one
        // sheet with webId 900, carrying the opinion.
        main.findViewById(R.id.btnSincronizar).performClick();
        Espera.ate(() -> FichaVerificacaoNaoConformidadeModel.procurar(context, null, "id_web= 900", null, null).isEmpty());
        List<JsonObject> fichas = new ArrayList<>();
        servidor.dados().getAsJsonArray("fichasNc").forEach(f -> fichas.add(f.getAsJsonObject()));
        fichas.removeIf(f -> f.get("webId").getAsLong() != 900);
        assertEquals(1, fichas.size());
        assertEquals("Correcao aprovada", fichas.get(0).get("parecerTecnico").getAsString());
        // Querying the server directly shows no unevaluated sheets left for project 30 once the
        // opinion is sent.
        DataServiceNc sgp = new Retrofit.Builder().baseUrl(servidor.endereco() + "ws/v1/solicitacoesnc/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(DataServiceNc.class);
        assertTrue(sgp.buscarFichasNaoAvaliadas(List.of(30L)).execute().body().isEmpty());
    }
}
