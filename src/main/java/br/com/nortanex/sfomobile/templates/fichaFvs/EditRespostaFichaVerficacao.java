/*
 * Loads one saved verification-form response from the local database, rebuilds it as an editable
 * screen and writes the edits back. onCreate reads the form, its revision, groups, contractors,
 * general-item answers, per-item answers and photos. It adds one view per field to
 * linearLayoutContainer and tags each view with a string built from a record id. editarRespostas
 * later finds those views by the same tags, so the tag strings are the only link between building
 * and saving. Gallery picks reach onActivityResult, which fills listaDeFtos and a replacement
 * carousel; they are stored only when one of the two save buttons runs editarRespostas.
 */
package br.com.nortanex.sfomobile.templates.fichaFvs;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.fvs.Empreiteira;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.fvs.Fotos;
import br.com.nortanex.sfomobile.model.fvs.Grupos;
import br.com.nortanex.sfomobile.model.fvs.Itens;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericos;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericosRespostas;
import br.com.nortanex.sfomobile.model.fvs.ItensRespostas;
import br.com.nortanex.sfomobile.model.fvs.RespostasFicha;
import br.com.nortanex.sfomobile.model.fvs.Revisoes;
import br.com.nortanex.sfomobile.util.EditTextAux;
import br.com.nortanex.sfomobile.util.MySpinner;
import br.com.nortanex.sfomobile.util.Validator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

/**
 * Started with the extras idDasRespostas (the response id, kept as a String) and
 * stringModeloIdDaFicha (the form id). onCreate queries with both before building any view, and
 * the save path parses idDaResposta with Integer.parseInt and Long.parseLong, so it must be a
 * decimal number.
 */
public class EditRespostaFichaVerficacao extends AppCompatActivity {
    private AppBarConfiguration mAppBarConfiguration;

    /**
     * Root layout of the screen. editarRespostas searches it for the title, rejection-reason and
     * observations views, and the Finalizar check collects its touchable views. Those lookups find
     * views added to linearLayoutContainer only if that container lies within this layout.
     */
    LinearLayout linearLayout;
    /**
     * Receives every view built at runtime. The general-item and per-item lookups in
     * editarRespostas search here.
     */
    LinearLayout linearLayoutContainer;
    TextView txtTituloFicha;
    TextView txtAvalidorFicha;
    TextView txtDescricaoFicha;
    TextView txtSituacaoFicha;
    TextView txtcategoriaFicha;
    /**
     * These four hold the buttons of the item being built. Each loop pass in onCreate overwrites
     * them, so after onCreate they point only at the last item's buttons.
     */
    RadioButton simChk;
    RadioButton naoChk;
    RadioButton naoApliChk;
    RadioButton naoVerfChk;
    private Button btnFinalizar;
    private Button btnTerminarDepois;
    private Button btnAnexarFotos;
    /**
     * Form model loaded in onCreate. Its id, title, description and category are copied into the
     * response header on every save.
     */
    Fichas fichas;
    /**
     * Written into the response header as its user id on every save.
     */
    long usuarioId;

    List<Grupos> grupos;
    List<Itens> itens;
    /**
     * General-item answers of this response, loaded once in onCreate. editarRespostas walks this
     * list, not the sorted copy; order does not matter there because each view is found by tag,
     * not by position.
     */
    List<ItensGenericosRespostas> itensGenRes;
    List<ItensGenericos> itensGenericos;
    /**
     * Reassigned for each group in onCreate and again for each group in editarRespostas, so
     * between those loops it holds only the last group's items.
     */
    List<ItensRespostas> itensRespostasList;
    List<Empreiteira> empreiteiras;
    /**
     * Static, so every instance of this screen shares it. editarRespostas reads whatever the last
     * spinner selection or onCreate stored.
     */
    private static int empreiteiraSelecioandaId;
    /**
     * Response id as received in the extras. It is used as a query argument and parsed into
     * numeric ids when saving.
     */
    String idDaResposta;
    /**
     * Response record as stored. It supplies the values shown on screen and the fields
     * editarRespostas carries over unchanged, such as the rejected-form id.
     */
    RespostasFicha respostasFichas;
    Revisoes revisoes;
    MultiValuedMap<Long, String> mapaIdsGruposOpcaoNao;
    /**
     * Maps the generated view id of each item's "Não" button to that item's stored non-conformance
     * text, which may be null. It is filled while the groups are built. The later loop finds each
     * button with the activity's findViewById, so that loop has to run after the groups are on
     * screen.
     */
    Map<Integer, String> idsDosBotoesItemNConfm = new HashMap<>();
    TextView idStatusSincronismo;
    /**
     * JPEG bytes of the latest gallery selection, null until a pick completes. editarRespostas
     * replaces the stored photos only when this is non-null, so saving without picking keeps the
     * old photos.
     */
    List<byte[]> listaDeFtos;
    private String caminhoDaImagem;

    private Uri uri;
    private ImageView imageView;

