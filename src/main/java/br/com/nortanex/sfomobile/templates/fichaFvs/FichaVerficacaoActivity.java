/*
 * Builds a verification form screen at runtime from records in the local database, then lets the
 * user answer it, attach photos and save the answers. onCreate loads the form, its revision,
 * groups, generic items and contractors, and adds one tagged input view per record to the
 * container. onResume attaches the listeners: each item's "Não" button gets one that shows or
 * hides a "Corrigido ?" question and a text field, and the two save buttons call gravarRespostas.
 * gravarRespostas finds every input again through the same tag strings, so building and saving
 * must use matching tags. onActivityResult fills the photo list that saving stores.
 */
package br.com.nortanex.sfomobile.templates.fichaFvs;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

public class FichaVerficacaoActivity extends AppCompatActivity {

    /**
     * Request code for the camera capture. The gallery picker uses the literal 1, and
     * onActivityResult tells the two apart by this value.
     */
    private static final int CAMERA = 2;
    LinearLayout linearLayout;
    private AppBarConfiguration mAppBarConfiguration;
    TextView txtTituloFicha;
    TextView txtDescricaoFicha;
    TextView txtcategoriaFicha;
    TextView txtAvalidorFicha;
    TextView txtSituacaoFicha;
    LinearLayout linearLayoutContainer;
    LinearLayout idContainerSinc;
    private Button btnFinalizar;
    private Button btnTerminarDepois;
    /**
     * Path of the latest camera photo, set only when a camera result arrives with RESULT_OK.
     */
    private String caminhoDaImagem;
    private ImageView imageView;
    /**
     * Target file Uri for the camera capture. It is set just before the camera is launched and
     * read back in onActivityResult to scan the file and record its path.
     */
    private Uri uri;
    /**
     * Read from the "info" preferences, with 0 when no user id is stored. It is copied into each
     * saved answer sheet.
     */
    long usuarioId;
    private Button btnAnexarFotos;
    /**
     * JPEG bytes of the photos from the latest gallery pick. gravarRespostas stores one row per
     * entry.
     */
    List<byte[]> listaDeFtos;
    /**
     * Set at the end of the first onResume so that the Não listeners are attached only once per
     * activity instance.
     */
    private boolean observadoresAnexados;
    List<Grupos> grupos;
    /**
     * Reassigned per group in both onCreate and gravarRespostas, so after either loop it holds
     * only the last group's items.
     */
    List<Itens> itens;
    List<ItensGenericos> itensGenericos;
    Fichas fichas;
    Revisoes revisoes;
    List<Empreiteira> empreiteiras;
    MultiValuedMap<Long,String> mapaIdsGruposOpcaoNao;
    /**
     * Maps the generated view id of each item's Não button to two strings: the button's tag
     * ("naoChk" + item id) and the item's default answer. onResume uses the tag to find the button
     * again and the default answer to fill the suggestion list.
     */
    Map<Integer,String[]> idsDosBotoesItemNConfm = new HashMap<>();
    /**
     * Static, so the value is shared by every instance of this screen and outlives it. It keeps
     * its prior value (0 at first) until the contractor spinner reports a selection, and that
     * value is what gravarRespostas saves.
     */
    private static int empreiteiraSelecioandaId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_verificacao_servico);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences prefe = getSharedPreferences("info", Context.MODE_PRIVATE);
        // Falls back to 0 when no "usuario_id" entry exists.
        usuarioId = prefe.getLong("usuario_id",0);

        final FloatingActionButton fabAddFoto = findViewById(R.id.tirarFoto);
        // Launches the camera so that it writes a full-size JPEG into the public Pictures folder,
        // named by the current time in milliseconds. The result comes back with request code
        // CAMERA.
        fabAddFoto.setOnClickListener(view -> {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            uri = Uri.fromFile(new File(file.getPath() + "/" + System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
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
        idContainerSinc = findViewById(R.id.idContainerSinc);
        mapaIdsGruposOpcaoNao = new ArrayListValuedHashMap<>();

        //ficha que está sendo passada como parâmetro da atividade anterior.
        Bundle params = getIntent().getExtras();

        //ocultando botão de enviar dados.
        idContainerSinc.setVisibility(View.INVISIBLE);

        //Recupera a ficha que foi passada como parametro pela lista de fichas
        String[] argsIdDaFicha = {String.valueOf(params.getString("idDaFicha"))};
        // Loads the form whose id came in the "idDaFicha" extra. Everything below chains from it:
        // contractors by its atividade id, the revision by its id, then groups and generic items
        // by the revision id.
        fichas = Fichas.procurarFichaUnica(getApplicationContext(), null, "id= ?", argsIdDaFicha, null);
        empreiteiras = Empreiteira.procurar(getApplicationContext(), null, "atividade_id= ?", new String[]{String.valueOf(fichas.getAtividadeId())},null);
        //Revisão recuperada através do ficha_id
        String[] argsFicha = {String.valueOf(fichas.getId())};
        // Only a single revision is fetched for the form. Its id is the key for both the groups
        // and the generic items.
        revisoes = Revisoes.procurarRevUnica(getApplicationContext(), null, "ficha_id= ?", argsFicha, null);

        //Recuperando os grupos
        String[] argsRevisao = {String.valueOf(revisoes.getId())};
        grupos = Grupos.procurar(getApplicationContext(), null, "revisao_id= ?", argsRevisao, null);

        itensGenericos = ItensGenericos.procurar(getApplicationContext(),null,"revisao_id= ?",argsRevisao,null);
        /*
         * Criação do layout geral inseridos por componentes via programaticamente
         * */
        TableLayout.LayoutParams paramsEditText = new TableLayout.LayoutParams();
        // Margins are in pixels. These parameter objects are shared by many views below, so
        // changing one after the fact affects every view that uses it.
        paramsEditText.setMargins(0, 10, 0, 10);

        TableLayout.LayoutParams paramsEditTextArea = new TableLayout.LayoutParams();
        paramsEditTextArea.setMargins(0, 0, 0, 80);

        TableLayout.LayoutParams paramsTextView = new TableLayout.LayoutParams();
        paramsTextView.setMargins(0, 50, 0, 0);

        TableLayout.LayoutParams paramsTextViewItem = new TableLayout.LayoutParams();
        paramsTextViewItem.setMargins(0, 50, 0, 50);
        paramsTextViewItem.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        paramsTextViewItem.width = LinearLayout.LayoutParams.WRAP_CONTENT;

        TableLayout.LayoutParams paramsTextViewItemDescricao = new TableLayout.LayoutParams();
        paramsTextViewItemDescricao.setMargins(0, 50, 0, 20);
        paramsTextViewItemDescricao.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        paramsTextViewItemDescricao.width = LinearLayout.LayoutParams.WRAP_CONTENT;

        TableLayout.LayoutParams paramsTextViewGrupo = new TableLayout.LayoutParams();
        paramsTextViewGrupo.setMargins(0, 100, 0, 0);
        paramsTextViewGrupo.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        paramsTextViewGrupo.width = LinearLayout.LayoutParams.WRAP_CONTENT;

        txtTituloFicha.setText(fichas.getTitulo());
        txtDescricaoFicha.setText(fichas.getDescrição());
        txtcategoriaFicha.setText(fichas.getCategoria());
        txtAvalidorFicha.setText(fichas.getCoordenador());
        // Only situation 1 is shown as blocked; any other value is shown as released.
        if (fichas.getSituacao() == 1) {
            txtSituacaoFicha.setText("Bloqueada");
        } else {
            txtSituacaoFicha.setText("Liberada");
        }

        final TextView textViewTituloPreenchimento = new TextView(this);
        // This is only a label. The actual input is the EditText added right after it.
        textViewTituloPreenchimento.setText("Titulo do Preenchimento:");
        textViewTituloPreenchimento.setTextColor(Color.BLACK);
        textViewTituloPreenchimento.setTextSize(20);
        textViewTituloPreenchimento.setHint("Ex: Ficha de Escavação Comum");
        textViewTituloPreenchimento.setLayoutParams(paramsTextView);
        linearLayoutContainer.addView(textViewTituloPreenchimento);

        EditText editTextTituloPreenchimento = new EditText(this);
        editTextTituloPreenchimento.setGravity(Gravity.BOTTOM);
        editTextTituloPreenchimento.setLayoutParams(paramsEditText);
        editTextTituloPreenchimento.setTextSize(15);
        // gravarRespostas finds the title field by this exact tag string, so the two must stay
        // equal.
        editTextTituloPreenchimento.setTag("textTituloPreechimentTag");
        linearLayoutContainer.addView(editTextTituloPreenchimento);


        /**
         *Divisão dos itens por grupos
		 */
        final TextView textViewItensGeral = new TextView(this);
        textViewItensGeral.setText("Itens Gerais");
        textViewItensGeral.setTextColor(Color.BLACK);
        textViewItensGeral.setTextSize(20);
        textViewItensGeral.setLayoutParams(paramsTextView);
        linearLayoutContainer.addView(textViewItensGeral);

        LinearLayout linearLayoutlinhaItemGeral = new LinearLayout(this);
        // A full-width divider 2 px tall under the section title.
        LinearLayout.LayoutParams layoutParamsLinhaItemGeral = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        linearLayoutlinhaItemGeral.setLayoutParams(layoutParamsLinhaItemGeral);
        linearLayoutlinhaItemGeral.setBackgroundColor(Color.parseColor("#017152"));
        linearLayoutContainer.addView(linearLayoutlinhaItemGeral);

        // Holds the contractor spinner and every generic item. It is added to the container only
        // after the loop, so it appears below the contractor label.
        final LinearLayout linearLayoutGrupoItensGerais = new LinearLayout(this);
        linearLayoutGrupoItensGerais.setOrientation(LinearLayout.VERTICAL);

        /*00 Selecione a empreiteira*/
            TextView empreiteriaLbl = new TextView(this);
            empreiteriaLbl.setText("Selecione uma empreiteira:");
            empreiteriaLbl.setTextColor(Color.BLACK);
            empreiteriaLbl.setTextSize(15);
            empreiteriaLbl.setLayoutParams(paramsTextView);
            linearLayoutContainer.addView(empreiteriaLbl);

            MySpinner spinnerEmpreiteiras = new MySpinner(this);
            List<String> nomeEmpreiteiras = new ArrayList<>();
            // Ids are kept as strings in a list parallel to the names, so one spinner position
            // indexes both. For example, position 2 gives the third contractor's name and id.
            List<String> idEmpreiteiras = new ArrayList<>();
            for(Empreiteira empreiteira: empreiteiras){
             nomeEmpreiteiras.add(empreiteira.getNome());
             idEmpreiteiras.add(String.valueOf(empreiteira.getId()));
            }
            spinnerEmpreiteiras.setAdapter(new ArrayAdapter<>(
                    this,
                    android.R.layout.simple_spinner_dropdown_item,
                    nomeEmpreiteiras
            ));
            spinnerEmpreiteiras.setBackgroundColor(Color.LTGRAY);
            spinnerEmpreiteiras.setLayoutParams(paramsTextViewItemDescricao);
            spinnerEmpreiteiras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Converts the id back from its string form. The position lines up with the
                    // adapter built from nomeEmpreiteiras.
                    empreiteiraSelecioandaId = Integer.parseInt(idEmpreiteiras.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            linearLayoutGrupoItensGerais.addView(spinnerEmpreiteiras);

        /*00 Fim*/
        //itens genéricos exibidos pela ordem
        for(ItensGenericos itemGenerico : itensGenericos.stream().sorted( (item1,item2)->Long.valueOf(item1.getOrdem()).compareTo(Long.valueOf(item2.getOrdem()))).collect(Collectors.toList())){
            TextView itemTxt = new TextView(this);
            itemTxt.setTextSize(15);
            itemTxt.setTextColor(Color.BLACK);
            itemTxt.setText("Item : "+itemGenerico.getNome());
            itemTxt.setLayoutParams(paramsTextViewItemDescricao);

            TextView referenciaTxt = new TextView(this);
            referenciaTxt.setTextSize(15);
            referenciaTxt.setTextColor(Color.BLACK);
            referenciaTxt.setText("Referência : "+itemGenerico.getReferencia());
            referenciaTxt.setLayoutParams(paramsTextViewItemDescricao);

            linearLayoutGrupoItensGerais.addView(itemTxt);
            linearLayoutGrupoItensGerais.addView(referenciaTxt);

            if (itemGenerico.getOpcoes().isEmpty()){
                //se for um item sem opções então apresentará um edittext
                final EditTextAux editAreaText = new EditTextAux(this);
                // The height is in pixels. The scroller and scroll bar let long answers scroll
                // inside the fixed-height box.
                editAreaText.setHeight(120);
                editAreaText.setBackgroundResource(R.xml.backtext);
                editAreaText.setGravity(Gravity.BOTTOM);
                editAreaText.setLayoutParams(paramsEditTextArea);
                editAreaText.setScroller(new Scroller(this));
                editAreaText.setVerticalScrollBarEnabled(true);
                // Both widget kinds get the tag "itensGenTag" + id. gravarRespostas tells them
                // apart with instanceof and saves type 1 for free text and type 2 for the
                // dropdown.
                editAreaText.setIdentificador(String.valueOf(itemGenerico.getId()));
                editAreaText.setTag("itensGenTag" + itemGenerico.getId());
                linearLayoutGrupoItensGerais.addView(editAreaText);
            }else{
                   //se tiver opções, então apresentará um combo box
                   final MySpinner spinnerRespostas = new MySpinner(this);
                   // Options are split on commas with spaces kept. For example, "Sim, Não" gives
                   // "Sim" and " Não", and trailing empty parts are dropped.
                   List<String> respostas = Arrays.asList(itemGenerico.getOpcoes().split(","));
                   spinnerRespostas.setAdapter(new ArrayAdapter<>(
                           this,
                           android.R.layout.simple_spinner_dropdown_item,
                           respostas
                   ));
                   spinnerRespostas.setBackgroundColor(Color.LTGRAY);
                   spinnerRespostas.setIdentificador(String.valueOf(itemGenerico.getId()));
                   spinnerRespostas.setTag("itensGenTag" + itemGenerico.getId());
                   linearLayoutGrupoItensGerais.addView(spinnerRespostas);
            }
        }
        //Atribuindo os grupos no layout geral
        linearLayoutContainer.addView(linearLayoutGrupoItensGerais);

        final LinearLayout linearLayoutlinha = new LinearLayout(this);
        final TextView textViewItensVerificaveis = new TextView(this);
        textViewItensVerificaveis.setText("Itens Verificáveis");
        textViewItensVerificaveis.setTextColor(Color.BLACK);
        textViewItensVerificaveis.setTextSize(20);
        textViewItensVerificaveis.setLayoutParams(paramsTextView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        linearLayoutlinha.setLayoutParams(layoutParams);
        linearLayoutlinha.setBackgroundColor(Color.parseColor("#017152"));

        linearLayoutContainer.addView(textViewItensVerificaveis);
        linearLayoutContainer.addView(linearLayoutlinha);

        // Each group adds a centered title, a thin divider, and then its items with their answer
        // buttons.
        for (Grupos grupo : grupos) {

            TextView itens = new TextView(this);
            itens.setTextAppearance(android.R.style.TextAppearance_Material_Title);
            itens.setTextSize(16);
            itens.setTextColor(Color.BLACK);
            itens.setText("Grupo : " + grupo.getNome());
            itens.setLayoutParams(paramsTextViewGrupo);
            // The tag carries the group id, but gravarRespostas finds groups by querying the
            // database again, not by this tag.
            itens.setTag("gruposItensTags" + grupo.getId());
            itens.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            //Inserindo uma linha...
            View linearLayoutLinha = new View(this);
            LinearLayout.LayoutParams layoutParamsLinha = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            linearLayoutLinha.setLayoutParams(layoutParamsLinha);
            linearLayoutLinha.setBackgroundColor(Color.parseColor("#006f62"));
            linearLayoutContainer.addView(itens);
            linearLayoutContainer.addView(linearLayoutLinha);
            //----------------------------------------------------

            //Passando o grupo_id do grupo como parâmetro, ele fará buscar(seleção) no banco de dados.
            String[] argsGrupo = {String.valueOf(grupo.getId())};
            // Queries this group's items from the database. The query is repeated with the same
            // arguments in gravarRespostas, and the item ids it returns build the tags read there.
            this.itens = Itens.procurar(getApplicationContext(), null, "grupo_id= ?", argsGrupo, null);

            // One vertical container per group holds the label and answer buttons of every item in
            // that group.
            LinearLayout linearLayoutItensDoGrupo = new LinearLayout(this);//principal tela
            LinearLayout linearLayoutlinhaGrupo = new LinearLayout(this);
            //inserção dos itens
            for (Itens item : this.itens) {
                TextView textViewItens = new TextView(this);
                textViewItens.setTextSize(15);
                textViewItens.setTextColor(Color.BLACK);
                textViewItens.setText("Item : " + item.getNome());
                textViewItens.setLayoutParams(paramsTextViewItem);

                //itens sim e não
                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                // gravarRespostas finds this group by "radioGroupTag" + item id to read the chosen
                // answer.
                radioGroup.setTag("radioGroupTag"+item.getId());

                //adicionando botões (sim e não)
                RadioButton radioButtonSim = new RadioButton(this);
                radioButtonSim.setText("Sim");
                radioButtonSim.setTag("simChkTag" + View.generateViewId());


                RadioButton radioButtonNao = new RadioButton(this);
                radioButtonNao.setText("Não");
                radioButtonNao.setTag("naoChk"+item.getId());
                // The Não button's generated id becomes the key that links it to the follow-up
                // views added in onResume and to the lookups in gravarRespostas.
                radioButtonNao.setId(View.generateViewId());

                //opção "não verificado"
                RadioButton radioButtonNaoVerificado = new RadioButton(this);
                radioButtonNaoVerificado.setText("Não Verificado");
                radioButtonNaoVerificado.setTag("nãoVerfChk"+item.getId());
                radioButtonNaoVerificado.setId(View.generateViewId());

                //opção "não aplicável"
                RadioButton radioButtonNaoAplicavel = new RadioButton(this);
                radioButtonNaoAplicavel.setText("Não Aplicável");
                radioButtonNaoAplicavel.setTag("naoApliChk"+item.getId());
                radioButtonNaoAplicavel.setId(View.generateViewId());

                //Linha criada para inserir os botões de sim e não dentro de um layout Horizontal;
                final LinearLayout linearLayoutLinhaButons = new LinearLayout(this);
                RadioGroup.LayoutParams paramsRadioGroup = new RadioGroup.LayoutParams(
                         RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.MATCH_PARENT
                );
                radioGroup.setLayoutParams(paramsRadioGroup);
                // This replaces the horizontal orientation set above, so the four options stack
                // vertically in the order Sim, Não, Não Aplicável, Não Verificado.
                radioGroup.setOrientation(LinearLayout.VERTICAL);

                radioGroup.addView(radioButtonSim);
                radioGroup.addView(radioButtonNao);
                radioGroup.addView(radioButtonNaoAplicavel);
                radioGroup.addView(radioButtonNaoVerificado);
                linearLayoutLinhaButons.addView(radioGroup);

                //Necessário pegar o tipo de ocorrência correspondente a cada resposta não_conforme
                //Necessário diferenciar por id do item not_conform por item_id
                String arrayItens[] = {String.valueOf(radioButtonNao.getTag()),String.valueOf(item.getRespostaPadrao())};
                // Records the Não button so onResume can attach its listener. The item's default
                // answer later becomes the only suggestion for the correction text.
                idsDosBotoesItemNConfm.put(radioButtonNao.getId(),arrayItens);


                //adicionando linha;
                linearLayoutlinhaGrupo = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParamsLinhaInterna = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,2);
                linearLayoutlinhaGrupo.setLayoutParams(layoutParamsLinhaInterna);
                linearLayoutlinhaGrupo.setId(View.generateViewId());

                linearLayoutItensDoGrupo.setOrientation(LinearLayout.VERTICAL);

                //container Grupo itens
                linearLayoutItensDoGrupo.addView(textViewItens);
                linearLayoutItensDoGrupo.addView(linearLayoutLinhaButons);
            }
            //acoplando componentes do grupo
            linearLayoutContainer.addView(linearLayoutItensDoGrupo);
            linearLayoutContainer.addView(linearLayoutlinhaGrupo);
        }

        /*
         * Inserção do Título de observações gerais
         */
        final TextView textViewTituloObs = new TextView(this);
        textViewTituloObs.setText("Observações Gerais:");
        textViewTituloObs.setTextColor(Color.BLACK);
        textViewTituloObs.setTextSize(20);
        textViewTituloObs.setLayoutParams(paramsTextView);

        LinearLayout linearLayoutlinhaObservacoes = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParamsLinhaObservacoes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        linearLayoutlinhaObservacoes.setLayoutParams(layoutParamsLinhaObservacoes);
        linearLayoutlinhaObservacoes.setBackgroundColor(Color.parseColor("#017152"));

        final EditText editText = new EditText(this);
        editText.setHeight(120);
        editText.setBackgroundResource(R.xml.backtext);
        editText.setGravity(Gravity.BOTTOM);
        editText.setLayoutParams(paramsEditTextArea);
        editText.setScroller(new Scroller(this));
        editText.setVerticalScrollBarEnabled(true);
        // gravarRespostas reads the general observations through this tag.
        editText.setTag("observacoesGeraisTag");

        // The click handler for this button is attached in onResume, not here.
        btnAnexarFotos = new Button(this);
        btnAnexarFotos.setText("Anexar Fotos");
        btnAnexarFotos.setWidth(40);

        linearLayoutContainer.addView(textViewTituloObs);
        linearLayoutContainer.addView(linearLayoutlinhaObservacoes);
        linearLayoutContainer.addView(editText);
        linearLayoutContainer.addView(btnAnexarFotos);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Margins for the "Corrigido ?" label, shared by every Não listener built below.
        TableLayout.LayoutParams paramsTextCorrigido = new TableLayout.LayoutParams();
        paramsTextCorrigido.setMargins(0, 10, 0, 10);

        // Bloco de escopo para atribuição de ObservadorNãoCorreção a cada botão responsável por itens não_conformes
        for (Map.Entry<Integer,String[]> map: idsDosBotoesItemNConfm.entrySet() ) {
            //atribuindo a cada botão de não o ocorrencia correspondente
            // Attached on the first resume only. A later resume, e.g. back from the gallery,
            // keeps these listeners and the follow-up widgets they show.
            if (observadoresAnexados) break;

            // Index 0 is the Não button's tag and index 1 is the item's default answer, as stored
            // in onCreate.
            String[] arrayIdsBotoes = map.getValue();

            // These views are created once per Não button and captured by its listener. Each check
            // adds the same instances and each uncheck removes them.
            final RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
            final RadioButton radioButtonSim = new RadioButton(this);
            final RadioButton radioButtonNao = new RadioButton(this);
            final LinearLayout linearLayout = new LinearLayout(this);
            final TextView textCorrigido = new TextView(this);

            // Finds the Não button by its tag. The search covers the container built in onCreate.
            RadioButton radioButton = linearLayoutContainer.findViewWithTag(arrayIdsBotoes[0]);


            final AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(this);
            autoCompleteTextView.setHint("Como foi corrigido ? / Porque não foi corrigido ?");
            autoCompleteTextView.setTextSize(15);
            // Opening the dropdown on focus and on touch shows the suggestion without typing.
            // Returning false from the touch listener lets the touch still reach the field, for
            // example to place the cursor.
            autoCompleteTextView.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    autoCompleteTextView.showDropDown();
                }
            });
            autoCompleteTextView.setOnTouchListener((v, event) -> {
                autoCompleteTextView.showDropDown();
                return false;
            });

            List<String> opcoesCampoComple = new ArrayList<>();
            // The suggestion list holds only the item's default answer.
            opcoesCampoComple.add(arrayIdsBotoes[1]);
            ArrayAdapter<String> list = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, opcoesCampoComple);

                // Runs whenever the Não button becomes checked or unchecked. Picking any other
                // option in the same group unchecks it, which removes the follow-up views again.
                radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The button's grandparent is the per-item wrapper built in onCreate. It is
                    // switched to vertical so the follow-up views stack under the buttons.
                    LinearLayout linearLayoutNaoConf = ((LinearLayout) radioButton.getParent().getParent());
                    linearLayoutNaoConf.setOrientation(LinearLayout.VERTICAL);
                    if (isChecked) {
                        //***********************************Item Corrigido *****************************//
                        //Perguntas de conforme
                        textCorrigido.setWidth(50);
                        textCorrigido.setTextSize(15);
                        textCorrigido.setTextColor(Color.BLACK);
                        textCorrigido.setText(" Corrigido ?");
                        textCorrigido.setHeight(40);
                        textCorrigido.setLayoutParams(paramsTextCorrigido);
                        radioButtonSim.setText("Sim");
                        // A new id is generated on every check, so gravarRespostas sees the ids
                        // from the most recent check.
                        radioButtonSim.setId(View.generateViewId());

                        radioButtonNao.setText("Não");
                        radioButtonNao.setId(View.generateViewId());

                        radioGroup.addView(radioButtonSim);
                        radioGroup.addView(radioButtonNao);

                        // The tag suffix is the Não button's view id. gravarRespostas rebuilds it
                        // from the checked button id, which equals this key whenever Não is the
                        // answer.
                        radioGroup.setTag("radioGroupItemCorridoTag"+map.getKey());
                        //Inserindo o campo com um texto
                        autoCompleteTextView.setHeight(120);
                        autoCompleteTextView.setGravity(Gravity.BOTTOM);
                        autoCompleteTextView.setVerticalScrollBarEnabled(true);
                        // Uses the same Não-id suffix, so gravarRespostas can read the correction
                        // text for the matching item.
                        autoCompleteTextView.setTag("textFieldItemCorridoTag"+map.getKey());
                        //inserindo dinamicamente o combo box referentes ao campo de ocorrência

                        autoCompleteTextView.setAdapter(list);

                        linearLayout.addView(radioGroup);


                        linearLayoutNaoConf.addView(textCorrigido);
                        linearLayoutNaoConf.addView(linearLayout);
                        linearLayoutNaoConf.addView(autoCompleteTextView);

                    }else{
                        // Detaching the buttons, the group and the field from their parents is
                        // what allows the next check to add the same instances again, since a view
                        // can have only one parent.
                        radioGroup.removeView(radioButtonSim);
                        radioGroup.removeView(radioButtonNao);

                        linearLayout.removeView(radioGroup);;

                        linearLayoutNaoConf.removeView(textCorrigido);
                        linearLayoutNaoConf.removeView(linearLayout);
                        linearLayoutNaoConf.removeView(autoCompleteTextView);
                    }
                });
        }
        // Set after the loop, so a later resume skips the loop on its first entry and attaches no
        // second listener.
        observadoresAnexados = true;




        /*
         * Anexar fotos do android para a ficha
         * */
        btnAnexarFotos.setOnClickListener(v -> {
            // Without read permission, the picker is not opened here. The request result arrives
            // in onRequestPermissionsResult, which opens the picker on grant.
            if (ActivityCompat.checkSelfPermission(FichaVerficacaoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FichaVerficacaoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }else{
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // With multiple selection allowed, the chosen images can come back as ClipData
                // instead of a single data Uri, and onActivityResult handles both forms.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                // Request code 1 is the one onActivityResult treats as a gallery pick.
                startActivityForResult(intent, 1);
            }
        });

        //botão que salva a resposta com sincronismo 0.
        btnTerminarDepois.setOnClickListener(v -> {
            // Saves with sincronismo 0 without validating anything, and closes the screen only if
            // saving succeeds.
            try {
                gravarRespostas(0);
                Toast.makeText(this, "Cadastro realizado com sucesso!", Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro ao salvar respostas !", Toast.LENGTH_LONG).show();
            }
        });

        //botão que valida os campos e salva a resposta com sincronismo 1.
        btnFinalizar.setOnClickListener(v -> {
            // Collects the touchable views of the layout and validates each one. The save with
            // sincronismo 1 runs only if no check returned false; otherwise nothing is saved and
            // the screen stays open.
            List<View> listaDeTagueados = linearLayout.getTouchables();
            List<Boolean> listaDeBooleanos = new ArrayList<>();

            try {
                for (View view : listaDeTagueados) {
                    listaDeBooleanos.add(Validator.validateNotNull(view, "O campo não pode ser nulo !"));
                }
                    if (!listaDeBooleanos.contains(false)) {
                        gravarRespostas(1);
                        Toast.makeText(this, "Cadastro realizado com sucesso!", Toast.LENGTH_LONG).show();
                        finish();
                    }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro ao salvar respostas !", Toast.LENGTH_LONG).show();
            }
        });
    }//----------------------------------- fecha onResume

    /*
     * pegando o resultado da imagem buscada através da galeria
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Built on every result, but added to the screen only for a successful gallery pick.
        CarouselView carouselView = new CarouselView(this, null);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A new gallery pick starts a new photo list; a camera result or a cancelled pick
            // keeps the earlier one. Only the images from the latest gallery pick are kept.
            listaDeFtos = new ArrayList<>();
            List<Bitmap> lista = new ArrayList<>();
            // The multiple-selection path. Each picked Uri is decoded, re-encoded as JPEG and kept
            // both as bytes and as a bitmap.
            if (data != null && data.getClipData() != null) {//SE TIVER MÚLTIPLA SELEÇÃO DE FOTOS
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uriImage = clipData.getItemAt(i).getUri();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    InputStream inputStream;
                    try {
                        inputStream = getContentResolver().openInputStream(uriImage);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // Skips images that cannot be decoded, so both lists keep matching
                        // positions.
                        if (bitmap == null) continue;
                        // Quality 50 re-encodes every photo as JPEG. The stored bytes are this
                        // compressed copy, while the full bitmap is kept for display.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                        listaDeFtos.add(byteArrayOutputStream.toByteArray());
                        lista.add(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // The single-pick path, which reads the image from getData. Any failure is printed
                // and leaves the photo list empty.
                Uri imagem = data.getData();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imagem));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    listaDeFtos.add(bos.toByteArray());
                    lista.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

                    // The carousel draws page n from the bitmap list, so its page count is that
                    // list's size.
                    ImageListener imageListener = (position, imageView) -> imageView.setImageBitmap(lista.get(position));
                    // The height is 200 px, and the width is taken from the window's layout
                    // attributes.
                    carouselView.setLayoutParams(new LinearLayout.LayoutParams(getWindow().getAttributes().width, 200));
                    carouselView.setPageCount(lista.size());
                    carouselView.setImageListener(imageListener);
                    carouselView.setTag("fotos");

                    try {
                        // Removes any earlier carousel tagged "fotos" before adding the new one,
                        // so only the latest pick is shown. If the lookup or removal throws, the
                        // catch still adds the carousel.
                        CarouselView fotosAnteriores = linearLayoutContainer.findViewWithTag("fotos");
                        linearLayoutContainer.removeView(fotosAnteriores);
                        linearLayoutContainer.addView(carouselView);
                    } catch (Exception e) {
                        linearLayoutContainer.addView(carouselView);
                    }
            }

            // The camera app writes the picture to the Uri passed in the intent. The scan
            // broadcast makes the file visible to media apps, and the path is recorded.
            if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                caminhoDaImagem = uri.getPath();
            }
    }


    //<-------Fim onActivity result--->

     /*
     * processamento para guardar as respostas da Ficha
     * */
    public void gravarRespostas(int sincronismo) throws Exception {

        // Reads the title and observation fields through the tags set in onCreate.
        EditText campoTituloPreenchimento = linearLayout.findViewWithTag("textTituloPreechimentTag");
        EditText observacoesGeraisField = linearLayout.findViewWithTag("observacoesGeraisTag");

        // Builds the header row of the saved answer sheet from the form and revision loaded in
        // onCreate.
        RespostasFicha respostaFichas = new RespostasFicha();
        respostaFichas.setModeloFichaId(fichas.getId());
        // Stored as Date.toString() text in the device's default time zone, not as a timestamp.
        respostaFichas.setData(new Date().toString());
        respostaFichas.setUsuarioId(usuarioId);
        respostaFichas.setCategoriaDescricao(fichas.getCategoria());
        respostaFichas.setTitulo(fichas.getTitulo());
        respostaFichas.setRevisaoId(revisoes.getId());
        respostaFichas.setDescrição(fichas.getDescrição());
        respostaFichas.setSincronismo(sincronismo);
        respostaFichas.setEmpreiteiraId(empreiteiraSelecioandaId);
        respostaFichas.setTituloDaResposta(campoTituloPreenchimento.getText().toString());
        respostaFichas.setObservacoes(observacoesGeraisField.getText().toString());
        // Inserting the header first yields the id that every child row below points to. Fields
        // changed afterwards are written by salvarById at the end.
        long respostaId = respostaFichas.criar(getBaseContext());

        try{
            // Walks the generic items in loaded order. Each one is matched to its widget by the
            // "itensGenTag" + id tag.
            for (ItensGenericos itemGenerico : itensGenericos) {
                View viewGenerica = linearLayoutContainer.findViewWithTag("itensGenTag" + itemGenerico.getId());
                ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();
                if (viewGenerica instanceof EditTextAux) {
                    // A free-text answer is saved as the field's text, with type 1.
                    itensGenericosRespostas.setConteudoResposta(Objects.requireNonNull(((EditTextAux) viewGenerica).getText()).toString());
                    itensGenericosRespostas.setRespostaId(respostaId);
                    itensGenericosRespostas.setReferencia(itemGenerico.getReferencia());
                    itensGenericosRespostas.setNome(itemGenerico.getNome());
                    itensGenericosRespostas.setIdDoItemGenerico(itemGenerico.getId());
                    itensGenericosRespostas.setTipo(1);

                } else if (viewGenerica instanceof MySpinner) {
                    // A dropdown answer is saved as the selected option text, along with the full
                    // options string and type 2.
                    itensGenericosRespostas.setConteudoResposta(((MySpinner) viewGenerica).getSelectedItem().toString());
                    itensGenericosRespostas.setRespostaId(respostaId);
                    itensGenericosRespostas.setReferencia(itemGenerico.getReferencia());
                    itensGenericosRespostas.setOpcoesRespostasItensOrigin(itemGenerico.getOpcoes());
                    itensGenericosRespostas.setNome(itemGenerico.getNome());
                    itensGenericosRespostas.setIdDoItemGenerico(itemGenerico.getId());
                    itensGenericosRespostas.setTipo(2);


                }
                // Runs for every generic item. If no view carries the tag, an object with none of
                // these fields set is still created.
                itensGenericosRespostas.criar(getBaseContext());
            }

                // Repeats the group and item queries from onCreate, so the item ids match the tags
                // built there.
                for (Grupos grupo : grupos) {
                    String[] argsGrupo = {String.valueOf(grupo.getId())};
                    this.itens = Itens.procurar(getApplicationContext(), null, "grupo_id= ?", argsGrupo, null);

                    for (Itens item : this.itens) {
                        ItensRespostas itensRespostas = new ItensRespostas();
                        RadioGroup radioGroup = linearLayoutContainer.findViewWithTag("radioGroupTag" + item.getId());
                        itensRespostas.setGrupoId(item.getGrupoId());
                        itensRespostas.setRespostaId(respostaId);
                        itensRespostas.setNome(item.getNome());
                        itensRespostas.setDescricaoGrupo(grupo.getNome());
                        itensRespostas.setItemId(item.getId());

                        //recuperando o index do botão escolhido
                        int idRadioButtom;

                        //resposta preenchida corretamente
                        if ((idRadioButtom = radioGroup.getCheckedRadioButtonId()) != -1) {
                            RadioButton radioButtonCorrigido = radioGroup.findViewById(idRadioButtom);
                            String textoBrutoRespostaItem = (String) radioButtonCorrigido.getText();

                            //respostas do item
                            itensRespostas.setRespostaItem(textoBrutoRespostaItem);
                            // Stores the checked button's tag. For example, item 42's Não gives
                            // "naoChk42".
                            itensRespostas.setBotaoNaoRespostasId(radioButtonCorrigido.getTag().toString());

                            //buscando o radio grop para saber se é sim ou não corrigido
                            if (textoBrutoRespostaItem.equalsIgnoreCase("Não")) {
                                // idRadioButtom is the Não button's id, the same key onResume used
                                // for the tag. For example, id 17 looks up
                                // "radioGroupItemCorridoTag17".
                                RadioGroup identificaBtClicado = linearLayoutContainer.findViewWithTag("radioGroupItemCorridoTag" + idRadioButtom);
                                int idBorRespCorrigido = identificaBtClicado.getCheckedRadioButtonId();
                                RadioButton radioButton = identificaBtClicado.findViewById(idBorRespCorrigido);
                                // A "Corrigido ?" left unanswered is stored empty.
                                String textoRespostaItemCorrigido = radioButton == null ? "" : (String) radioButton.getText();

                                //resposta correção
                                itensRespostas.setItemCorrigido(textoRespostaItemCorrigido);

                                //recuperando a resposta_ficha_complementar(descrição da não conformidade)
                                EditText campoComplemento = linearLayoutContainer.findViewWithTag("textFieldItemCorridoTag" + idRadioButtom);
                                // The complement text is whatever was typed or chosen from the
                                // single suggestion.
                                String RespostaComplemento = campoComplemento.getText().toString();

                                //complemento da não conformidade
                                itensRespostas.setRespostaItemNaoConforme(RespostaComplemento);

                                //abrirNaoConformidade - classe RespostasFichas
                                if (textoRespostaItemCorrigido.equalsIgnoreCase("Não")) {
                                    // Sets the flag on the in-memory header only. salvarById below
                                    // writes it to the database.
                                    respostaFichas.setAbrirNaoConformidade(1);
                                }
                            }//Não resposta do item
                            itensRespostas.criar(getBaseContext());

                        } else {
                            // An unanswered item is still saved, with the literal text "vazio" as
                            // its answer.
                            itensRespostas.setRespostaItem("vazio");
                            itensRespostas.criar(getBaseContext());
                        }
                    }
                }//Fim do for

            //Atualizando a ficha pelo id
            respostaFichas.salvarById(this, respostaId);

            //armazenando fotos no banco de dados
            try {
                // Stays null until the first gallery pick, so no photos are stored before any
                // pick.
                if (listaDeFtos != null) {
                    for (byte[] fotos : listaDeFtos) {
                        Fotos modelFotos = new Fotos();
                        modelFotos.setFotos(fotos);
                        modelFotos.setRespostaId(respostaId);
                        modelFotos.criar(this);
                    }
                }
            } catch (Exception e) {
                // A photo failure is printed and does not stop the save or reach the caller.
                e.printStackTrace();
            }
        }catch (Throwable e){
            // Reaches the caller, which shows the error and keeps the screen open.
            throw new Exception(e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Uses the nav controller of nav_host_frame and falls back to the default up handling when
        // that does not navigate.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_frame);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Request code for the storage permission, used both when requesting it and when handling the
     * answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults array happens when the request is interrupted, and it is
                // treated like a denial here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //SUCESSO
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setType("image/*");
                    // Opens the same multi-select picker as the attach button, with request code
                    // 1, so the result follows the gallery path.
                    startActivityForResult(intent, 1);
                } else {
                    // Permissão negada
                    Toast.makeText(getApplicationContext(), " A funcionalidade depende da permissão", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
