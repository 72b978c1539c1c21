/*
 * Shows one stored answer to a verification form for editing and writes the edited values back.
 * onCreate loads the form, its revision, groups, contractors and the answer's generic and
 * verifiable items, then builds the whole form in code and tags each input with the id of the row
 * it came from. The two save buttons check every touchable view and then call editarRespostas,
 * which finds the inputs again by those tags and saves each row. Building and saving share only
 * the view tags, idsDosBotoesItemNConfm, empreiteiraSelecioandaId and listaDeFtos.
 * onActivityResult fills listaDeFtos from the image picker and swaps in a new photo carousel.
 */
package br.com.nortanex.sfomobile.templates.ficha;

import android.Manifest;
import android.app.Activity;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

public class EditRespostaFichaVerficacao extends AppCompatActivity {
    /**
     * Request code for the camera intent; the gallery picker uses request code 1, so
     * onActivityResult tells the two results apart by this value.
     */
    private static final int CAMERA = 2;
    LinearLayout linearLayout;
    LinearLayout linearLayoutContainer;
    private AppBarConfiguration mAppBarConfiguration;
    private Button btnFinalizar;
    private Button btnTerminarDepois;
    private Button btnAnexarFotos;
    /**
     * Holds the file Uri of the latest camera shot between the camera click and its result, where
     * it is passed to the media scanner.
     */
    private Uri uri;
    private String caminhoDaImagem;
    TextView txtTituloFicha;
    TextView txtDescricaoFicha;
    TextView txtcategoriaFicha;
    TextView txtAvalidorFicha;
    TextView txtSituacaoFicha;
    TextView idStatusSincronismo;
    List<Itens> itens;
    List<Empreiteira> empreiteiras;
    Fichas fichas;
    RespostasFicha respostasFichas;
    Revisoes revisoes;
    List<Grupos> grupos;
    List<ItensGenericos> itensGenericos;
    List<ItensRespostas> itensRespostasList;
    List<ItensGenericosRespostas> itensGenRes;
    /**
     * Maps the generated view id of each "Não" radio button to that item's stored non-conformity
     * text; the second loop in onCreate uses the keys to find the buttons and the values as
     * autocomplete suggestions.
     */
    Map<Integer, String> idsDosBotoesItemNConfm = new HashMap<>();
    RadioButton simChk;
    RadioButton naoChk;
    RadioButton naoVerfChk;
    RadioButton naoApliChk;
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it from the
     * loaded answer and the spinner listener overwrites it, and editarRespostas saves whatever it
     * holds.
     */
    private static int empreiteiraSelecioandaId;
    /**
     * Id of the answer being edited, taken from the intent extra; it is used as a string in
     * queries and parsed to a number whenever a row is saved.
     */
    String idDaResposta;
    long usuarioId;
    MultiValuedMap<Long, String> mapaIdsGruposOpcaoNao;
    private ImageView imageView;
    /**
     * Stays null until a gallery pick arrives; editarRespostas only touches stored photos when it
     * is non-null.
     */
    List<byte[]> listaDeFtos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view added later hangs off containers from ficha_verificacao_servico, so the
        // layout must be set before any findViewById call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_verificacao_servico);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences prefs = getSharedPreferences("info", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The user id saved under "usuario_id" is written into the answer on save; 0 is used when
        // none is stored.
        usuarioId = prefs.getLong("usuario_id", 0);

        FloatingActionButton btnTirarFoto = findViewById(R.id.tirarFoto);
        // Builds a file in the public Pictures folder named after the current milliseconds and
        // asks a still-image camera app to write there; the result comes back with request code
        // CAMERA.
        btnTirarFoto.setOnClickListener(view -> {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                    File file = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES);
                    Uri fileUri = Uri.fromFile(new File(file.getPath() + "/" + System.currentTimeMillis() + ".jpg"));
                    uri = fileUri;
                    // "output" is the key camera apps read for the target Uri, the same value as
                    // MediaStore.EXTRA_OUTPUT.
                    intent.putExtra("output", uri);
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

        // Created empty here and filled nowhere else in this class.
        mapaIdsGruposOpcaoNao = new ArrayListValuedHashMap<Long, String>();

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            idDaResposta = extra.getString("idDasRespostas");
        }

        // These lookups run in a fixed order because each one uses an id from an earlier result:
        // form by model id, contractors by its activity, answer by id, revision by form, then
        // groups and generic definitions by revision and item answers by answer id.
        fichas = Fichas.procurarFichaUnica(getApplicationContext(), null, "id= ?",
                new String[]{String.valueOf(extra.getString("stringModeloIdDaFicha"))}, null);

        empreiteiras = Empreiteira.procurar(getApplicationContext(), null, "atividade_id= ?",
                new String[]{String.valueOf(fichas.getAtividadeId())}, null);

        respostasFichas = RespostasFicha.procurarRespostaUnica(getApplicationContext(), null, "id= ?",
                new String[]{String.valueOf(idDaResposta)}, null);

        revisoes = Revisoes.procurarRevUnica(getApplicationContext(), null, "ficha_id= ?",
                new String[]{String.valueOf(fichas.getId())}, null);

        grupos = Grupos.procurar(getApplicationContext(), null, "revisao_id= ?",
                new String[]{String.valueOf(revisoes.getId())}, null);

        itensGenRes = ItensGenericosRespostas.procurar(getApplicationContext(), null,
                "resposta_id= ?", new String[]{String.valueOf(respostasFichas.getId())}, null);

