/*
 * Robolectric tests that drive the FVS checklist screens against a ServidorSgp started in the
 * @Before step. A new form for checklist model "60" is filled, checked and saved, either for
 * sending with sincronismo 1 or as a draft with sincronismo 0. A saved answer titled "Alvenaria
 * bloco A- R" is reopened in the edit screen, where it shows filled, is changed and is then sent
 * on sync. Widgets are found by the string tags the form builds for each item, and the results are
 * checked in the local tables through the procurar queries. The last test calls
 * Validator.validateNotNull directly on bare widgets.
 */
package br.com.nortanex.sfomobile.templates.fichaFvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.nortanex.sfomobile.Espera;
import br.com.nortanex.sfomobile.MainActivity;
import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.Fotos;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericosRespostas;
import br.com.nortanex.sfomobile.model.fvs.ItensRespostas;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPRespotasRejeitdas;
import br.com.nortanex.sfomobile.util.EditTextAux;
import br.com.nortanex.sfomobile.util.MySpinner;
import br.com.nortanex.sfomobile.util.Validator;

import com.google.gson.JsonArray;
import com.synnapps.carouselview.CarouselView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sgp.ServidorSgp;

/** Filling a checklist from "novo" and editing a saved answer. */
@RunWith(RobolectricTestRunner.class)
public class FormularioFvsTest {

    private Context context;
    /**
     * Read after a sync through dados() to see what the server received.
     */
    private ServidorSgp servidor;
    /**
     * Set only by novo, so it holds the controller of the last new form, and a test can drive that
     * form's lifecycle with it.
     */
    private ActivityController<FichaVerficacaoActivity> controle;

    /**
     * Runs before each test. Every test relies on data present after this step, such as the
     * rejected answer looked up by its title, and none of them create it.
     */
    @Before
    public void sincronizar() throws Exception {
        servidor = ServidorSgp.iniciar();
        context = RuntimeEnvironment.getApplication();
        Espera.sincronizar(context);
    }

    private FichaVerficacaoActivity novo() {
        // The checklist model id goes as a String extra, so "60" here must match the String
        // queries used later.
        Intent intent = new Intent(context, FichaVerficacaoActivity.class).putExtra("idDaFicha", "60");
        // setup() runs create, start and resume, so the form is built and visible before the
        // helpers search it.
        controle = Robolectric.buildActivity(FichaVerficacaoActivity.class, intent).setup();
        return controle.get();
    }

    /**
     * Searches only inside linear_Layout_Container. It returns null when no view there carries the
     * tag, and the tests use that to check that a correction group is gone.
     */
    private static <T extends View> T tag(Activity activity, String tag) {
        return activity.findViewById(R.id.linear_Layout_Container).findViewWithTag(tag);
    }

    /**
     * Clicks every button in the item's group whose label equals resposta exactly. Item 90 gives
     * the tag "radioGroupTag90". If no label matches, nothing is clicked; if the group is missing,
     * getChildCount throws NullPointerException.
     */
    private static void responder(Activity activity, long item, String resposta) {
        RadioGroup grupo = tag(activity, "radioGroupTag" + item);
        for (int i = 0; i < grupo.getChildCount(); i++) {
            RadioButton botao = (RadioButton) grupo.getChildAt(i);
            if (botao.getText().toString().equals(resposta)) {
                botao.performClick();
            }
        }
    }

    /**
     * The correction group is tagged with the view id of the item's "Não" button, not with the
     * item id, so the "naoChk" button is looked up first. The result is null while the item is not
     * answered "Não".
     */
    private static RadioGroup corrigido(Activity activity, long item) {
        RadioButton nao = tag(activity, "naoChk" + item);
        return tag(activity, "radioGroupItemCorridoTag" + nao.getId());
    }

    /**
     * Uses the same lookup chain as corrigido: item id, then the "Não" button, then its view id in
     * the tag of the free-text complement.
     */
    private static AutoCompleteTextView complemento(Activity activity, long item) {
        RadioButton nao = tag(activity, "naoChk" + item);
        return tag(activity, "textFieldItemCorridoTag" + nao.getId());
    }

    /**
     * Writes an 8 by 8 PNG into the cache directory and returns a file Uri for it, to use as the
     * gallery result. Each call overwrites the same foto.png.
     */
    private Uri foto() throws Exception {
        File arquivo = new File(context.getCacheDir(), "foto.png");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        return Uri.fromFile(arquivo);
    }