    /**
     * Request code for the camera intent. The gallery pick uses 1, so onActivityResult can tell
     * the two results apart.
     */
    private static final int CAMERA = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_verificacao_servico);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // usuario_id falls back to 0 when nothing is stored.
        SharedPreferences pref = getSharedPreferences("info", MODE_PRIVATE);

        usuarioId = pref.getLong("usuario_id", 0);

        FloatingActionButton fab = findViewById(R.id.tirarFoto);
        // Each tap names a new file after the current time in milliseconds, so photos get distinct
        // names as long as taps are at least a millisecond apart.
        fab.setOnClickListener((view) -> {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The public Pictures directory is used so the camera app can write the file there and
            // the media scanner can index it after capture.
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File arquivoDaImagem = new File(file.getPath() + "/" + System.currentTimeMillis() + ".jpg");

            uri = Uri.fromFile(arquivoDaImagem);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // The result comes back to onActivityResult with requestCode CAMERA.
            startActivityForResult(intent, CAMERA);
        });

        linearLayout = findViewById(R.id.linear_layout_montar_fichas);
        linearLayoutContainer = findViewById(R.id.linear_Layout_Container);

        txtTituloFicha = findViewById(R.id.txtTituloFicha);
        txtDescricaoFicha = findViewById(R.id.txtDescricaoFicha);
        txtcategoriaFicha = findViewById(R.id.txtCategoriaFicha);
        txtAvalidorFicha = findViewById(R.id.txtAvalidorFicha);
        txtSituacaoFicha = findViewById(R.id.txtSituacaoFicha);
        btnFinalizar = findViewById(R.id.Finalizar);
        btnTerminarDepois = findViewById(R.id.terminarDepois);
        idStatusSincronismo = findViewById(R.id.idStatusSincronismo);

        mapaIdsGruposOpcaoNao = new ArrayListValuedHashMap<>();

        Bundle bundle = getIntent().getExtras();

        String stringModeloIdDaFicha = "";

        // Only idDasRespostas is read under the null check; the form id is read after it, so the
        // activity needs its extras to start.
        if (bundle != null) {
            idDaResposta = bundle.getString("idDasRespostas");
        }

        stringModeloIdDaFicha = bundle.getString("stringModeloIdDaFicha");

        // Load order matters because each lookup uses an earlier result. Contractors need the
        // form's activity id, and the revision needs the form id. Groups and general items need
        // the revision id, and the answer lists need the response record's id.
        fichas = Fichas.procurarFichaUnica(getApplicationContext(), null, "id= ?", new String[]{String.valueOf(stringModeloIdDaFicha)}, null);
        empreiteiras = Empreiteira.procurar(getApplicationContext(), null, "atividade_id= ?", new String[]{String.valueOf(fichas.getAtividadeId())}, null);
        respostasFichas = RespostasFicha.procurarRespostaUnica(getApplicationContext(), null, "id= ?", new String[]{String.valueOf(idDaResposta)}, null);
        revisoes = Revisoes.procurarRevUnica(getApplicationContext(), null, "ficha_id= ?", new String[]{String.valueOf(fichas.getId())}, null);
        grupos = Grupos.procurar(getApplicationContext(), null, "revisao_id= ?", new String[]{String.valueOf(revisoes.getId())}, null);

        this.itensGenRes = ItensGenericosRespostas.procurar(getApplicationContext(), null, "resposta_id= ?", new String[]{String.valueOf(respostasFichas.getId())}, null);
        this.itensRespostasList = ItensRespostas.procurar(getApplicationContext(), null, "resposta_id= ?", new String[]{String.valueOf(respostasFichas.getId())}, null);

        this.itensGenericos = ItensGenericos.procurar(getApplicationContext(), null, "revisao_id= ?", new String[]{String.valueOf(revisoes.getId())}, null);
        // Each params object is shared by several views below, so a change to one changes the
        // layout of all the views that use it.
        TableLayout.LayoutParams paramsEditText = new TableLayout.LayoutParams();
        paramsEditText.setMargins(0, 10, 0, 10);

        TableLayout.LayoutParams paramsTextAreaNomeAtividade = new TableLayout.LayoutParams();
        paramsTextAreaNomeAtividade.setMargins(0, 0, 0, 80);

        TableLayout.LayoutParams paramsGrupo = new TableLayout.LayoutParams();
        paramsGrupo.setMargins(0, 50, 0, 0);

        TableLayout.LayoutParams paramsRadioItem = new TableLayout.LayoutParams();
        paramsRadioItem.setMargins(0, 50, 0, 50);
        paramsRadioItem.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        paramsRadioItem.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        TableLayout.LayoutParams paramsTextFielItem = new TableLayout.LayoutParams();
        paramsTextFielItem.setMargins(0, 50, 0, 20);
        paramsTextFielItem.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        paramsTextFielItem.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        TableLayout.LayoutParams paramsGruposItensTags = new TableLayout.LayoutParams();
        paramsGruposItensTags.setMargins(0, 100, 0, 0);
        paramsGruposItensTags.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        paramsGruposItensTags.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        txtTituloFicha.setText(fichas.getTitulo());
        txtDescricaoFicha.setText(fichas.getDescrição());
        txtcategoriaFicha.setText(fichas.getCategoria());
        txtAvalidorFicha.setText(fichas.getCoordenador());

        // The sync flag shows Sim only for the value 1; any other value shows Não.
        if (respostasFichas.getSincronismo() == 1) {
            idStatusSincronismo.setText("Sim");
        } else {
            idStatusSincronismo.setText("Não");
        }

        // Situação 1 shows Bloqueada; every other value shows Liberada.
        if (fichas.getSituacao() == 1) {
            txtSituacaoFicha.setText("Bloqueada");
        } else {
            txtSituacaoFicha.setText("Liberada");
        }

        // The rejection block is built only when a justification is stored. Only in that case does
        // editarRespostas find the motivoRejeicaoTag view; otherwise it leaves the justification
        // unset.
        if (respostasFichas.getJustificativaRejeicao() != null) {
            TextView textViewTituloMotivoRejeicao = new TextView(this);
            textViewTituloMotivoRejeicao.setText("Motivo rejeição:");
            textViewTituloMotivoRejeicao.setTextColor(Color.BLACK);
            textViewTituloMotivoRejeicao.setTextSize(20);
            textViewTituloMotivoRejeicao.setLayoutParams(paramsGrupo);
            linearLayoutContainer.addView(textViewTituloMotivoRejeicao);
            // The justification text sits in a vertical ScrollView, so a long reason can be
            // scrolled instead of being cut off.
            ScrollView horizontalScrollView = new ScrollView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            horizontalScrollView.setLayoutParams(layoutParams);
            TextView textViewResposta = new TextView(this);
            // Tag read back by editarRespostas, which copies the text unchanged on save.
            textViewResposta.setTag("motivoRejeicaoTag");
            textViewResposta.setId(View.generateViewId());
            textViewResposta.setTextSize(15);
            textViewResposta.setText(respostasFichas.getJustificativaRejeicao());
            LinearLayout nomeAtividadeTxtLayout = new LinearLayout(this);
            nomeAtividadeTxtLayout.setOrientation(LinearLayout.VERTICAL);
            nomeAtividadeTxtLayout.setGravity(Gravity.RIGHT);
            nomeAtividadeTxtLayout.addView(textViewResposta);
            horizontalScrollView.addView(nomeAtividadeTxtLayout);
            horizontalScrollView.setHorizontalScrollBarEnabled(true);
            linearLayoutContainer.addView(horizontalScrollView);
        }

        TextView nomeAtividadeTxt = new TextView(this);
        nomeAtividadeTxt.setText("Titulo do Preenchimento:");
        nomeAtividadeTxt.setTextColor(Color.BLACK);
        nomeAtividadeTxt.setTextSize(20);
        nomeAtividadeTxt.setHint("Ex: Ficha de Escavação Comum");
        nomeAtividadeTxt.setLayoutParams(paramsGrupo);
        linearLayoutContainer.addView(nomeAtividadeTxt);

        // Prefilled with the stored response title. editarRespostas finds it by its tag and saves
        // the edited text.
        EditText tituloPreenchidoEdtT = new EditText(this);
        tituloPreenchidoEdtT.setGravity(Gravity.BOTTOM);
        tituloPreenchidoEdtT.setLayoutParams(paramsEditText);
        tituloPreenchidoEdtT.setTextSize(15);
        tituloPreenchidoEdtT.setTag("textTituloPreechimentTag");
        tituloPreenchidoEdtT.setText(respostasFichas.getTituloDaResposta());

        linearLayoutContainer.addView(tituloPreenchidoEdtT);

        TextView textViewItensGerais = new TextView(this);
        textViewItensGerais.setText("Itens Gerais");
        textViewItensGerais.setTextColor(Color.BLACK);
        textViewItensGerais.setTextSize(20);
        textViewItensGerais.setLayoutParams(paramsGrupo);
        linearLayoutContainer.addView(textViewItensGerais);

        LinearLayout divisaoItensGerais = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParamSeparadorItensGerais = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divisaoItensGerais.setLayoutParams(linearLayoutParamSeparadorItensGerais);
        divisaoItensGerais.setBackgroundColor(Color.parseColor("#017152"));
        linearLayoutContainer.addView(divisaoItensGerais);

        LinearLayout linearLayoutItensGerais = new LinearLayout(this);
        linearLayoutItensGerais.setOrientation(LinearLayout.VERTICAL);
        TextView textViewSelecioneEmpreiteira = new TextView(this);
        textViewSelecioneEmpreiteira.setText("Selecione uma empreiteira:");
        textViewSelecioneEmpreiteira.setTextColor(Color.BLACK);
        textViewSelecioneEmpreiteira.setTextSize(15);
        textViewSelecioneEmpreiteira.setLayoutParams(paramsGrupo);
        linearLayoutContainer.addView(textViewSelecioneEmpreiteira);
        MySpinner spinnerEmp = new MySpinner(this);

        // Names and ids are parallel lists: spinner position i is the contractor at index i of
        // empreiteiras.
        List<String> nomesDasEmpreiteiras = new ArrayList<>();
        List<String> idDasEmpreiteiras = new ArrayList<>();

        for (Empreiteira em : empreiteiras) {
            nomesDasEmpreiteiras.add(em.getNome());
            idDasEmpreiteiras.add(String.valueOf(em.getId()));
        }

        ArrayAdapter adapterEmpreiteiras = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, nomesDasEmpreiteiras);
        spinnerEmp.setAdapter(adapterEmpreiteiras);
        // Starts from this answer's contractor, so no earlier form's choice is kept when the
        // spinner selects nothing.
        empreiteiraSelecioandaId = respostasFichas.getEmpreiteiraId();
        // Selects the stored contractor by finding its id in the id list. With contractors of ids
        // 7 and 9 and stored id 9, indexOf gives 1 and the second name is shown. A stored id that
        // is not in the list gives -1.
        spinnerEmp.setSelection(Integer.parseInt(String.valueOf(idDasEmpreiteiras.indexOf(String.valueOf(respostasFichas.getEmpreiteiraId())))));
        spinnerEmp.setBackgroundColor(Color.LTGRAY);
        spinnerEmp.setLayoutParams(paramsTextFielItem);
        spinnerEmp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the position back into an id through the parallel list; in the example
                // above, picking position 0 stores 7.
                empreiteiraSelecioandaId = Integer.parseInt(idDasEmpreiteiras.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The contractor spinner goes first inside the general-items block, ahead of the items.
        linearLayoutItensGerais.addView(spinnerEmp);
        // tratar a ordenação e verificar se o comportamento é o mesmo !
        List<ItensGenericosRespostas> itensGenResOrdenados = itensGenRes.stream().sorted((t1, t2) -> Integer.valueOf(t1.getOrdem()).compareTo(Integer.valueOf(t2.getOrdem()))).collect(Collectors.toList());

        // Items come from the copy sorted by ordem ascending, for display only: ordem values 3, 1,
        // 2 appear as 1, 2, 3. Each item gets a name label and a reference label before its input.
        for (ItensGenericosRespostas item : itensGenResOrdenados) {
            TextView nomeItemTxt = new TextView(this);
            nomeItemTxt.setTextSize(15);
            nomeItemTxt.setTextColor(Color.BLACK);
            nomeItemTxt.setText("Item : " + item.getNome());
            nomeItemTxt.setLayoutParams(paramsTextFielItem);

            TextView referenciaNomeItemTxt = new TextView(this);
            referenciaNomeItemTxt.setTextSize(15);
            referenciaNomeItemTxt.setTextColor(Color.BLACK);
            referenciaNomeItemTxt.setText("Referência : " + item.getReferencia());
            nomeItemTxt.setLayoutParams(paramsTextFielItem);

            linearLayoutItensGerais.addView(nomeItemTxt);
            linearLayoutItensGerais.addView(referenciaNomeItemTxt);

            // Tipo 1 becomes a free-text field and any other tipo becomes a spinner of fixed
            // options. editarRespostas picks the saved tipo from the class of the view it finds,
            // not from the stored tipo.
            if (item.getTipo() == 1) {
                EditTextAux textViewItemTextField = new EditTextAux(this);
                textViewItemTextField.setHeight(120);
                textViewItemTextField.setBackgroundResource(R.xml.backtext);
                textViewItemTextField.setGravity(Gravity.BOTTOM);
                textViewItemTextField.setLayoutParams(paramsTextAreaNomeAtividade);
                textViewItemTextField.setScroller(new Scroller(this));
                textViewItemTextField.setVerticalScrollBarEnabled(true);
                // Same tag pattern as the spinner branch. editarRespostas looks up itensGenTag
                // plus the answer id and reads whichever view class it finds.
                textViewItemTextField.setTag("itensGenTag" + item.getId());
                textViewItemTextField.setText(item.getConteudoResposta());
                linearLayoutItensGerais.addView(textViewItemTextField);
            } else {
                MySpinner spinnerOpcoes = new MySpinner(this);
                try {
                    // Options are one comma-separated string. "Bom,Regular,Ruim" with the stored
                    // answer "Regular" gives three entries and selection 1. indexOf needs an exact
                    // match, so spaces around commas stay part of the option text.
                    List<String> opcoes = Arrays.asList(item.getOpcoesRespostasItensOrigin().split(","));
                    ArrayAdapter adapterOpcoes = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, opcoes);
                    spinnerOpcoes.setAdapter(adapterOpcoes);
                    spinnerOpcoes.setSelection(opcoes.indexOf(item.getConteudoResposta()));
                    spinnerOpcoes.setBackgroundColor(Color.LTGRAY);
                    spinnerOpcoes.setIdentificador(String.valueOf(item.getId()));
                    spinnerOpcoes.setTag("itensGenTag" + item.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                linearLayoutItensGerais.addView(spinnerOpcoes);
            }
        }
        // The whole general-items block is added once all its children exist.
        linearLayoutContainer.addView(linearLayoutItensGerais);

        LinearLayout divisaoItensVerificaveis = new LinearLayout(this);
        TextView textViewItensVerificaveis = new TextView(this);
        textViewItensVerificaveis.setText("Itens Verificáveis");
        textViewItensVerificaveis.setTextColor(Color.BLACK);
        textViewItensVerificaveis.setTextSize(20);
        textViewItensVerificaveis.setLayoutParams(paramsGrupo);
        LinearLayout.LayoutParams linearLayoutParamSeparador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divisaoItensVerificaveis.setLayoutParams(linearLayoutParamSeparador);
        divisaoItensVerificaveis.setBackgroundColor(Color.parseColor("#017152"));
        linearLayoutContainer.addView(textViewItensVerificaveis);
        linearLayoutContainer.addView(divisaoItensVerificaveis);

        // One block per group of the revision: a title, a thin line, then a vertical layout
        // holding each of the group's items.
        for (Grupos gruposFichasEdit : this.grupos) {
            TextView textViewNomeGrupo = new TextView(this);

            textViewNomeGrupo.setTextAppearance(android.R.style.TextAppearance_Material_Title);
            textViewNomeGrupo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textViewNomeGrupo.setTextSize(16);
            textViewNomeGrupo.setTextColor(Color.BLACK);
            textViewNomeGrupo.setText("Grupo : " + gruposFichasEdit.getNome());
            textViewNomeGrupo.setLayoutParams(paramsGruposItensTags);
            textViewNomeGrupo.setTag("gruposItensTags" + gruposFichasEdit.getId());

            View lineGrupos = new View(this);
            LinearLayout.LayoutParams linearLayoutParamSeparadorGrupos = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lineGrupos.setLayoutParams(linearLayoutParamSeparadorGrupos);
            lineGrupos.setBackgroundColor(Color.parseColor("#006f62"));
            linearLayoutContainer.addView(textViewNomeGrupo);
            linearLayoutContainer.addView(lineGrupos);

            // Arguments follow the placeholders: group id first, then the response id.
            String[] selectionItensRespostas = new String[2];
            selectionItensRespostas[0] = String.valueOf(gruposFichasEdit.getId());
            selectionItensRespostas[1] = idDaResposta;
            // Items are queried by group and response, so only items already saved for this
            // response are shown.
            itensRespostasList = ItensRespostas.procurar(getApplicationContext(), null, "grupo_id= ?  AND resposta_id= ?",
                    selectionItensRespostas, null);

            LinearLayout nameItemTextLayout = new LinearLayout(this);
            LinearLayout linearLayoutItensRespostas = new LinearLayout(this);
            for (ItensRespostas itensRespostas : itensRespostasList) {

                TextView nomeItemTxt = new TextView(this);
                nomeItemTxt.setTextSize(15);
                nomeItemTxt.setTextColor(Color.BLACK);
                nomeItemTxt.setText("Item : " + itensRespostas.getNome());
                nomeItemTxt.setLayoutParams(paramsRadioItem);

                RadioGroup group = new RadioGroup(this);
                group.setOrientation(RadioGroup.HORIZONTAL);
                // editarRespostas finds this group by radioGroupTag plus the item-answer id and
                // reads its checked button.
                group.setTag("radioGroupTag" + itensRespostas.getId());
                simChk = new RadioButton(this);
                simChk.setText("Sim");
                simChk.setTag("simChk" + itensRespostas.getId());
                // This second setTag replaces the string tag, so the Sim button's tag is a
                // generated number. editarRespostas stores that number as botaoNaoRespostasId when
                // Sim is chosen.
                simChk.setTag(View.generateViewId());

                naoChk = new RadioButton(this);
                naoChk.setText("Não");
                // The Não button is tagged with the template item id, not the answer id. That tag
                // is saved as botoes_nao_id and queried again when the form is reopened.
                naoChk.setTag("naoChk" + itensRespostas.getItemId());
                // A generated id is needed because the Não button is later found with
                // findViewById, and this id is the key of idsDosBotoesItemNConfm.
                naoChk.setId(View.generateViewId());

                naoVerfChk = new RadioButton(this);
                naoVerfChk.setText("Não Verificado");
                naoVerfChk.setTag("nãoVerfChk" + itensRespostas.getId());
                naoVerfChk.setId(View.generateViewId());

                naoApliChk = new RadioButton(this);
                naoApliChk.setText("Não Aplicável");
                naoApliChk.setTag("naoApliChk" + itensRespostas.getId());
                naoApliChk.setId(View.generateViewId());

                LinearLayout linearLayoutNaoConf = new LinearLayout(this);
                group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                group.setOrientation(RadioGroup.VERTICAL);
                group.addView(simChk);
                group.addView(naoChk);
                group.addView(naoApliChk);
                group.addView(naoVerfChk);
                linearLayoutNaoConf.addView(group);

                // Matching ignores case. A stored answer outside these four labels leaves nothing
                // checked, and editarRespostas then does not save that item.
                if (itensRespostas.getRespostaItem().equalsIgnoreCase("Não")) {
                    naoChk.setChecked(true);
                } else if (itensRespostas.getRespostaItem().equalsIgnoreCase("Sim")) {
                    simChk.setChecked(true);
                } else if (itensRespostas.getRespostaItem().equalsIgnoreCase("Não Aplicável")) {
                    naoApliChk.setChecked(true);
                } else if (itensRespostas.getRespostaItem().equalsIgnoreCase("Não Verificado")) {
                   naoVerfChk.setChecked(true);
                }

                // Recorded for every item, whatever its answer, so the later loop attaches the Não
                // listener to items not answered Não as well.
                idsDosBotoesItemNConfm.put(naoChk.getId(), itensRespostas.getRespostaItemNaoConforme());
                linearLayoutItensRespostas = new LinearLayout(this);
                LinearLayout.LayoutParams linearLayoutParamSeparadorItens = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                linearLayoutItensRespostas.setLayoutParams(linearLayoutParamSeparadorItens);
                linearLayoutItensRespostas.setId(View.generateViewId());
                // nameItemTextLayout gathers every item of this group, each as its label followed
                // by its block of choices.
                nameItemTextLayout.setOrientation(LinearLayout.VERTICAL);
                nameItemTextLayout.addView(nomeItemTxt);
                nameItemTextLayout.addView(linearLayoutNaoConf);
            }
            linearLayoutContainer.addView(nameItemTextLayout);
            linearLayoutContainer.addView(linearLayoutItensRespostas);
        }

        // campos de observações Gerais !
        TextView textViewObservacoesGerais = new TextView(this);
        textViewObservacoesGerais.setText("Observações Gerais:");
        textViewObservacoesGerais.setTextColor(Color.BLACK);
        textViewObservacoesGerais.setTextSize(20);
        textViewObservacoesGerais.setLayoutParams(paramsGrupo);
        LinearLayout divisaoObservacoesGerais = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParamSeparadorObservacoes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divisaoObservacoesGerais.setLayoutParams(linearLayoutParamSeparadorObservacoes);
        divisaoObservacoesGerais.setBackgroundColor(Color.parseColor("#017152"));

        // The tag observacoesGeraisTag set below lets editarRespostas read the edited
        // observations.
        EditText editTextObservacoesGerais = new EditText(this);
        editTextObservacoesGerais.setHeight(120);
        editTextObservacoesGerais.setBackgroundResource(R.xml.backtext);
        editTextObservacoesGerais.setGravity(Gravity.BOTTOM);
        editTextObservacoesGerais.setLayoutParams(paramsTextAreaNomeAtividade);
        editTextObservacoesGerais.setScroller(new Scroller(this));
        editTextObservacoesGerais.setVerticalScrollBarEnabled(true);
        editTextObservacoesGerais.setTag("observacoesGeraisTag");
        editTextObservacoesGerais.setText(respostasFichas.getObservacoes());

        // Stored photos are decoded once here. The carousel asks for bitmaps by position, so its
        // page count must equal the list size.
        List<Bitmap> listaDeBitmaps = new ArrayList<>();
        CarouselView carouselView = new CarouselView(this, null);

        // Photos are looked up by the response id as a String.
        List<Fotos> fotos = Fotos.procurar(getApplicationContext(), null, "resposta_id=?", new String[]{idDaResposta}, null);

        // decodeByteArray returns null for bytes it cannot decode; that null stays in the list and
        // its page shows no image.
        for (Fotos ft : fotos) {
            listaDeBitmaps.add(BitmapFactory.decodeByteArray(ft.getFotos(), 0, ft.getFotos().length));
        }

        ImageListener imageListener = (int position, ImageView imageView) -> imageView.setImageBitmap(listaDeBitmaps.get(position));
        // Width comes from the window attributes and height is fixed at 200 pixels.
        carouselView.setLayoutParams(new LinearLayout.LayoutParams(getWindow().getAttributes().width, 200));
        carouselView.setPageCount(listaDeBitmaps.size());
        carouselView.setImageListener(imageListener);
        // onActivityResult removes the view with this tag and adds a new carousel, so the tag must
        // stay unique within the container.
        carouselView.setTag("fotos");
        btnAnexarFotos = new Button(this);
        btnAnexarFotos.setText("Anexar Fotos");
        btnAnexarFotos.setWidth(40);
        linearLayoutContainer.addView(textViewObservacoesGerais);
        linearLayoutContainer.addView(divisaoObservacoesGerais);
        linearLayoutContainer.addView(editTextObservacoesGerais);
        // The order of these adds fixes the layout: heading, line, observations field, attach
        // button, then the photo carousel.
        linearLayoutContainer.addView(btnAnexarFotos);
        linearLayoutContainer.addView(carouselView);
        // manter ISSO PARA EXIBIR O RADIO BUTTON COM OS DADOS DE NÃO CONFORMIDADE NA EDIÇÃO DO FORMULÁRIO !
        for (Map.Entry<Integer, String> entry : idsDosBotoesItemNConfm.entrySet()) {
            // New widgets are made for each Não button. The listener below captures them, so an
            // item reuses the same Corrigido group and text field every time it is toggled.
            RadioGroup sorNaoCorrigido = new RadioGroup(this);
            sorNaoCorrigido.setOrientation(RadioGroup.HORIZONTAL);
            RadioButton sim = new RadioButton(this);
            RadioButton nao = new RadioButton(this);
            LinearLayout linearLayoutCorrigido = new LinearLayout(this);
            TextView corrigido = new TextView(this);
            RadioButton botaoNao = findViewById(entry.getKey());
            AutoCompleteTextView autoCompleteTextViewNaoConformidade = new AutoCompleteTextView(this);
            autoCompleteTextViewNaoConformidade.setHint("Como foi corrigido ? / Porque não foi corrigido ?");
            autoCompleteTextViewNaoConformidade.setTextSize(14);
            // The Não button sits in the RadioGroup, whose parent is the item's
            // linearLayoutNaoConf. The Corrigido widgets are appended there, under the four
            // choices.
            LinearLayout linearLayoutNaoConf = (LinearLayout) (botaoNao.getParent().getParent());
            linearLayoutNaoConf.setOrientation(LinearLayout.VERTICAL);

            List<String> nConformidadesList = new ArrayList<>();

            // The only suggestion is the stored non-conformance text, or a fixed placeholder when
            // none is stored.
            if (idsDosBotoesItemNConfm.get(botaoNao.getId()) != null) {
                nConformidadesList.add(idsDosBotoesItemNConfm.get(botaoNao.getId()));
            } else {
                nConformidadesList.add("Sem opcoes cadastradas");
            }

            // The adapter supplies suggestions to the text field as the user types.
            ArrayAdapter adapterNaoConformidades = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nConformidadesList);
            String[] selectionFiltroPreenchido = new String[2];
            // botaoNao's tag is "naoChk" plus the item id. It matches the botoes_nao_id value that
            // editarRespostas writes for a "Não" answer.
            selectionFiltroPreenchido[0] = String.valueOf(botaoNao.getTag());
            selectionFiltroPreenchido[1] = String.valueOf(idDaResposta);

            // Finds the saved answer for this Não button within this response to prefill the
            // Corrigido choice and text. The result is null when no row matches.
            ItensRespostas itemNaoConformidade = ItensRespostas.procurarRespostaItemUnico(getApplicationContext(), null,
                    "botoes_nao_id=? AND resposta_id=?", selectionFiltroPreenchido, null);

            // Widgets are added here only for items already answered Não. For other items they
            // appear when the listener sees Não become checked.
            if (botaoNao.isChecked()) {
                corrigido.setWidth(50);
                corrigido.setTextSize(15);
                corrigido.setTextColor(Color.BLACK);
                corrigido.setText(" Corrigido ?");
                corrigido.setHeight(30);
                corrigido.setLayoutParams(paramsEditText);
                sim.setText("Sim");
                sim.setId(View.generateViewId());
                nao.setText("Não");
                nao.setId(View.generateViewId());

                if (itemNaoConformidade != null) {
                    try {
                        // Only "Sim", ignoring case, checks Sim; any other stored value, including
                        // empty, checks Não. A null value throws, is printed, and leaves both
                        // unchecked.
                        if (itemNaoConformidade.getItemCorrigido().equalsIgnoreCase("Sim")) {
                            sim.setChecked(true);
                        } else {
                            nao.setChecked(true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                sorNaoCorrigido.addView(sim);
                sorNaoCorrigido.addView(nao);
                // The tag uses the Não button's view id, which is also the group's checked id when
                // Não is chosen. editarRespostas relies on that to build the same tag.
                sorNaoCorrigido.setTag("radioGroupItemCorridoTag" + entry.getKey());

                autoCompleteTextViewNaoConformidade.setHeight(120);
                autoCompleteTextViewNaoConformidade.setGravity(Gravity.BOTTOM);
                autoCompleteTextViewNaoConformidade.setVerticalScrollBarEnabled(true);
                autoCompleteTextViewNaoConformidade.setTag("textFieldItemCorridoTag" + entry.getKey());
                autoCompleteTextViewNaoConformidade.setAdapter(adapterNaoConformidades);

                if (itemNaoConformidade != null) {
                    try {
                        autoCompleteTextViewNaoConformidade.setText(itemNaoConformidade.getRespostaItemNaoConforme());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Resulting order: the four choices, then "Corrigido ?", the Sim/Não choice, and
                // the explanation field.
                linearLayoutCorrigido.addView(sorNaoCorrigido);
                linearLayoutNaoConf.addView(corrigido);
                linearLayoutNaoConf.addView(linearLayoutCorrigido);
                linearLayoutNaoConf.addView(autoCompleteTextViewNaoConformidade);
            }

            // Checking Não adds the Corrigido widgets and unchecking removes them, so
            // editarRespostas finds them only for items currently answered Não. Each check gives
            // Sim and Não new view ids.
            botaoNao.setOnCheckedChangeListener((CompoundButton ch, boolean isChecked) -> {
                if (isChecked) {
                    corrigido.setWidth(50);
                    corrigido.setTextSize(15);
                    corrigido.setTextColor(Color.BLACK);
                    corrigido.setText(" Corrigido ?");
                    corrigido.setHeight(40);
                    corrigido.setLayoutParams(paramsEditText);
                    sim.setText("Sim");
                    sim.setId(View.generateViewId());
                    nao.setText("Não");
                    nao.setId(View.generateViewId());
                    sorNaoCorrigido.addView(sim);
                    sorNaoCorrigido.addView(nao);
                    sorNaoCorrigido.setTag("radioGroupItemCorridoTag" + entry.getKey());

                    autoCompleteTextViewNaoConformidade.setHeight(120);
                    autoCompleteTextViewNaoConformidade.setGravity(Gravity.BOTTOM);
                    autoCompleteTextViewNaoConformidade.setVerticalScrollBarEnabled(true);
                    autoCompleteTextViewNaoConformidade.setTag("textFieldItemCorridoTag" + entry.getKey());
                    autoCompleteTextViewNaoConformidade.setAdapter(adapterNaoConformidades);
                    linearLayoutCorrigido.addView(sorNaoCorrigido);
                    linearLayoutNaoConf.addView(corrigido);
                    linearLayoutNaoConf.addView(linearLayoutCorrigido);
                    linearLayoutNaoConf.addView(autoCompleteTextViewNaoConformidade);
                } else {
                    // Removing the views keeps the widget objects, so text typed before unchecking
                    // is still there when Não is checked again.
                    sorNaoCorrigido.removeView(sim);
                    sorNaoCorrigido.removeView(nao);
                    linearLayoutCorrigido.removeView(sorNaoCorrigido);
                    linearLayoutNaoConf.removeView(corrigido);
                    linearLayoutNaoConf.removeView(linearLayoutCorrigido);
                    linearLayoutNaoConf.removeView(autoCompleteTextViewNaoConformidade);
                }
            });
        }

        //anexar fotos !
        btnAnexarFotos.setOnClickListener((View v) -> {
            // Without storage read permission, the request is made with code 100 and the tap ends.
            // The user has to tap again after granting.
            if (ActivityCompat.checkSelfPermission(EditRespostaFichaVerficacao.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(EditRespostaFichaVerficacao.this, permissions, 100);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // EXTRA_ALLOW_MULTIPLE lets the picker return several images as ClipData.
            // onActivityResult handles both that and a single Uri under request code 1.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            startActivityForResult(intent, 1);

        });

        btnFinalizar.setOnClickListener(v -> {
                    // Every touchable view under the root layout is checked. One false result
                    // blocks the save and the screen stays open.
                    List<View> list = linearLayout.getTouchables();
                    List<Boolean> erros = new ArrayList<>();
                    try {

                        for (View view : list) {
                            erros.add(Validator.validateNotNull(view, "O campo não pode ser nulo !"));
                        }
                        if (!erros.contains(false)) {
                            // Finalizar saves with sincronizar 1 and Terminar depois with 0. Both
                            // close the screen after a successful save; on failure they show an
                            // error toast and stay open.
                            editarRespostas(1);
                            Toast.makeText(this, "Alteracoes realizadas com sucesso!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, "Erro ao salvar alteracoes !", Toast.LENGTH_LONG).show();
                    }
                }
        );

        btnTerminarDepois.setOnClickListener(v -> {
                    try {
                        // Saves without running the field checks.
                        editarRespostas(0);
                        Toast.makeText(this, "Alteracoes realizadas com sucesso!", Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, "Erro ao salvar alteracoes !", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new carousel is built for every result, including the camera one, but it is added to
        // the screen only for gallery picks.
        CarouselView carouselView = new CarouselView(this, null);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Each pick starts a new list, so only the latest selection is kept and saved; earlier
            // picks in the same session are dropped.
            listaDeFtos = new ArrayList<>();
            List<Bitmap> listaDeBitmaps = new ArrayList<>();
            // When the picker returns ClipData, every item in it is read; otherwise the single Uri
            // comes from getData.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Each image is decoded and recompressed as JPEG at quality 50. Images that cannot
                // be decoded are skipped, and a missing file is printed and skipped.
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                        if (bitmap == null) continue;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
                        listaDeFtos.add(bs.toByteArray());
                        listaDeBitmaps.add(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Single selection: a null bitmap or a failed open throws, is printed, and leaves
                // both lists empty.
                Uri uri = data.getData();

                try {
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
                    listaDeFtos.add(bs.toByteArray());
                    listaDeBitmaps.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            ImageListener imageListener = (int position, ImageView imageView) -> imageView.setImageBitmap(listaDeBitmaps.get(position));
            carouselView.setLayoutParams(new LinearLayout.LayoutParams(getWindow().getAttributes().width, 200));
            carouselView.setPageCount(listaDeBitmaps.size());
            carouselView.setImageListener(imageListener);
            carouselView.setTag("fotos");

            // Swaps the carousel tagged fotos for the new one, which is added as the container's
            // last child, where onCreate had put the old one.
            try {
                CarouselView fotos = linearLayoutContainer.findViewWithTag("fotos");
                linearLayoutContainer.removeView(fotos);
                linearLayoutContainer.addView(carouselView);
            } catch (Exception ex) {
                linearLayoutContainer.addView(carouselView);
            }
        }
        // For camera results the media scanner is told about the new file so it appears in the
        // gallery, and the file's path is kept in caminhoDaImagem.
        if (requestCode == CAMERA && resultCode == RESULT_OK) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            sendBroadcast(mediaScanIntent);
            caminhoDaImagem = uri.getPath();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the screen back in three steps. It saves the response header, then rebuilds each
     * general-item and per-item answer from its view and saves it, then saves the header again
     * with the non-conformance flag. sincronizar becomes the header's sync flag, and stored photos
     * are replaced only when a gallery pick happened.
     */
    public void editarRespostas(int sincronizar) throws Exception {
        EditText tituloPreenchimento = linearLayout.findViewWithTag("textTituloPreechimentTag");
        TextView motivoDaRejeicao = linearLayout.findViewWithTag("motivoRejeicaoTag");
        EditText observacoesGeraisRespostas = linearLayout.findViewWithTag("observacoesGeraisTag");

        // A new header object is filled from the form, the screen and the loaded record, then
        // saved under the same id. Fields not set here keep whatever defaults RespostasFicha gives
        // them.
        RespostasFicha respostasFicha = new RespostasFicha();
        respostasFicha.setId(Integer.parseInt(idDaResposta));
        respostasFicha.setModeloFichaId(fichas.getId());
        // The date is Date.toString of the save moment, not a formatted date.
        respostasFicha.setData(String.valueOf(new Date()));
        respostasFicha.setUsuarioId(usuarioId);
        respostasFicha.setCategoriaDescricao(fichas.getCategoria());
        respostasFicha.setTitulo(fichas.getTitulo());
        respostasFicha.setRevisaoId(revisoes.getId());
        respostasFicha.setDescrição(fichas.getDescrição());
        respostasFicha.setSincronismo(sincronizar);
        respostasFicha.setIdDaFichaRejeitada(respostasFichas.getIdDaFichaRejeitada());
        // Observations and title come from the on-screen fields found by tag above.
        respostasFicha.setObservacoes(String.valueOf(observacoesGeraisRespostas.getText()));
        respostasFicha.setTituloDaResposta(String.valueOf(tituloPreenchimento.getText()));
        // The contractor comes from the shared static selection.
        respostasFicha.setEmpreiteiraId(empreiteiraSelecioandaId);

        // The justification is set only when onCreate built the rejection block.
        if (motivoDaRejeicao != null) {
            respostasFicha.setJustificativaRejeicao(String.valueOf(motivoDaRejeicao.getText()));
        }

        // First header save. It runs before the try below, so a failure here reaches the caller
        // directly.
        respostasFicha.salvar(getBaseContext());

        // Everything after the first header save runs inside this try. A Throwable from any step
        // reaches the caller, which shows the error and keeps the screen open.
        try {
            EditTextAux editTextAux = null;
            MySpinner mySpinner = null;

            for (ItensGenericosRespostas item : itensGenRes) {
                View viewItemGenerico = linearLayoutContainer.findViewWithTag("itensGenTag" + item.getId());
                ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();

                // The view class decides the saved record: EditTextAux gives tipo 1 with the typed
                // text, and MySpinner gives tipo 2 with the selected option's text. When no view
                // carries the tag, neither branch runs and the record gets only its rejected-item
                // id.
                if (viewItemGenerico instanceof EditTextAux) {
                    editTextAux = (EditTextAux) viewItemGenerico;
                    itensGenericosRespostas.setId(item.getId());
                    itensGenericosRespostas.setConteudoResposta(String.valueOf(editTextAux.getText()));
                    itensGenericosRespostas.setRespostaId(Integer.parseInt(idDaResposta));
                    itensGenericosRespostas.setReferencia(item.getReferencia());
                    itensGenericosRespostas.setIdDoItemGenerico(item.getIdDoItemGenerico());
                    itensGenericosRespostas.setNome(item.getNome());
                    itensGenericosRespostas.setTipo(1);

                } else if (viewItemGenerico instanceof MySpinner) {
                    mySpinner = (MySpinner) viewItemGenerico;
                    itensGenericosRespostas.setId(item.getId());
                    // String.valueOf turns a spinner with no selection into the text "null".
                    itensGenericosRespostas.setConteudoResposta(String.valueOf(mySpinner.getSelectedItem()));
                    itensGenericosRespostas.setRespostaId(Integer.parseInt(idDaResposta));
                    itensGenericosRespostas.setReferencia(item.getReferencia());
                    itensGenericosRespostas.setIdDoItemGenerico(item.getIdDoItemGenerico());
                    itensGenericosRespostas.setOpcoesRespostasItensOrigin(item.getOpcoesRespostasItensOrigin());
                    itensGenericosRespostas.setNome(item.getNome());
                    itensGenericosRespostas.setTipo(2);
                }
                itensGenericosRespostas.setIdItensGenRejeitados(item.getIdItensGenRejeitados());

                itensGenericosRespostas.salvar(getBaseContext());
            }

            List<String> respostasCorrigido = new ArrayList<>();
            RadioButton radioButtonVerificacao = null;
            for (Grupos grupos : this.grupos) {
                // Items are queried again per group instead of reusing the lists built in
                // onCreate. The arguments are resposta_id first, then grupo_id, matching the
                // placeholders.
                itensRespostasList = ItensRespostas.procurar(getApplicationContext(), null, "resposta_id= ? AND grupo_id= ?",
                        new String[]{String.valueOf(respostasFichas.getId()), String.valueOf(grupos.getId())}, null);
                for (ItensRespostas itensRespostas : itensRespostasList) {
                    // A fresh object is filled for each stored item: ids and names are carried
                    // over and only the answer fields come from the screen.
                    ItensRespostas itemRespostaEditado = new ItensRespostas();
                    RadioGroup checkBoxSimOrNao = linearLayoutContainer.findViewWithTag("radioGroupTag" + itensRespostas.getId());
                    itemRespostaEditado.setId(itensRespostas.getId());
                    itemRespostaEditado.setGrupoId(itensRespostas.getGrupoId());
                    itemRespostaEditado.setRespostaId(Integer.parseInt(idDaResposta));
                    itemRespostaEditado.setNome(itensRespostas.getNome());
                    itemRespostaEditado.setDescricaoGrupo(grupos.getNome());
                    itemRespostaEditado.setItemId(itensRespostas.getItemId());
                    itemRespostaEditado.setIdDosItensRejeitados(itensRespostas.getIdDosItensRejeitados());

                    // -1 means no choice is checked. Such items are not saved, so their stored
                    // answer stays as it was.
                    int id = checkBoxSimOrNao.getCheckedRadioButtonId();
                    if (id != -1) {
                        radioButtonVerificacao = checkBoxSimOrNao.findViewById(id);
                        String textoRespostaItem = ((String) radioButtonVerificacao.getText());
                        itemRespostaEditado.setRespostaItem(textoRespostaItem);
                        // The stored button tag depends on the choice: naoChk plus the item id for
                        // Não, a generated number for Sim, and the label-named tags plus the
                        // answer id for the other two.
                        itemRespostaEditado.setBotaoNaoRespostasId(String.valueOf(radioButtonVerificacao.getTag()));

                        if (textoRespostaItem.equalsIgnoreCase("Não")) {
                            // Here id is the Não button's view id, which matches the tag onCreate
                            // gave the Corrigido group and text field.
                            RadioGroup checkBoxSimOrNaoCorrigido = linearLayoutContainer.findViewWithTag("radioGroupItemCorridoTag" + id);
                            int idBotaoSimOrNaoCorrigido = checkBoxSimOrNaoCorrigido.getCheckedRadioButtonId();
                            RadioButton botaoCorrigido = checkBoxSimOrNaoCorrigido.findViewById(idBotaoSimOrNaoCorrigido);
                            // A "Corrigido ?" left unanswered is stored empty.
                            String textoCorrigido = botaoCorrigido == null ? "" : (String) botaoCorrigido.getText();
                            itemRespostaEditado.setItemCorrigido(textoCorrigido);
                            // Collected for the flag computed after the loops.
                            respostasCorrigido.add(textoCorrigido);
                            EditText autoCompleteTextViewItensCorrigidos = linearLayoutContainer.findViewWithTag("textFieldItemCorridoTag" + id);
                            itemRespostaEditado.setRespostaItemNaoConforme(String.valueOf(autoCompleteTextViewItensCorrigidos.getText()));
                        }

                        itemRespostaEditado.salvar(getBaseContext());

                    }
                }
            }

            // respostasCorrigido only gets "Corrigido ?" answers from items answered "Não". One "Não" among them
            // flags the response for opening a non-conformance.
            if (respostasCorrigido.contains("Não")) {
                // 1 when at least one item was marked Não under "Corrigido ?"; otherwise 0,
                // including when no item was answered Não.
                respostasFicha.setAbrirNaoConformidade(1);
            } else {
                respostasFicha.setAbrirNaoConformidade(0);
            }

            // Second header save, now carrying the non-conformance flag computed above.
            respostasFicha.salvar(this);

            try {
                // Photos are replaced as a whole: all stored photos of the response are deleted,
                // then one row is created per picked image. A failure here is printed and does not
                // stop the save.
                if (listaDeFtos != null) {
                    Fotos fotos = new Fotos();
                    // Deletes by response id before the loop inserts the new photos.
                    fotos.excluir(this, Integer.parseInt(idDaResposta));

                    for (byte[] ft : listaDeFtos) {
                        fotos = new Fotos();
                        fotos.setFotos(ft);
                        fotos.setRespostaId(Long.parseLong(idDaResposta));
                        fotos.criar(this);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Throwable th) {
            // Reaches the caller, which shows the error and keeps the screen open.
            throw new Exception(th);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Tries navigating up through the controller of nav_host_frame and falls back to the
        // default up handling when that returns false.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_frame);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