        itensRespostasList = ItensRespostas.procurar(getApplicationContext(), null,
                "resposta_id= ?", new String[]{String.valueOf(respostasFichas.getId())}, null);

        itensGenericos = ItensGenericos.procurar(getApplicationContext(), null,
                "revisao_id= ?", new String[]{String.valueOf(revisoes.getId())}, null);

        // Margins are in pixels: params gives 10 above and below the title field, params1 leaves
        // 80 below text areas, paramsItens puts 50 above section headers and paramsGrupos 100
        // above group titles.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams();
        params.setMargins(0, 10, 0, 10);
        TableLayout.LayoutParams params1 = new TableLayout.LayoutParams();
        params1.setMargins(0, 0, 0, 80);
        TableLayout.LayoutParams paramsItens = new TableLayout.LayoutParams();
        paramsItens.setMargins(0, 50, 0, 00);
        TableLayout.LayoutParams paramsTitulo = new TableLayout.LayoutParams();
        paramsTitulo.setMargins(0, 50, 0, 50);
        paramsTitulo.height = TableLayout.LayoutParams.WRAP_CONTENT;
        paramsTitulo.width = TableLayout.LayoutParams.WRAP_CONTENT;
        TableLayout.LayoutParams paramsTituloDependencia = new TableLayout.LayoutParams();
        paramsTituloDependencia.setMargins(0, 50, 00, 20);
        paramsTituloDependencia.height = TableLayout.LayoutParams.WRAP_CONTENT;
        paramsTituloDependencia.width = TableLayout.LayoutParams.WRAP_CONTENT;
        TableLayout.LayoutParams paramsGrupos = new TableLayout.LayoutParams();
        paramsGrupos.setMargins(0, 100, 00, 00);
        paramsGrupos.height = TableLayout.LayoutParams.WRAP_CONTENT;
        paramsGrupos.width = TableLayout.LayoutParams.WRAP_CONTENT;

        txtTituloFicha.setText(fichas.getTitulo());
        txtDescricaoFicha.setText(fichas.getDescrição());
        txtcategoriaFicha.setText(fichas.getCategoria());
        txtAvalidorFicha.setText(fichas.getCoordenador());
        // The saved flag is 1 only after "Finalizar", which passes 1 to editarRespostas; "Terminar
        // depois" passes 0, so it shows "Não" here.
        if (respostasFichas.getSincronismo() == 1) {
            idStatusSincronismo.setText("Sim");
        } else {
            idStatusSincronismo.setText("Não");
        }
        if (fichas.getSituacao() == 1) {
            txtSituacaoFicha.setText("Bloqueada");
        } else {
            txtSituacaoFicha.setText("Liberada");
        }

        // The rejection block exists only for answers that carry a justification; its text view is
        // tagged so editarRespostas can copy the text back, and it stays null there otherwise.
        if (respostasFichas.getJustificativaRejeicao() != null) {
            //motivo do retorno
            TextView motivoRejeicao = new TextView(this);
            motivoRejeicao.setText("Motivo rejeição:");
            motivoRejeicao.setTextColor(Color.BLACK);
            motivoRejeicao.setTextSize(20);
            motivoRejeicao.setLayoutParams(paramsItens);
            linearLayoutContainer.addView(motivoRejeicao);

            ScrollView scrollView = new ScrollView(this);
            LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);