    /**
     * Exact title match. respostas("") checks that nothing was saved with an empty title.
     */
    private List<RespostasFicha> respostas(String titulo) {
        return RespostasFicha.procurar(context, null, "titulo_da_resposta= ?", new String[]{titulo}, null);
    }

    /**
     * The form shows its header and generic fields, and the correction group appears for "Não" and
     * goes for "Sim". Finalizar refuses an empty title. Once everything is filled and two photos
     * are returned, Finalizar stores every row.
     */
    @Test
    public void fillingAChecklistSavesItForSending() throws Exception {
        FichaVerficacaoActivity form = novo();
        assertEquals("Ficha de Alvenaria", Espera.texto(form.getWindow().getDecorView(), R.id.txtTituloFicha));
        assertEquals("Liberada", Espera.texto(form.getWindow().getDecorView(), R.id.txtSituacaoFicha));
        MySpinner opcoes = tag(form, "itensGenTag100");
        // Generic item 100 is a spinner with 3 entries; choosing position 1 later stores "1o
        // andar".
        assertEquals(3, opcoes.getAdapter().getCount());
        // Generic item 101 is a text field, filled later with "Eixo 3".
        assertTrue(tag(form, "itensGenTag101") instanceof EditTextAux);

        responder(form, 90, "Não");
        assertNotNull(corrigido(form, 90));
        assertEquals("Refazer o prumo", complemento(form, 90).getAdapter().getItem(0));
        // A pause and resume between the two answers checks that the form still reacts to a
        // changed answer afterwards.
        controle.pause().resume();
        responder(form, 90, "Sim");
        assertNull(corrigido(form, 90));

        // Without a title, Finalizar saves nothing, puts an error on the title field and keeps the
        // activity open.
        form.findViewById(R.id.Finalizar).performClick();
        assertTrue(respostas("").isEmpty());
        assertNotNull(((EditText) tag(form, "textTituloPreechimentTag")).getError());
        assertFalse(form.isFinishing());

        ((EditText) tag(form, "textTituloPreechimentTag")).setText("Bloco E");
        ((EditText) tag(form, "itensGenTag101")).setText("Eixo 3");
        opcoes.setSelection(1);
        responder(form, 90, "Não");
        ((RadioButton) corrigido(form, 90).getChildAt(1)).performClick();
        complemento(form, 90).setText("Prumo refeito amanha");
        responder(form, 91, "Sim");
        responder(form, 92, "Não Aplicável");
        responder(form, 95, "Não Verificado");

        // The permission is granted before the click because the test expects the picker intent to
        // be started right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View anexar = Espera.botao(form.findViewById(R.id.linear_Layout_Container), "Anexar Fotos");
        anexar.performClick();
        Intent galeria = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        // Returning the PNG as the gallery result adds one page to the carousel tagged "fotos".
        shadowOf(form).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(foto()));
        CarouselView carrossel = tag(form, "fotos");
        assertEquals(1, ((ViewGroup) carrossel.getChildAt(0)).getChildCount());