            TextView editHistorico = new TextView(this);
            editHistorico.setTag("motivoRejeicaoTag");
            editHistorico.setId(View.generateViewId());
            editHistorico.setTextSize(15);
            editHistorico.setText(respostasFichas.getJustificativaRejeicao());

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(5);
            linearLayout.addView(editHistorico);
            scrollView.addView(linearLayout);
            scrollView.setHorizontalScrollBarEnabled(true);
            linearLayoutContainer.addView(scrollView);
        }

        //entrada de dadosGerais
        TextView txtTituloFichaPreenchimento = new TextView(this);
        txtTituloFichaPreenchimento.setText("Titulo do Preenchimento:");
        txtTituloFichaPreenchimento.setTextColor(Color.BLACK);
        txtTituloFichaPreenchimento.setTextSize(20);
        txtTituloFichaPreenchimento.setHint("Ex: Ficha de Escavação Comum");
        txtTituloFichaPreenchimento.setLayoutParams(paramsItens);
        linearLayoutContainer.addView(txtTituloFichaPreenchimento);

        EditText editTitulo = new EditText(this);
        editTitulo.setGravity(Gravity.BOTTOM);
        editTitulo.setLayoutParams(params);
        editTitulo.setTextSize(15);
        editTitulo.setTag("textTituloPreechimentTag");
        // Tagged so editarRespostas can read the edited title back from the view tree.
        editTitulo.setText(respostasFichas.getTituloDaResposta());
        linearLayoutContainer.addView(editTitulo);

        TextView textViewItensGerais = new TextView(this);
        textViewItensGerais.setText("Itens Gerais");
        textViewItensGerais.setTextColor(Color.BLACK);
        textViewItensGerais.setTextSize(20);
        textViewItensGerais.setLayoutParams(paramsItens);
        linearLayoutContainer.addView(textViewItensGerais);

        // A 2-pixel tall full-width bar drawn as a section divider.
        LinearLayout linearLayoutView = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        linearLayoutView.setLayoutParams(lp);
        linearLayoutView.setBackgroundColor(Color.parseColor("#017152"));
        linearLayoutContainer.addView(linearLayoutView);

        LinearLayout linearLayoutGeral = new LinearLayout(this);
        linearLayoutGeral.setOrientation(LinearLayout.VERTICAL);

        TextView textViewItensGeraisTitulo = new TextView(this);
        textViewItensGeraisTitulo.setText("Selecione uma empreiteira:");
        textViewItensGeraisTitulo.setTextColor(Color.BLACK);
        textViewItensGeraisTitulo.setTextSize(15);
        textViewItensGeraisTitulo.setLayoutParams(paramsItens);
        linearLayoutContainer.addView(textViewItensGeraisTitulo);

        MySpinner simpleSpinner = new MySpinner(this);
        // empreitaNome and idsEmp are filled in the same order, so a spinner position indexes both
        // lists.
        List<String> empreitaNome = new ArrayList<>();
        List<String> idsEmp = new ArrayList<>();

        for (Empreiteira empreiteira : empreiteiras) {
            empreitaNome.add(empreiteira.getNome());
            idsEmp.add(String.valueOf(empreiteira.getId()));
        }

        ArrayAdapter adapterEmpreiteiras = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, empreitaNome);
        simpleSpinner.setAdapter(adapterEmpreiteiras);
        // Starts from this answer's contractor, so no earlier form's choice is kept when the
        // spinner selects nothing.
        empreiteiraSelecioandaId = respostasFichas.getEmpreiteiraId();
        // indexOf gives the position of the stored contractor id in idsEmp, or -1 when that id is
        // not among this activity's contractors; the parse only turns the int into a string and
        // back.
        simpleSpinner.setSelection(Integer.parseInt(String.valueOf(idsEmp.indexOf(String.valueOf(respostasFichas.getEmpreiteiraId())))));
        simpleSpinner.setBackgroundColor(Color.LTGRAY);
        simpleSpinner.setLayoutParams(paramsTituloDependencia);

        simpleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position back to the contractor id through the parallel idsEmp
                // list.
                empreiteiraSelecioandaId = Integer.parseInt(idsEmp.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        linearLayoutGeral.addView(simpleSpinner);

        //criacao dos itens genericos
        List<ItensGenericosRespostas> ord = itensGenRes.stream().sorted((i1, i2) ->
                Integer.valueOf(i1.getOrdem()).compareTo(Integer.valueOf(i2.getOrdem()))).collect(Collectors.toList());
        for (ItensGenericosRespostas itensGenericos : ord) {
            TextView textViewNome = new TextView(this);
            textViewNome.setTextSize(15);
            textViewNome.setTextColor(Color.BLACK);
            textViewNome.setText("Item : " + itensGenericos.getNome());
            textViewNome.setLayoutParams(paramsTituloDependencia);

            TextView txtReferencia = new TextView(this);
            txtReferencia.setTextSize(15);
            txtReferencia.setTextColor(Color.BLACK);
            txtReferencia.setText("Referência : " + itensGenericos.getReferencia());
            textViewNome.setLayoutParams(paramsTituloDependencia);

            linearLayoutGeral.addView(textViewNome);
            linearLayoutGeral.addView(txtReferencia);

            // Type 1 becomes a free-text field; every other type becomes a spinner of fixed
            // options. Both are tagged "itensGenTag" plus the row id, and editarRespostas tells
            // them apart by view class.
            if (itensGenericos.getTipo() == 1) {
                EditTextAux edtReferencia = new EditTextAux(this);
                edtReferencia.setHeight(120);
                edtReferencia.setBackgroundResource(R.xml.backtext);
                edtReferencia.setGravity(Gravity.BOTTOM);
                edtReferencia.setLayoutParams(params1);
                edtReferencia.setScroller(new Scroller(this));
                edtReferencia.setVerticalScrollBarEnabled(true);
                // The tag joins the view to its ItensGenericosRespostas row; editarRespostas looks
                // it up with the same prefix and id.
                edtReferencia.setTag("itensGenTag" + itensGenericos.getId());
                edtReferencia.setText(itensGenericos.getConteudoResposta());
                linearLayoutGeral.addView(edtReferencia);
            } else {
                MySpinner simpleSpinnerItGen = new MySpinner(this);
                try {
                    // The options string is split on commas, so "A,B,C" gives three entries, and
                    // the stored content is preselected by its index in that list.
                    List<String> opcoesItens = Arrays.asList(itensGenericos.getOpcoesRespostasItensOrigin().split(","));
                    ArrayAdapter adapterOpcoes = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, opcoesItens);
                    simpleSpinnerItGen.setAdapter(adapterOpcoes);
                    simpleSpinnerItGen.setSelection(opcoesItens.indexOf(itensGenericos.getConteudoResposta()));
                    simpleSpinnerItGen.setBackgroundColor(Color.LTGRAY);
                    simpleSpinnerItGen.setIdentificador(String.valueOf(itensGenericos.getId()));
                    simpleSpinnerItGen.setTag("itensGenTag" + itensGenericos.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                linearLayoutGeral.addView(simpleSpinnerItGen);
            }
        }
        linearLayoutContainer.addView(linearLayoutGeral);

        LinearLayout auxEtapaChk;
        LinearLayout auxEtapaBotao;

        TextView textViewItensVerificaveis = new TextView(this);
        textViewItensVerificaveis.setText("Itens Verificáveis");
        textViewItensVerificaveis.setTextColor(Color.BLACK);
        textViewItensVerificaveis.setTextSize(20);
        textViewItensVerificaveis.setLayoutParams(paramsItens);
        LinearLayout linearLayoutView2 = new LinearLayout(this);
        linearLayoutView2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2));
        linearLayoutView2.setBackgroundColor(Color.parseColor("#017152"));
        linearLayoutContainer.addView(textViewItensVerificaveis);
        linearLayoutContainer.addView(linearLayoutView2);

        // Each group gets a centered title, a 1-pixel line and then one block of radio groups, one
        // per answered item in that group.
        for (Grupos grupo : grupos) {
            TextView tvNomeGrupo = new TextView(this);
            tvNomeGrupo.setTextAppearance(android.R.style.TextAppearance_Material_Title);
            tvNomeGrupo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvNomeGrupo.setTextSize(16);
            tvNomeGrupo.setTextColor(Color.BLACK);
            tvNomeGrupo.setText("Grupo : " + grupo.getNome());
            tvNomeGrupo.setLayoutParams(paramsGrupos);
            tvNomeGrupo.setTag("gruposItensTags" + grupo.getId());

            View linha = new View(this);
            linha.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            linha.setBackgroundColor(Color.parseColor("#006f62"));

            linearLayoutContainer.addView(tvNomeGrupo);
            linearLayoutContainer.addView(linha);

            // Values follow the placeholder order of the query below: group id first, then answer
            // id.
            String[] identificador = {String.valueOf(grupo.getId()), idDaResposta};

            // Reassigns the field with this group's items only, so after the loop it holds the
            // last group's items.
            itensRespostasList = ItensRespostas.procurar(getApplicationContext(), null,
                    "grupo_id= ?  AND resposta_id= ?", identificador, null);

            auxEtapaChk = new LinearLayout(EditRespostaFichaVerficacao.this);
            auxEtapaBotao = new LinearLayout(EditRespostaFichaVerficacao.this);


            for (ItensRespostas itensList : itensRespostasList) {
                TextView textViewItens = new TextView(this);
                textViewItens.setTextSize(15);
                textViewItens.setTextColor(Color.BLACK);
                textViewItens.setText("Item : " + itensList.getNome());
                textViewItens.setLayoutParams(paramsTitulo);

                RadioGroup group = new RadioGroup(this);
                group.setOrientation(RadioGroup.HORIZONTAL);
                // The tag carries the answer-item id so editarRespostas can find this radio group
                // with findViewWithTag.
                group.setTag("radioGroupTag" + itensList.getId());

                simChk = new RadioButton(this);
                simChk.setText("Sim");
                simChk.setTag("simChk" + itensList.getId());
                simChk.setTag(View.generateViewId());

                naoChk = new RadioButton(this);
                naoChk.setText("Não");
                // This tag uses the item id rather than the answer-item id; editarRespostas saves
                // it as botaoNaoRespostasId, and the correction block matches it against
                // botoes_nao_id.
                naoChk.setTag("naoChk" + itensList.getItemId());
                // A generated id lets this button be a key in idsDosBotoesItemNConfm and be found
                // again with findViewById once the form is attached.
                naoChk.setId(View.generateViewId());

                naoVerfChk = new RadioButton(this);
                naoVerfChk.setText("Não Verificado");
                naoVerfChk.setTag("nãoVerfChk" + itensList.getId());
                naoVerfChk.setId(View.generateViewId());

                naoApliChk = new RadioButton(this);
                naoApliChk.setText("Não Aplicável");
                naoApliChk.setTag("naoApliChk" + itensList.getId());
                naoApliChk.setId(View.generateViewId());

                LinearLayout horizontalLayout = new LinearLayout(this);
                group.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
                // This later call replaces the horizontal orientation set above, so the four
                // buttons are stacked vertically.
                group.setOrientation(LinearLayout.VERTICAL);
                // Buttons are added in the order Sim, Não, Não Aplicável, Não Verificado.
                group.addView(simChk);
                group.addView(naoChk);
                group.addView(naoApliChk);
                group.addView(naoVerfChk);

                horizontalLayout.addView(group);

                // The stored text picks the checked button case-insensitively; any value other
                // than "Não", "Sim" or "Não Aplicável", such as "x", checks "Não Verificado".
                if (itensList.getRespostaItem().equalsIgnoreCase("Não")) {
                    naoChk.setChecked(true);
                } else if (itensList.getRespostaItem().equalsIgnoreCase("Sim")) {
                    simChk.setChecked(true);
                } else if (itensList.getRespostaItem().equalsIgnoreCase("Não Aplicável")) {
                    naoApliChk.setChecked(true);
                } else {
                    naoVerfChk.setChecked(true);
                }

                // Every item is registered here, whatever its stored answer, so each "Não" button
                // later gets a listener that can build its correction block.
                idsDosBotoesItemNConfm.put(naoChk.getId(), itensList.getRespostaItemNaoConforme());
                // A 2-pixel spacer is made per item; the one made for the group's last item is the
                // one added after the group.
                auxEtapaBotao = new LinearLayout(EditRespostaFichaVerficacao.this);
                auxEtapaBotao.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                auxEtapaBotao.setId(View.generateViewId());

                // All items of one group are stacked in this single vertical container, each as
                // its title followed by its radio buttons.
                auxEtapaChk.setOrientation(LinearLayout.VERTICAL);
                auxEtapaChk.addView(textViewItens);
                auxEtapaChk.addView(horizontalLayout);
            }

            linearLayoutContainer.addView(auxEtapaChk);
            linearLayoutContainer.addView(auxEtapaBotao);
        }

        TextView txtObservcoesGeraisText = new TextView(this);
        txtObservcoesGeraisText.setText("Observações Gerais:");
        txtObservcoesGeraisText.setTextColor(Color.BLACK);
        txtObservcoesGeraisText.setTextSize(20);
        txtObservcoesGeraisText.setLayoutParams(paramsItens);

        LinearLayout linearLayoutBarraInferiro = new LinearLayout(this);
        linearLayoutBarraInferiro.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2));
        linearLayoutBarraInferiro.setBackgroundColor(Color.parseColor("#017152"));

        EditText editObservcoesGerais = new EditText(this);
        editObservcoesGerais.setHeight(120);
        editObservcoesGerais.setBackgroundResource(R.xml.backtext);
        editObservcoesGerais.setGravity(Gravity.BOTTOM);
        editObservcoesGerais.setLayoutParams(params1);
        editObservcoesGerais.setScroller(new Scroller(this));
        editObservcoesGerais.setVerticalScrollBarEnabled(true);
        editObservcoesGerais.setTag("observacoesGeraisTag");
        // Tagged so editarRespostas can read the general observations back.
        editObservcoesGerais.setText(respostasFichas.getObservacoes());

        //Fotos
        List<Bitmap> bmp = new ArrayList<>();
        CarouselView carouselView = new CarouselView(this, null);
        // Loads the answer's stored photos and decodes each byte array into a bitmap for the
        // carousel.
        List<Fotos> fotos = Fotos.procurar(getApplicationContext(), null,
                "resposta_id=?", new String[]{idDaResposta}, null);
        for (Fotos fto : fotos) {
            Bitmap bitmap = (BitmapFactory.decodeByteArray(fto.getFotos(), 0, fto.getFotos().length));
            bmp.add(bitmap);
        }

        // The carousel asks for pages by index, and the page count is bmp.size(), so each index
        // points at one decoded photo.
        final ImageListener imageListener = (position, imageView) -> imageView.setImageBitmap(bmp.get(position));
        // Width comes from the window attributes and height is fixed at 200 pixels.
        LinearLayout.LayoutParams lpCarousel = new LinearLayout.LayoutParams(getWindow().getAttributes().width, 200);
        carouselView.setLayoutParams(lpCarousel);
        carouselView.setPageCount(bmp.size());
        carouselView.setImageListener(imageListener);
        // The "fotos" tag lets onActivityResult find this carousel and replace it after a new
        // pick.
        carouselView.setTag("fotos");

        btnAnexarFotos = new Button(this);
        btnAnexarFotos.setText("Anexar Fotos");
        btnAnexarFotos.setWidth(40);
        linearLayoutContainer.addView(txtObservcoesGeraisText);
        linearLayoutContainer.addView(linearLayoutBarraInferiro);
        linearLayoutContainer.addView(editObservcoesGerais);
        linearLayoutContainer.addView(btnAnexarFotos);
        linearLayoutContainer.addView(carouselView);

        // For each "Não" button registered above, prepares a "Corrigido ?" Sim/Não group and an
        // explanation field; they are shown at once if the button is checked and later whenever it
        // becomes checked.
        for (Map.Entry<Integer, String> dados : idsDosBotoesItemNConfm.entrySet()) {
            RadioGroup group = new RadioGroup(this);
            group.setOrientation(RadioGroup.HORIZONTAL);

            RadioButton radioGroupSimItem = new RadioButton(this);
            RadioButton radioGroupNaoItem = new RadioButton(this);
            LinearLayout linearLayoutCorrigir = new LinearLayout(this);
            TextView txtCorrigido = new TextView(this);

            // Lookup by id works here because every item view was already attached to the
            // container earlier in this method.
            RadioButton botaoNao = findViewById(dados.getKey());
            AutoCompleteTextView corrigido = new AutoCompleteTextView(this);
            corrigido.setHint("Como foi corrigido ? / Porque não foi corrigido ?");
            corrigido.setTextSize(14);
            // The button's parent is its RadioGroup and that group's parent is the item's
            // horizontal layout, which is turned vertical so the correction views stack below the
            // buttons.
            LinearLayout linearLayoutNaoConf = (LinearLayout) botaoNao.getParent().getParent();
            linearLayoutNaoConf.setOrientation(LinearLayout.VERTICAL);

            List<String> sugestoes = new ArrayList<>();
            // The suggestion list always has one entry: the item's stored non-conformity text, or
            // "Sem opcoes cadastradas" when that is null.
            if (idsDosBotoesItemNConfm.get(botaoNao.getId()) != null) {
                sugestoes.add(idsDosBotoesItemNConfm.get(botaoNao.getId()));
            } else {
                sugestoes.add("Sem opcoes cadastradas");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(EditRespostaFichaVerficacao.this,
                    android.R.layout.simple_list_item_1, sugestoes);

            // Finds the stored answer row by the button's tag and the answer id, to prefill the
            // correction answer and text.
            ItensRespostas itensRespostas = ItensRespostas.
                    procurarRespostaItemUnico(getApplicationContext(), null,
                            "botoes_nao_id=? AND resposta_id=?",
                            new String[]{String.valueOf(botaoNao.getTag()), String.valueOf(idDaResposta)}, null);

            // For an item whose stored answer was "Não", the correction block is built now,
            // because the listener below only reacts to later changes.
            if (botaoNao.isChecked()) {
                txtCorrigido.setWidth(50);
                txtCorrigido.setTextSize(15);
                txtCorrigido.setTextColor(Color.BLACK);
                txtCorrigido.setText(" Corrigido ?");
                txtCorrigido.setHeight(30);
                txtCorrigido.setLayoutParams(params);

                radioGroupSimItem.setText("Sim");
                radioGroupSimItem.setId(View.generateViewId());

                radioGroupNaoItem.setText("Não");
                radioGroupNaoItem.setId(View.generateViewId());

                if (itensRespostas != null) {
                    try {
                        // Any exception here, for example from a null corrected value, is printed
                        // and leaves both buttons unchecked.
                        if (itensRespostas.getItemCorrigido().equalsIgnoreCase("Sim")) {
                            radioGroupSimItem.setChecked(true);
                        } else {
                            radioGroupNaoItem.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                group.addView(radioGroupSimItem);
                group.addView(radioGroupNaoItem);
                // The suffix is the "Não" button's view id, which is the checked id
                // editarRespostas reads from the item's radio group, so the two tags match.
                group.setTag("radioGroupItemCorridoTag" + dados.getKey());

                corrigido.setHeight(120);
                corrigido.setGravity(Gravity.BOTTOM);
                corrigido.setVerticalScrollBarEnabled(true);
                corrigido.setTag("textFieldItemCorridoTag" + dados.getKey());
                corrigido.setAdapter(adapter);

                try {
                    if (itensRespostas != null) {
                        corrigido.setText(itensRespostas.getRespostaItemNaoConforme());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                linearLayoutCorrigir.addView(group);
                linearLayoutNaoConf.addView(txtCorrigido);
                linearLayoutNaoConf.addView(linearLayoutCorrigir);
                linearLayoutNaoConf.addView(corrigido);
            }
            // Checking "Não" adds the correction views and checking any other button removes them,
            // so the block appears only while "Não" is selected.
            botaoNao.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    txtCorrigido.setWidth(50);
                    txtCorrigido.setTextSize(15);
                    txtCorrigido.setTextColor(Color.BLACK);
                    txtCorrigido.setText(" Corrigido ?");
                    txtCorrigido.setHeight(40);
                    txtCorrigido.setLayoutParams(params);

                    radioGroupSimItem.setText("Sim");
                    // New ids are generated on every check, so the ids of these buttons change
                    // each time the block is shown again.
                    radioGroupSimItem.setId(View.generateViewId());

                    radioGroupNaoItem.setText("Não");
                    radioGroupNaoItem.setId(View.generateViewId());

                    group.addView(radioGroupSimItem);
                    group.addView(radioGroupNaoItem);
                    group.setTag("radioGroupItemCorridoTag" + dados.getKey());

                    corrigido.setHeight(120);
                    corrigido.setGravity(Gravity.BOTTOM);
                    corrigido.setVerticalScrollBarEnabled(true);
                    corrigido.setTag("textFieldItemCorridoTag" + dados.getKey());
                    corrigido.setAdapter(adapter);

                    linearLayoutCorrigir.addView(group);
                    linearLayoutNaoConf.addView(txtCorrigido);
                    linearLayoutNaoConf.addView(linearLayoutCorrigir);
                    linearLayoutNaoConf.addView(corrigido);
                } else {
                    // Views are removed from the inside out: the buttons from their group, the
                    // group from its row, then the row, label and text field from the item layout.
                    group.removeView(radioGroupSimItem);
                    group.removeView(radioGroupNaoItem);
                    linearLayoutCorrigir.removeView(group);
                    linearLayoutNaoConf.removeView(txtCorrigido);
                    linearLayoutNaoConf.removeView(linearLayoutCorrigir);
                    linearLayoutNaoConf.removeView(corrigido);
                }
            });
        }

        btnAnexarFotos.setOnClickListener((v) -> {
            // Without read permission the click only requests it, with request code 100, and
            // returns; the picker opens on a later click once permission is granted.
            if (ActivityCompat.checkSelfPermission(EditRespostaFichaVerficacao.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(EditRespostaFichaVerficacao.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 100);
                return;
            }
            // Opens a content picker for images that allows several to be chosen; the result comes
            // back with request code 1.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        });

        // Each touchable view under linearLayout goes through Validator.validateNotNull; the
        // answer is saved with flag 1 and the screen closed only when no call returned false,
        // otherwise nothing is saved.
        btnFinalizar.setOnClickListener((v) -> {
            //Fazer valiação dos campos
            List<View> views = linearLayout.getTouchables();
            List<Boolean> validacoes = new ArrayList<>();
            try {
                for (View vl : views) {
                    boolean campoValido = Validator.validateNotNull(vl, "O campo não pode ser nulo !");
                    validacoes.add(campoValido);
                }
                if (!validacoes.contains(false)) {
                    // Any failure in editarRespostas reaches the error toast here.
                    editarRespostas(1);
                    Toast toast = Toast.makeText(EditRespostaFichaVerficacao.this, "Alteracoes realizadas com sucesso!", Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(EditRespostaFichaVerficacao.this, "Erro ao salvar alteracoes !", Toast.LENGTH_LONG);
                toast.show();
            }
        });

        // Same check as "Finalizar", but the answer is saved with flag 0, which the header shows
        // as not synchronized.
        btnTerminarDepois.setOnClickListener((v) -> {
            List<View> views = linearLayout.getTouchables();
            List<Boolean> validacoes = new ArrayList<>();
            try {
                for (View vl : views) {
                    boolean campoValido = Validator.validateNotNull(vl, "O campo não pode ser nulo !");
                    validacoes.add(campoValido);
                }
                if (!validacoes.contains(false)) {
                    editarRespostas(0);
                    Toast toast = Toast.makeText(EditRespostaFichaVerficacao.this, "Alteracoes realizadas com sucesso!", Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(EditRespostaFichaVerficacao.this, "Erro ao salvar alteracoes !", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A fresh carousel is made on every result but used only for a gallery pick.
        CarouselView carouselView = new CarouselView(this, null);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only a gallery pick sets this list, and a later pick replaces an earlier one. Once
            // it is non-null, editarRespostas deletes every stored photo of the answer and stores
            // only this list.
            listaDeFtos = new ArrayList<>();
            List<Bitmap> bmp = new ArrayList<>();
            // ClipData is present when several images were picked; a single pick comes back
            // through getData instead.
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                        // Images that cannot be decoded are skipped, so listaDeFtos and bmp keep
                        // the same length and order.
                        if (bitmap == null) continue;
                        // Each picked image is stored as a JPEG at quality 50, and those bytes are
                        // what editarRespostas saves.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        listaDeFtos.add(baos.toByteArray());
                        bmp.add(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Uri uri = intent.getData();
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // In the single-pick path, a failed decode or open is caught below and leaves
                    // both lists empty.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    listaDeFtos.add(baos.toByteArray());
                    bmp.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final ImageListener imageListener = (position, imageView) -> imageView.setImageBitmap(bmp.get(position));
            LinearLayout.LayoutParams lpCarousel = new LinearLayout.LayoutParams(getWindow().getAttributes().width, 200);
            carouselView.setLayoutParams(lpCarousel);
            carouselView.setPageCount(bmp.size());
            carouselView.setImageListener(imageListener);
            carouselView.setTag("fotos");
            try {
                // The old carousel is found by its "fotos" tag and replaced by the new one, which
                // now shows only the newly picked images.
                CarouselView fotosAnteriores = linearLayoutContainer.findViewWithTag("fotos");
                linearLayoutContainer.removeView(fotosAnteriores);
                linearLayoutContainer.addView(carouselView);
            } catch (Exception exception) {
                linearLayoutContainer.addView(carouselView);
            }
        }
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            // Asks the media scanner to index the new camera file so it shows up in galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            caminhoDaImagem = uri.getPath();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the edited answer and all its rows back, reading each value from the views built in
     * onCreate by their tags. The answer row is saved first, then generic items, then verifiable
     * items group by group, then photos.
     */
    public void editarRespostas(int sincronismo) throws Exception {
        EditText tituloDoRelatorio = linearLayout.findViewWithTag("textTituloPreechimentTag");
        // Null when the answer had no rejection justification, in which case no justification is
        // set on the saved row.
        TextView motivoRejeicao = linearLayout.findViewWithTag("motivoRejeicaoTag");
        EditText observacoesGerais = linearLayout.findViewWithTag("observacoesGeraisTag");

        RespostasFicha respostasFicha = new RespostasFicha();
        // The new object takes the existing answer's id, and header fields are copied from the
        // loaded form and revision rather than from the views.
        respostasFicha.setId(Integer.parseInt(idDaResposta));
        respostasFicha.setModeloFichaId(fichas.getId());
        // The date is stored as the Date.toString form of the current time.
        respostasFicha.setData(String.valueOf(new Date()));
        respostasFicha.setUsuarioId(usuarioId);
        respostasFicha.setCategoriaDescricao(fichas.getCategoria());
        respostasFicha.setTitulo(fichas.getTitulo());
        respostasFicha.setRevisaoId(revisoes.getId());
        respostasFicha.setDescrição(fichas.getDescrição());
        respostasFicha.setSincronismo(sincronismo);
        respostasFicha.setIdDaFichaRejeitada(respostasFichas.getIdDaFichaRejeitada());
        respostasFicha.setObservacoes(String.valueOf(observacoesGerais.getText()));
        respostasFicha.setTituloDaResposta(String.valueOf(tituloDoRelatorio.getText()));
        // Uses the static contractor id, which holds either this answer's stored contractor or the
        // last spinner choice.
        respostasFicha.setEmpreiteiraId(empreiteiraSelecioandaId);
        if (motivoRejeicao != null) {
            respostasFicha.setJustificativaRejeicao(String.valueOf(motivoRejeicao.getText()));
        }
        respostasFicha.salvar(getBaseContext());
        try {
            for (ItensGenericosRespostas dados : itensGenRes) {
                // The view class decides the stored type: a text field saves its text as type 1
                // and a spinner saves its selected item and option list as type 2.
                View itemGenerico = linearLayoutContainer.findViewWithTag("itensGenTag" + dados.getId());
                ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();

                if (itemGenerico instanceof EditTextAux) {
                    EditTextAux dadosEditText = (EditTextAux) itemGenerico;

                    itensGenericosRespostas.setId(dados.getId());
                    itensGenericosRespostas.setConteudoResposta(String.valueOf(dadosEditText.getText()));
                    itensGenericosRespostas.setRespostaId(Integer.parseInt(idDaResposta));
                    itensGenericosRespostas.setReferencia(dados.getReferencia());
                    itensGenericosRespostas.setIdDoItemGenerico(dados.getIdDoItemGenerico());
                    itensGenericosRespostas.setNome(dados.getNome());
                    itensGenericosRespostas.setTipo(1);

                } else if (itemGenerico instanceof MySpinner) {
                    MySpinner dadosSpinner = (MySpinner) itemGenerico;

                    itensGenericosRespostas.setId(dados.getId());
                    itensGenericosRespostas.setConteudoResposta(String.valueOf(dadosSpinner.getSelectedItem()));
                    itensGenericosRespostas.setRespostaId(Integer.parseInt(idDaResposta));
                    itensGenericosRespostas.setReferencia(dados.getReferencia());
                    itensGenericosRespostas.setIdDoItemGenerico(dados.getIdDoItemGenerico());
                    itensGenericosRespostas.setOpcoesRespostasItensOrigin(dados.getOpcoesRespostasItensOrigin());
                    itensGenericosRespostas.setNome(dados.getNome());
                    itensGenericosRespostas.setTipo(2);
                }
                itensGenericosRespostas.setIdItensGenRejeitados(dados.getIdItensGenRejeitados());
                itensGenericosRespostas.salvar(getBaseContext());
            }
            // Items are read again from storage for each group, in the query's placeholder order
            // of answer id then group id, so the saved rows match the tags built in onCreate.
            for (Grupos grupos : grupos) {
                String[] itensIdentificador = {String.valueOf(respostasFichas.getId()), String.valueOf(grupos.getId())};
                itensRespostasList = ItensRespostas.procurar(getApplicationContext(), null,
                        "resposta_id= ? AND grupo_id= ?",
                        itensIdentificador, null);

                for (ItensRespostas itensRespostas : itensRespostasList) {
                    ItensRespostas itensRespostasAdd = new ItensRespostas();

                    RadioGroup radioGroupRespostas = linearLayoutContainer.findViewWithTag("radioGroupTag" + itensRespostas.getId());

                    itensRespostasAdd.setId(itensRespostas.getId());
                    itensRespostasAdd.setGrupoId(itensRespostas.getGrupoId());
                    itensRespostasAdd.setRespostaId(Integer.parseInt(idDaResposta));
                    itensRespostasAdd.setNome(itensRespostas.getNome());
                    itensRespostasAdd.setDescricaoGrupo(grupos.getNome());
                    itensRespostasAdd.setItemId(itensRespostas.getItemId());
                    itensRespostasAdd.setIdDosItensRejeitados(itensRespostas.getIdDosItensRejeitados());

                    // -1 means no button in the group is checked, and then the item is not saved
                    // at all.
                    int idSelecionado = radioGroupRespostas.getCheckedRadioButtonId();
                    if (idSelecionado != -1) {
                        RadioButton butoes = radioGroupRespostas.findViewById(idSelecionado);
                        String descricaoItemSelecionado = (String) butoes.getText();

                        itensRespostasAdd.setRespostaItem(descricaoItemSelecionado);
                        // The clicked button's tag is stored as botaoNaoRespostasId; for "Não"
                        // that is "naoChk" plus the item id, which the correction lookup in
                        // onCreate queries by.
                        itensRespostasAdd.setBotaoNaoRespostasId(String.valueOf(butoes.getTag()));

                        if (descricaoItemSelecionado.equalsIgnoreCase("Não")) {
                            // idSelecionado is the "Não" button's id here, the same suffix used
                            // for the correction group and text field tags.
                            RadioGroup radioJaCorrigido = linearLayoutContainer.findViewWithTag("radioGroupItemCorridoTag" + idSelecionado);
                            RadioButton butoesCorrigidos = radioJaCorrigido.findViewById(radioJaCorrigido.getCheckedRadioButtonId());
                            // A "Corrigido ?" left unanswered is stored empty.
                            String descricaoItemSelecionadoCorrigido = butoesCorrigidos == null ? "" : (String) butoesCorrigidos.getText();
                            itensRespostasAdd.setItemCorrigido(descricaoItemSelecionadoCorrigido);

                            EditText textFieldItemCorrido = linearLayoutContainer.findViewWithTag("textFieldItemCorridoTag" + idSelecionado);
                            itensRespostasAdd.setRespostaItemNaoConforme(String.valueOf(textFieldItemCorrido.getText()));
                        }
                        itensRespostasAdd.salvar(getBaseContext());
                    }
                }
            }
            // A failure while saving photos is printed and does not abort the save; the rows
            // written before it stay saved.
            try {
                if (listaDeFtos != null) {
                    // Photos are replaced as a whole, by deleting every stored photo and then
                    // inserting the new list. This happens only when a gallery pick was received
                    // during this visit.
                    new Fotos().excluir(EditRespostaFichaVerficacao.this, Integer.parseInt(idDaResposta));
                    for (byte[] itensFotos : listaDeFtos) {
                        Fotos fotos = new Fotos();
                        fotos.setFotos(itensFotos);
                        fotos.setRespostaId(Long.parseLong(idDaResposta));
                        fotos.criar(EditRespostaFichaVerficacao.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            // Reaches the caller, which shows the error and keeps the screen open.
            throw new Exception(t);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Lets the navigation controller of nav_host_frame handle up navigation and falls back to
        // the default behavior when it does not navigate.
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.nav_host_frame), mAppBarConfiguration) || super.onSupportNavigateUp();
    }
}