        form.findViewById(R.id.tirarFoto).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries an EXTRA_OUTPUT target. The result below comes back with no
        // data, and only one Fotos row is found at the end.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        form.findViewById(R.id.Finalizar).performClick();
        assertTrue(form.isFinishing());
        // Finalizar closes the form and stores the answer with sincronismo 1, abrirNaoConformidade
        // 1 and contractor 50.
        RespostasFicha salva = respostas("Bloco E").get(0);
        assertEquals(1, salva.getSincronismo());
        assertEquals(1, salva.getAbrirNaoConformidade());
        assertEquals(50, salva.getEmpreiteiraId());
        String[] id = {String.valueOf(salva.getId())};
        ItensRespostas nao = ItensRespostas.procurar(context, null, "resposta_id= ? AND item_id= 90", id, null).get(0);
        assertEquals("Não", nao.getRespostaItem());
        assertEquals("Não", nao.getItemCorrigido());
        assertEquals("Prumo refeito amanha", nao.getRespostaItemNaoConforme());
        // Four item rows are stored. The draft test also gets four rows after answering only item
        // 90, so the count follows the checklist's items, not the answers given.
        assertEquals(4, ItensRespostas.procurar(context, null, "resposta_id= ?", id, null).size());
        assertEquals("1o andar", ItensGenericosRespostas.procurar(context, null, "resposta_id= ? AND item_generico_id= 100", id, null).get(0).getConteudoResposta());
        assertEquals(1, Fotos.procurar(context, null, "resposta_id= ?", id, null).size());
    }

    /**
     * Terminar depois closes the form and stores a draft with sincronismo 0 and one row per item.
     * The draft is then found by model 60, user 1 and a sincronismo other than 1.
     */
    @Test
    public void terminarDepoisSavesADraftForMyAnswers() {
        FichaVerficacaoActivity form = novo();
        ((EditText) tag(form, "textTituloPreechimentTag")).setText("Rascunho");
        responder(form, 90, "Não");
        form.findViewById(R.id.terminarDepois).performClick();
        assertTrue(form.isFinishing());
        RespostasFicha rascunho = respostas("Rascunho").get(0);
        assertEquals(0, rascunho.getSincronismo());
        assertEquals(4, ItensRespostas.procurar(context, null, "resposta_id= ?", new String[]{String.valueOf(rascunho.getId())}, null).size());
        assertEquals(1, RespostasFicha.procurar(context, null, "modelo_ficha_id= ? AND sincronismo != ? AND usuario_id = ? AND titulo_da_resposta= ?",
                new String[]{"60", "1", "1", "Rascunho"}, null).size());
    }

    @Test
    public void editingASavedAnswerShowsItFilledAndWritesTheChanges() throws Exception {
        RespostasFicha rejeitada = respostas("Alvenaria bloco A- R").get(0);
        // The edit screen takes the answer id and the model id as String extras under different
        // keys from the new form.
        Intent intent = new Intent(context, EditRespostaFichaVerficacao.class)
                .putExtra("idDasRespostas", String.valueOf(rejeitada.getId()))
                .putExtra("stringModeloIdDaFicha", "60");
        EditRespostaFichaVerficacao form = Robolectric.buildActivity(EditRespostaFichaVerficacao.class, intent).setup().get();

        assertEquals("Alvenaria bloco A- R", ((EditText) tag(form, "textTituloPreechimentTag")).getText().toString());
        String[] id = {String.valueOf(rejeitada.getId())};
        ItensRespostas item90 = ItensRespostas.procurar(context, null, "resposta_id= ? AND item_id= 90", id, null).get(0);
        ItensRespostas item92 = ItensRespostas.procurar(context, null, "resposta_id= ? AND item_id= 92", id, null).get(0);
        // In the edit screen, groups are tagged with the stored ItensRespostas row id, not with
        // the checklist item id as in the new form.
        RadioGroup grupo90 = tag(form, "radioGroupTag" + item90.getId());
        assertEquals("Não", ((RadioButton) grupo90.findViewById(grupo90.getCheckedRadioButtonId())).getText());
        // The correction group and its text field are tagged with the id of the checked radio
        // button, and they come back filled from the saved row.
        RadioGroup corrigido = tag(form, "radioGroupItemCorridoTag" + grupo90.getCheckedRadioButtonId());
        assertEquals("Não", ((RadioButton) corrigido.findViewById(corrigido.getCheckedRadioButtonId())).getText());
        assertEquals("Parede fora de prumo", ((TextView) tag(form, "textFieldItemCorridoTag" + grupo90.getCheckedRadioButtonId())).getText().toString());
        Spinner pavimento = null;
        // Generic answers are tagged by their row id, so the loop keeps whichever of them is a
        // Spinner. If none is a Spinner, pavimento stays null and the assertion throws.
        for (ItensGenericosRespostas generico : ItensGenericosRespostas.procurar(context, null, "resposta_id= ?", id, null)) {
            View campo = tag(form, "itensGenTag" + generico.getId());
            if (campo instanceof Spinner) {
                pavimento = (Spinner) campo;
            }
        }
        assertEquals("Terreo", pavimento.getSelectedItem());

        RadioGroup grupo92 = tag(form, "radioGroupTag" + item92.getId());
        ((RadioButton) grupo92.getChildAt(0)).performClick();
        form.findViewById(R.id.Finalizar).performClick();

        assertTrue(form.isFinishing());
        assertEquals("Sim", ItensRespostas.procurar(context, null, "resposta_id= ? AND item_id= 92", id, null).get(0).getRespostaItem());
        assertEquals(1, respostas("Alvenaria bloco A- R").get(0).getSincronismo());

        // Syncing from a new MainActivity sends the edited answer. The wait ends once the server
        // has one answer, carrying idDaFichaRejeitada 500, and the local row is gone.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnSincronizar).performClick();
        JsonArray recebidas = servidor.dados().getAsJsonArray("respostasRecebidas");
        Espera.ate(() -> recebidas.size() == 1 && respostas("Alvenaria bloco A- R").isEmpty());
        assertEquals(500, recebidas.get(0).getAsJsonObject().get("idDaFichaRejeitada").getAsInt());
        // Running HTTPRespotasRejeitdas right after the sync must not bring the sent answer back
        // into the local table.
        new HTTPRespotasRejeitdas(context, 1).execute().get();
        assertTrue(respostas("Alvenaria bloco A- R").isEmpty());
    }

    @Test
    public void savingAnEditKeepsAnUnansweredCorrectionAndItsOwnContractor() throws Exception {
        RespostasFicha rejeitada = respostas("Alvenaria bloco A- R").get(0);
        EditRespostaFichaVerficacao form = editar(rejeitada.getId(), "60");
        // Position 1 of the first MySpinner in the container is the contractor stored as 51 when
        // the answer is saved.
        Spinner empreiteiras = Espera.procurar(form.findViewById(R.id.linear_Layout_Container), MySpinner.class);
        empreiteiras.setSelection(1);
        // Idling the main looper lets the spinner's selection callback, which Android posts, run
        // before the answer is changed and saved.
        shadowOf(Looper.getMainLooper()).idle();
        String[] id = {String.valueOf(rejeitada.getId())};
        ItensRespostas item92 = ItensRespostas.procurar(context, null, "resposta_id= ? AND item_id= 92", id, null).get(0);
        ((RadioButton) ((RadioGroup) tag(form, "radioGroupTag" + item92.getId())).getChildAt(1)).performClick();
        form.findViewById(R.id.terminarDepois).performClick();
        assertTrue(form.isFinishing());
        assertEquals("Não", ItensRespostas.procurar(context, null, "resposta_id= ? AND item_id= 92", id, null).get(0).getRespostaItem());
        assertEquals(51, respostas("Alvenaria bloco A- R").get(0).getEmpreiteiraId());

        // An answer for model 62 is created directly with no contractor. Saving it from the edit
        // screen leaves empreiteiraId at 0.
        RespostasFicha pintura = new RespostasFicha();
        pintura.setModeloFichaId(62);
        pintura.setUsuarioId(1);
        pintura.setTituloDaResposta("Sala 2");
        editar(pintura.criar(context), "62").findViewById(R.id.terminarDepois).performClick();
        assertEquals(0, respostas("Sala 2").get(0).getEmpreiteiraId());
    }

    /**
     * Opens the edit screen for a stored answer. The answer id and the model id are passed as
     * strings, as in the edit test above.
     */
    private EditRespostaFichaVerficacao editar(long resposta, String ficha) {
        Intent intent = new Intent(context, EditRespostaFichaVerficacao.class)
                .putExtra("idDasRespostas", String.valueOf(resposta))
                .putExtra("stringModeloIdDaFicha", ficha);
        return Robolectric.buildActivity(EditRespostaFichaVerficacao.class, intent).setup().get();
    }

    @Test
    public void validatorRules() {
        EditText vazio = new EditText(context);
        // An empty EditText fails and gets the given message as its error.
        assertFalse(Validator.validateNotNull(vazio, "erro"));
        assertEquals("erro", vazio.getError());
        EditText observacoes = new EditText(context);
        // A field tagged observacoesGeraisTag passes even when empty.
        observacoes.setTag("observacoesGeraisTag");
        assertTrue(Validator.validateNotNull(observacoes, "erro"));

        RadioGroup grupo = new RadioGroup(context);
        RadioButton sim = new RadioButton(context);
        grupo.addView(sim);
        // A RadioButton inside a group fails until it is checked.
        assertFalse(Validator.validateNotNull(sim, "erro"));
        sim.setChecked(true);
        assertTrue(Validator.validateNotNull(sim, "erro"));

        FichaVerficacaoActivity form = novo();
        // The spinner gets the activity as context and is added to the form container, then
        // measured and laid out, before validation. Its only entry is an empty string, and it
        // fails.
        Spinner spinner = new Spinner(form);
        spinner.setAdapter(new android.widget.ArrayAdapter<>(form, android.R.layout.simple_spinner_dropdown_item, new String[]{""}));
        ((LinearLayout) form.findViewById(R.id.linear_Layout_Container)).addView(spinner);
        spinner.measure(0, 0);
        spinner.layout(0, 0, 100, 100);
        assertFalse(Validator.validateNotNull(spinner, "erro"));
    }
}
