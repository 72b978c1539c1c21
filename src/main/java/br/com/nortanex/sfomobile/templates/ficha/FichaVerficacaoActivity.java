/*
 * Builds and saves a verification form at run time: onCreate loads the chosen ficha, its
 * contractors, its revision, the revision's groups and generic items from the local database, and
 * adds a widget for each one to linearLayoutContainer. Widgets carry string tags built from record
 * ids, and later code finds them again by those tags. onResume attaches the listeners, including
 * the one that adds a correction block while an item's "Não" button is checked. onActivityResult
 * stores gallery photos as JPEG bytes. When the user finishes or postpones, gravarRespostas writes
 * one RespostasFicha row, then rows for each answer and photo, all linked to that row's id.
 */
package br.com.nortanex.sfomobile.templates.ficha;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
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
import android.widget.Scroller;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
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
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

public class FichaVerficacaoActivity extends AppCompatActivity  {

    /**
     * Request code for the storage permission. onRequestPermissionsResult checks it so that it can
     * open the gallery once the user grants access.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    private AppBarConfiguration mAppBarConfiguration;
    TextView txtTituloFicha,txtDescricaoFicha,txtcategoriaFicha,txtAvalidorFicha,txtSituacaoFicha;
    LinearLayout linearLayout,linearLayoutContainer,idContainerSinc;
    private Button btnFinalizar,btnTerminarDepois,btnAnexarFotos;
    private ImageView imageView;
    long usuarioId;
    Fichas fichas;
    List<Empreiteira> empreiteiras;
    private Uri uri;
    /**
     * Request code for the camera intent. The gallery uses the literal 1, so onActivityResult
     * tells the two results apart by these values.
     */
    private static final int CAMERA =2;
    List<Grupos> grupos;
    List<Itens> itens;
    Revisoes revisoes;
    List<ItensGenericos> itensGenericos;
    MultiValuedMap<Long, String> mapaIdsGruposOpcaoNao;

    /**
     * Static, so it is shared by every instance of this screen. It keeps an earlier screen's
     * contractor id until this screen's spinner reports a selection, and gravarRespostas stores
     * whatever value it holds.
     */
    private static  int empreiteiraSelecioandaId;
    /**
     * Keyed by the generated view id of each item's "Não" button. The value is {that button's tag,
     * the item's default answer}. onResume walks this map to attach the correction listeners.
     */
    Map<Integer,String[]> idsDosBotoesItemNConfm = new HashMap<>();
    /**
     * JPEG bytes of the last gallery pick. It stays null until a pick succeeds, and
     * gravarRespostas saves one Fotos row per entry.
     */
    List<byte[]> listaDeFtos;
    /**
     * Set after the first onResume so that later resumes do not attach a second set of correction
     * widgets and listeners.
     */
    private boolean observadoresAnexados;
    private String caminhoDaImagem;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_verificacao_servico);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences preferences = getSharedPreferences("info",MODE_PRIVATE);
        // The logged-in user's id from the "info" preferences. It is 0 when the key is absent and
        // is stored with the response row.
        usuarioId = preferences.getLong("usuario_id",0);

        FloatingActionButton fab = findViewById(R.id.tirarFoto);
        fab.setOnClickListener(view -> {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The file is named after the current time in milliseconds, e.g. 1700000000000.jpg,
            // inside the public Pictures directory. The camera writes the photo there through
            // EXTRA_OUTPUT.
            File fileImage = new File(file.getPath()+"/"+System.currentTimeMillis()+".jpg");
            uri = Uri.fromFile(fileImage);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            startActivityForResult(intent,CAMERA);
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

        Intent irParaFormularioEnvio = getIntent();
        Bundle pegardadosRecebidos = irParaFormularioEnvio.getExtras();

        idContainerSinc.setVisibility(View.INVISIBLE);

        // The lookups chain from this id. The ficha gives the activity id for the contractors and
        // its own id for the revision. The revision id then selects both the groups and the
        // generic items, so each query needs the record found before it.
        String idfichas = pegardadosRecebidos.getString("idDaFicha");
        //FICHAS
        fichas = Fichas.procurarFichaUnica(getApplicationContext(),null,"id= ?",new String[]{String.valueOf(idfichas)},null);
        //EMPREITEIRAS
        empreiteiras = Empreiteira.procurar(getApplicationContext(),null,"atividade_id= ?",
                new String[]{String.valueOf(fichas.getAtividadeId())},null);
        //Grupos
        revisoes =  Revisoes.procurarRevUnica(getApplicationContext(),null,"ficha_id= ?",
                new String[]{String.valueOf(fichas.getId())},null);
        grupos = Grupos.procurar(getApplicationContext(),null,"revisao_id= ?",
                new String[]{String.valueOf(revisoes.getId())},null);
        //ItensGenericos
        itensGenericos = ItensGenericos.procurar(getApplicationContext(),null,"revisao_id= ?",
                new String[]{String.valueOf(revisoes.getId())},null);

        //LayoutParams para ajustar os itens dinamicamente.
        TableLayout.LayoutParams parametrosCampoComFoco = new TableLayout.LayoutParams();
        // setMargins takes pixels. This pair gives 10 px above and below, and the next set leaves
        // 80 px under multi-line fields.
        parametrosCampoComFoco.setMargins(0,10,0,10);
        TableLayout.LayoutParams parametrosCamposComFoco = new TableLayout.LayoutParams();
        parametrosCamposComFoco.setMargins(0,0,0,80);

        TableLayout.LayoutParams parametrosTitulos = new TableLayout.LayoutParams();
        parametrosTitulos.setMargins(0,50,0,0);

        TableLayout.LayoutParams parametrosTitulodosItensTiposOpcoes = new TableLayout.LayoutParams();
        parametrosTitulodosItensTiposOpcoes.setMargins(0,50,0,50);
        parametrosTitulodosItensTiposOpcoes.height = TableLayout.LayoutParams.WRAP_CONTENT;
        parametrosTitulodosItensTiposOpcoes.width = TableLayout.LayoutParams.WRAP_CONTENT;

        TableLayout.LayoutParams parametrosTitulodosItensTiposOpcoesBd = new TableLayout.LayoutParams();
        parametrosTitulodosItensTiposOpcoesBd.setMargins(0,50,0,20);
        parametrosTitulodosItensTiposOpcoesBd.height = TableLayout.LayoutParams.WRAP_CONTENT;
        parametrosTitulodosItensTiposOpcoesBd.width = TableLayout.LayoutParams.WRAP_CONTENT;

        TableLayout.LayoutParams parametrosTituloDosGruposTiposOpcoesBd = new TableLayout.LayoutParams();
        parametrosTituloDosGruposTiposOpcoesBd.setMargins(0,100,0,0);
        parametrosTituloDosGruposTiposOpcoesBd.height = TableLayout.LayoutParams.WRAP_CONTENT;
        parametrosTituloDosGruposTiposOpcoesBd.width = TableLayout.LayoutParams.WRAP_CONTENT;

        //Mostrar dados carregados da ficha
        txtTituloFicha.setText(fichas.getTitulo());
        txtDescricaoFicha.setText(fichas.getDescrição());
        txtcategoriaFicha.setText(fichas.getCategoria());
        txtAvalidorFicha.setText(fichas.getCoordenador());
        // Only situacao 1 shows "Bloqueada"; every other value shows "Liberada".
        if (fichas.getSituacao() == 1){
            txtSituacaoFicha.setText("Bloqueada");
        }else {
            txtSituacaoFicha.setText("Liberada");
        }

        //PREEENCHIMENTO TITULO DE RESPOSTA
        TextView textViewTituloPreenchimento = new TextView(this);
        textViewTituloPreenchimento.setText("Titulo do Preenchimento:");
        textViewTituloPreenchimento.setTextColor(Color.BLACK);
        textViewTituloPreenchimento.setTextSize(20f);
        textViewTituloPreenchimento.setHint("Ex: Ficha de Escavação Comum");
        textViewTituloPreenchimento.setLayoutParams(parametrosTitulos);
        linearLayoutContainer.addView(textViewTituloPreenchimento);
        //PREEENCHIMENTO TITULO DE RESPOSTA
        EditText tituloResposta = new EditText(this);
        tituloResposta.setGravity(Gravity.BOTTOM);
        tituloResposta.setLayoutParams(parametrosCampoComFoco);
        tituloResposta.setTextSize(15f);
        // gravarRespostas finds the title field again by this tag.
        tituloResposta.setTag("textTituloPreechimentTag");
        linearLayoutContainer.addView(tituloResposta);

        //TITULO DOS ITENS GERAIS
        TextView naoConformidades = new TextView(this);
        naoConformidades.setText("Itens Gerais");
        naoConformidades.setTextColor(Color.BLACK);
        naoConformidades.setTextSize(20f);
        naoConformidades.setLayoutParams(parametrosTitulos);
        linearLayoutContainer.addView(naoConformidades);

        //divisão - LINE
        LinearLayout divisao1 = new LinearLayout(this);
        divisao1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2));
        divisao1.setBackgroundColor(Color.parseColor("#017152"));
        linearLayoutContainer.addView(divisao1);

        //####### -   ITENS GENERICOS - #######################################################
        LinearLayout linearLayoutItensGerais = new LinearLayout(this);
        linearLayoutItensGerais.setOrientation(LinearLayout.VERTICAL);





        //SPINNER PARA EMPREITEIRAS
        TextView empreiteira = new TextView(this);
        empreiteira.setText("Selecione uma empreiteira:");
        empreiteira.setTextColor(Color.BLACK);
        empreiteira.setTextSize(15f);
        empreiteira.setLayoutParams(parametrosTitulos);
        linearLayoutContainer.addView(empreiteira);

        MySpinner spinnerEmpreiteiras = new MySpinner(this);
        List<String> lbEmpreiteiras = new ArrayList<>();
        List<String> idsEmpreiteiras = new ArrayList<>();
        // The two lists are built index by index, so a spinner position also indexes the matching
        // id. For example, position 2 gives the id of the third contractor.
        for (Empreiteira emp : empreiteiras){
            lbEmpreiteiras.add(emp.getNome());
            idsEmpreiteiras.add(String.valueOf(emp.getId()));
        }
        spinnerEmpreiteiras.setAdapter(new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,lbEmpreiteiras));
        spinnerEmpreiteiras.setBackgroundColor(Color.LTGRAY);
        spinnerEmpreiteiras.setLayoutParams(parametrosTitulodosItensTiposOpcoesBd);
        spinnerEmpreiteiras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ids are held as strings and converted back here. A contractor id above
                // Integer.MAX_VALUE would make parseInt throw.
                empreiteiraSelecioandaId = Integer.parseInt(idsEmpreiteiras.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        linearLayoutItensGerais.addView(spinnerEmpreiteiras);


        // Generic items are shown in ascending ordem, e.g. ordem 3, 1, 2 are shown as 1, 2, 3. The
        // list itself is not reordered, and gravarRespostas iterates it in query order.
        for (ItensGenericos item :itensGenericos.stream().sorted((i1,i2) -> Long.valueOf(i1.getOrdem())
                .compareTo(Long.valueOf(i2.getOrdem()))).collect(Collectors.toList())){
            TextView itens = new TextView(this);
            itens.setTextSize(15f);
            itens.setTextColor(Color.BLACK);
            itens.setText("Item : " + item.getNome());
            itens.setLayoutParams(parametrosTitulodosItensTiposOpcoesBd);

            TextView textViewReferencia = new TextView(this);
            textViewReferencia.setTextSize(15f);
            textViewReferencia.setTextColor(Color.BLACK);
            textViewReferencia.setText("Referência : " + item.getReferencia());
            textViewReferencia.setLayoutParams(parametrosTitulodosItensTiposOpcoesBd);

            linearLayoutItensGerais.addView(itens);
            linearLayoutItensGerais.addView(textViewReferencia);
            // An item with an empty opcoes string gets a free-text field. Otherwise it gets a
            // spinner of its options.
            if (item.getOpcoes().isEmpty()){
                EditTextAux campoItem = new EditTextAux(this);
                campoItem.setHeight(120);
                campoItem.setBackgroundResource(R.xml.backtext);
                campoItem.setGravity(Gravity.BOTTOM);
                campoItem.setLayoutParams(parametrosCamposComFoco);
                campoItem.setScroller(new Scroller(this));
                campoItem.setVerticalScrollBarEnabled(true);
                campoItem.setIdentificador(String.valueOf(item.getId()));
                // Both branches use the same "itensGenTag"+id tag. gravarRespostas looks the view
                // up by that tag and uses instanceof to decide whether it holds typed text or a
                // selection.
                campoItem.setTag("itensGenTag"+item.getId());
                linearLayoutItensGerais.addView(campoItem);
            }else {
                MySpinner itensGenSpinners = new MySpinner(this);
                // Options are split on commas with no trimming. "Sim,Não,Parcial" gives three
                // entries, and "A, B" gives "A" and " B".
                List<String> valores = Arrays.asList(item.getOpcoes().split(","));
                itensGenSpinners.setAdapter(new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,valores));
                itensGenSpinners.setBackgroundColor(Color.LTGRAY);
                itensGenSpinners.setIdentificador(String.valueOf(item.getId()));
                itensGenSpinners.setTag("itensGenTag"+item.getId());
                linearLayoutItensGerais.addView(itensGenSpinners);
            }
        }
        linearLayoutContainer.addView(linearLayoutItensGerais);

        //####### -   ITENS GENERICOS - #######################################################





        LinearLayout divisaoTituloItensVerificaveisGrupodeItens = new LinearLayout(this);

        //MODELOS DE ITENS VERIFICAVEIS (NAO CONFORMIDADES)
        TextView textViewItensVerificaveis = new TextView(this);
        textViewItensVerificaveis.setText("Itens Verificáveis");
        textViewItensVerificaveis.setTextColor(Color.BLACK);
        textViewItensVerificaveis.setTextSize(20f);
        textViewItensVerificaveis.setLayoutParams(parametrosTitulos);

        divisaoTituloItensVerificaveisGrupodeItens.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2));
        divisaoTituloItensVerificaveisGrupodeItens.setBackgroundColor(Color.parseColor("#017152"));
        linearLayoutContainer.addView(textViewItensVerificaveis);
        linearLayoutContainer.addView(divisaoTituloItensVerificaveisGrupodeItens);

        for (Grupos grupo : grupos){
            TextView tituloDosGruposTiposOpcoesBd = new TextView(this);
            tituloDosGruposTiposOpcoesBd.setTextAppearance(android.R.style.TextAppearance_Material_Title);
            tituloDosGruposTiposOpcoesBd.setTextSize(16f);
            tituloDosGruposTiposOpcoesBd.setTextColor(Color.BLACK);
            tituloDosGruposTiposOpcoesBd.setText("Grupo : "+grupo.getNome());
            tituloDosGruposTiposOpcoesBd.setLayoutParams(parametrosTituloDosGruposTiposOpcoesBd);
            tituloDosGruposTiposOpcoesBd.setTag("gruposItensTags"+grupo.getId());
            tituloDosGruposTiposOpcoesBd.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            View linhaFinal = new View(this);
            linhaFinal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
            linhaFinal.setBackgroundColor(Color.parseColor("#006f62"));
            linearLayoutContainer.addView(tituloDosGruposTiposOpcoesBd);
            linearLayoutContainer.addView(linhaFinal);

            // Reloads the items for each group into the shared itens field. gravarRespostas
            // repeats the same query per group to match answers back to items.
            itens = Itens.procurar(getApplicationContext(), null,"grupo_id= ?",
                    new String[]{String.valueOf(grupo.getId())},null);
            LinearLayout linearLayoutItensBd = new LinearLayout(this);
            LinearLayout linearLayoutGrupodeItens = new LinearLayout(this);
            for (Itens ittens : itens){
                TextView tituloItensTiposOpcoesBd = new TextView(this);
                tituloItensTiposOpcoesBd.setTextSize(15f);
                tituloItensTiposOpcoesBd.setTextColor(Color.BLACK);
                tituloItensTiposOpcoesBd.setText("Item : "+ittens.getNome());
                tituloItensTiposOpcoesBd.setLayoutParams(parametrosTitulodosItensTiposOpcoes);

                RadioGroup grupoDeBotoes = new RadioGroup(this);
                grupoDeBotoes.setOrientation(LinearLayout.HORIZONTAL);
                // gravarRespostas finds an item's answer group by this tag, which uses the item
                // id.
                grupoDeBotoes.setTag("radioGroupTag"+ittens.getId());

                RadioButton simRadioButton = new RadioButton(this);
                simRadioButton.setText("Sim");
                // Unlike the other three buttons, the "Sim" tag uses a freshly generated view id
                // rather than the item id.
                simRadioButton.setTag("simChkTag"+View.generateViewId());

                RadioButton naoRadioButton = new RadioButton(this);
                naoRadioButton.setText("Não");
                naoRadioButton.setTag("naoChk"+ittens.getId());
                // The "Não" button gets an explicit generated id because that id becomes the map
                // key below. The key is also the suffix of its correction widgets' tags.
                naoRadioButton.setId(View.generateViewId());

                RadioButton naoVerificadoRadioButton = new RadioButton(this);
                naoVerificadoRadioButton.setText("Não Verificado");
                naoVerificadoRadioButton.setTag("nãoVerfChk"+ittens.getId());
                naoVerificadoRadioButton.setId(View.generateViewId());

                RadioButton naoAplicadoRadioButton = new RadioButton(this);
                naoAplicadoRadioButton.setText("Não Aplicável");
                naoAplicadoRadioButton.setTag("naoApliChk"+ittens.getId());
                naoAplicadoRadioButton.setId(View.generateViewId());

                LinearLayout linearLayoutBotoes = new LinearLayout(this);

                grupoDeBotoes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                // This vertical setting replaces the horizontal one set when the group was
                // created, so the four buttons stack.
                grupoDeBotoes.setOrientation(LinearLayout.VERTICAL);
                // Buttons are added in the order Sim, Não, Não Aplicável, Não Verificado. The
                // stored answer is the checked button's text.
                grupoDeBotoes.addView(simRadioButton);
                grupoDeBotoes.addView(naoRadioButton);
                grupoDeBotoes.addView(naoAplicadoRadioButton);
                grupoDeBotoes.addView(naoVerificadoRadioButton);

                linearLayoutBotoes.addView(grupoDeBotoes);

                // Pairs the "Não" tag, which onResume uses to find the button again, with the
                // item's default answer, which becomes the suggestion in its correction field.
                String[] idDoBotaoMarcado = {String.valueOf(naoRadioButton.getTag()),String.valueOf(ittens.getRespostaPadrao())};

                idsDosBotoesItemNConfm.put(naoRadioButton.getId(),idDoBotaoMarcado);








                // A new spacer is made for every item, but only the one from the last item reaches
                // the container after the loop. A group without items adds the empty layout
                // created before the loop.
                linearLayoutGrupodeItens = new LinearLayout(this);
                linearLayoutGrupodeItens.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,2));
                linearLayoutGrupodeItens.setId(View.generateViewId());


                // One vertical layout per group collects each item's title followed by its answer
                // buttons.
                linearLayoutItensBd.setOrientation(LinearLayout.VERTICAL);
                linearLayoutItensBd.addView(tituloItensTiposOpcoesBd);
                linearLayoutItensBd.addView(linearLayoutBotoes);
            }

            linearLayoutContainer.addView(linearLayoutItensBd);
            linearLayoutContainer.addView(linearLayoutGrupodeItens);

        }



        //OBSERVACOES GERAIS
        TextView textViewObservacoesGerais = new TextView(this);
        textViewObservacoesGerais.setText("Observações Gerais:");
        textViewObservacoesGerais.setTextColor(Color.BLACK);
        textViewObservacoesGerais.setTextSize(20f);
        textViewObservacoesGerais.setLayoutParams(parametrosTitulos);

        LinearLayout divisao3 = new LinearLayout(this);
        divisao3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2));
        divisao3.setBackgroundColor(Color.parseColor("#017152"));

        EditText observacoes = new EditText(this);
        observacoes.setHeight(120);
        observacoes.setBackgroundResource(R.xml.backtext);
        observacoes.setGravity(Gravity.BOTTOM);
        observacoes.setLayoutParams(parametrosCamposComFoco);
        observacoes.setScroller(new Scroller(this));
        observacoes.setVerticalScrollBarEnabled(true);
        // gravarRespostas reads the general observations through this tag.
        observacoes.setTag("observacoesGeraisTag");

        btnAnexarFotos = new Button(this);
        btnAnexarFotos.setText("Anexar Fotos");
        btnAnexarFotos.setWidth(40);




        //ADICIONANDO OS ELEMENTOS DE OBSERVACOES GERAIS E BOTAO
        linearLayoutContainer.addView(textViewObservacoesGerais);
        linearLayoutContainer.addView(divisao3);
        linearLayoutContainer.addView(observacoes);
        linearLayoutContainer.addView(btnAnexarFotos);

    }
    @Override
    protected void onResume() {
        super.onResume();

        //LayoutParams para ajustar os itens dinamicamente.
        TableLayout.LayoutParams parametrosCampoComFoco = new TableLayout.LayoutParams();
        parametrosCampoComFoco.setMargins(0,10,0,10);

        // Every entry gets its own set of correction widgets. They are created now but enter the
        // layout only when that item's "Não" button is checked.
        for (Map.Entry<Integer, String[]> entry : idsDosBotoesItemNConfm.entrySet()){
            // Attached on the first resume only. A later resume, e.g. back from the camera or the
            // gallery, keeps these listeners and the correction widgets they show.
            if (observadoresAnexados) break;
            String[] idsBotoesRecuperados = entry.getValue();

            RadioGroup corrigido = new RadioGroup(this);
            corrigido.setOrientation(LinearLayout.HORIZONTAL);
            RadioButton simCorrigido = new RadioButton(this);
            RadioButton naoCorrigido = new RadioButton(this);
            LinearLayout linearLayoutCorrigido = new LinearLayout(this);
            TextView textCorrijido = new TextView(this);

            // Finds the "Não" button through the tag saved in the map entry.
            RadioButton botao = linearLayoutContainer.findViewWithTag(idsBotoesRecuperados[0]);

            AutoCompleteTextView comPlementacao = new AutoCompleteTextView(this);
            comPlementacao.setHint("Como foi corrigido ? / Porque não foi corrigido ?");
            comPlementacao.setTextSize(15f);
            comPlementacao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        // Opens the suggestion list as soon as the field gains focus, so the
                        // default answer is offered without typing.
                        comPlementacao.showDropDown();
                    }
                }
            });

            comPlementacao.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    comPlementacao.showDropDown();
                    // Returning false lets the normal touch handling continue, so the field still
                    // takes focus and places the cursor.
                    return false;
                }
            });
            // The only suggestion is the item's default answer, held as its String.valueOf form.
            List<String> valores = new ArrayList<>();
            valores.add(idsBotoesRecuperados[1]);
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,valores);

            // The lambda captures this entry's widgets, so checking and unchecking the same button
            // adds and removes the same instances.
            botao.setOnCheckedChangeListener((buttonView, isChecked) -> onCorrigidoChanged(botao, textCorrijido, parametrosCampoComFoco, simCorrigido, naoCorrigido, corrigido, entry, comPlementacao, adapter, linearLayoutCorrigido , buttonView, isChecked));
        }
        // Set after the loop, even when the map is empty, so the block above runs at most once per
        // activity instance.
        observadoresAnexados = true;

        btnAnexarFotos.setOnClickListener(v -> {
            // Without the read permission the request is made first. The gallery then opens from
            // onRequestPermissionsResult instead of here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }else {
                Intent galeriaDeFotos = new Intent(Intent.ACTION_GET_CONTENT);
                // Multiple selection makes the result arrive as ClipData, which onActivityResult
                // handles separately from a single Uri.
                galeriaDeFotos.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
                galeriaDeFotos.setType("image/*");
                startActivityForResult(galeriaDeFotos,1);
            }
        });

        btnFinalizar.setOnClickListener(v -> {
            // Checks every touchable view under linearLayout. If any check returns false, nothing
            // is saved and the screen stays open.
            List<View> todos = linearLayout.getTouchables();
            List<Boolean> validacoes = new ArrayList<>();
            try{
                for(View view:todos){
                    boolean campoValido= Validator.validateNotNull(view,"O campo não pode ser nulo !");
                    validacoes.add(campoValido);
                }
                if (!validacoes.contains(false)){
                    // Sincronismo 1 marks the response as finished. "Terminar depois" below saves
                    // the same data with 0.
                    gravarRespostas(1);
                    Toast.makeText(this,"Cadastro realizado com sucesso!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }catch (Exception e){
                // Failures from validation or from gravarRespostas end here. The user sees an
                // error and the screen is not closed.
                e.printStackTrace();
                Toast.makeText(this,"Erro ao salvar respostas !",Toast.LENGTH_LONG).show();
            }
        });

        btnTerminarDepois.setOnClickListener(v -> {
            List<View> todos = linearLayout.getTouchables();
            List<Boolean> validacoes = new ArrayList<>();
            try{
                for(View view:todos){
                    boolean campoValido= Validator.validateNotNull(view,"O campo não pode ser nulo !");
                    validacoes.add(campoValido);
                }
                if (!validacoes.contains(false)){
                    gravarRespostas(0);
                    Toast.makeText(this,"Cadastro realizado com sucesso!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this,"Erro ao salvar respostas !",Toast.LENGTH_LONG).show();
            }

        });

    }

    @SuppressLint("NewApi")
    public static void onCorrigidoChanged(RadioButton botao, TextView textCorrijido, TableLayout.LayoutParams parametrosCampoComFoco, RadioButton simCorrigido, RadioButton naoCorrigido, RadioGroup corrigido, Map.Entry entry, AutoCompleteTextView comPlementacao, ArrayAdapter adapter, LinearLayout linearLayoutCorrigido, CompoundButton buttonView, boolean isChecked) {
        // Goes up from the button through its RadioGroup to the layout that wraps the group. The
        // correction block is appended there, under the answer buttons.
        LinearLayout lp = (LinearLayout) botao.getParent().getParent();
        lp.setOrientation(LinearLayout.VERTICAL);
        if (isChecked){

            textCorrijido.setWidth(50);
            textCorrijido.setTextSize(15f);
            textCorrijido.setTextColor(Color.BLACK);
            textCorrijido.setText(" Corrigido ?");
            textCorrijido.setHeight(40);
            textCorrijido.setLayoutParams(parametrosCampoComFoco);

            simCorrigido.setText("Sim");
            // A new id is generated on every check, so a re-check gives the Sim/Não buttons new
            // ids.
            simCorrigido.setId(View.generateViewId());

            naoCorrigido.setText("Não");
            naoCorrigido.setId(View.generateViewId());
            corrigido.addView(simCorrigido);
            corrigido.addView(naoCorrigido);
            // The suffix matches the id that getCheckedRadioButtonId returns for the "Não" button.
            // That match is how gravarRespostas reaches this group.
            corrigido.setTag("radioGroupItemCorridoTag"+entry.getKey());

            comPlementacao.setHeight(120);
            comPlementacao.setGravity(Gravity.BOTTOM);
            comPlementacao.setVerticalScrollBarEnabled(true);
            comPlementacao.setTag("textFieldItemCorridoTag"+entry.getKey());
            comPlementacao.setAdapter(adapter);

            linearLayoutCorrigido.addView(corrigido);
            lp.addView(textCorrijido);
            lp.addView(linearLayoutCorrigido);
            lp.addView(comPlementacao);
        } else {
            // Detaching every widget on uncheck means a later answer of "Sim" saves no correction
            // data for this item.
            corrigido.removeView(simCorrigido);
            corrigido.removeView(naoCorrigido);
            linearLayoutCorrigido.removeView(corrigido);
            lp.removeView(textCorrijido);
            lp.removeView(linearLayoutCorrigido);
            lp.removeView(comPlementacao);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Built for every result, but only added to the layout on a successful gallery pick.
        CarouselView carousel = new CarouselView(this,null);

        //RESULTADO PARA PEQUENAS IMAGENS UTILIZANDO O ANDROID GALERY
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            // A new gallery pick replaces the earlier one; the camera and a cancelled pick keep it.
            this.listaDeFtos = new ArrayList<>();
            List<Bitmap> listaDeImagens = new ArrayList<>();
            //COMPARAR AS RESPOSATS SE SÃO IGUAIS A NULAS E COMPILAR AS IMAGENS
            ClipData clipData = data.getClipData();
            // Multiple selection returns ClipData. A single pick may instead come only as
            // data.getData().
            if (clipData != null){
                for (int i = 0;i < clipData.getItemCount();i++){

                    Uri imageUri = clipData.getItemAt(i).getUri();

                    ByteArrayOutputStream fotoFile = new ByteArrayOutputStream();

                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                        // Items that do not decode as images are skipped, so the byte list and the
                        // bitmap list stay index-aligned.
                        if (bitmap == null) continue;
                        // Recompresses at JPEG quality 50. The bytes go to the database, and the
                        // bitmap is shown in the carousel.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fotoFile);
                        listaDeFtos.add(fotoFile.toByteArray());
                        listaDeImagens.add(bitmap);
                    } catch (FileNotFoundException e) {
                            e.printStackTrace();
                    }
                }
            }else {
                // With a single pick any failure, including an undecodable image, is only printed.
                // That leaves an empty photo list.
                Uri singlePhotoUri = data.getData();

                try {
                    ByteArrayOutputStream fotoFile = new ByteArrayOutputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(singlePhotoUri));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fotoFile);
                    listaDeFtos.add(fotoFile.toByteArray());
                    listaDeImagens.add(bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The carousel asks for each page by position, and the position indexes the decoded
            // bitmaps.
            ImageListener imageListener = (position,ImageView) -> ImageView.setImageBitmap(listaDeImagens.get(position));

            // Width comes from the window attributes and the height is 200 px. There is one page
            // per image that decoded.
            carousel.setLayoutParams(new LinearLayout.LayoutParams(getWindow().getAttributes().width,200));
            carousel.setPageCount(listaDeImagens.size());
            carousel.setImageListener(imageListener);
            carousel.setTag("fotos");
            try {
                //Encontrar o objeto carouselview que está dentro do linearLayout
                CarouselView carouselViewBd =  linearLayoutContainer.findViewWithTag("fotos");
                // Removes the carousel of an earlier pick, found by the "fotos" tag, before adding
                // the new one. The screen therefore shows a single carousel.
                linearLayoutContainer.removeView(carouselViewBd);
                linearLayoutContainer.addView(carousel);
            }catch (Exception ex){
                linearLayoutContainer.addView(carousel);
            }
        }

        //RESULTADO PARA FOTOS GRANDES UTILIZANDO A CAMERA
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK){
            // Asks the media scanner to index the new camera file so that it appears in the
            // gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
            caminhoDaImagem = uri.getPath();
        }
    }

    /**
     * Saves the whole form in one pass. sincronismo is stored as given, 1 from Finalizar and 0
     * from Terminar depois. The header row's id links every later row, and a failure after the
     * header row is wrapped and rethrown, so rows written before it stay saved.
     */
    public void gravarRespostas(int sincronismo) throws Exception {
        long respostaId;
        String valor;
        // Both fields are found by the tags set in onCreate.
        EditText tituloResposta = linearLayout.findViewWithTag("textTituloPreechimentTag");
        EditText observacoes = linearLayout.findViewWithTag("observacoesGeraisTag");
        String tituloUtilizado = tituloResposta.getText().toString();
        String observacoesGerais = observacoes.getText().toString();

        RespostasFicha respostasFicha = new RespostasFicha();
        respostasFicha.setModeloFichaId(fichas.getId());
        respostasFicha.setData(new Date().toString());
        respostasFicha.setUsuarioId(usuarioId);
        respostasFicha.setCategoriaDescricao(fichas.getCategoria());
        respostasFicha.setTitulo(fichas.getTitulo());
        respostasFicha.setRevisaoId(revisoes.getId());
        respostasFicha.setDescrição(fichas.getDescrição());
        respostasFicha.setSincronismo(sincronismo);
        respostasFicha.setEmpreiteiraId(empreiteiraSelecioandaId);
        respostasFicha.setTituloDaResposta(tituloUtilizado);
        respostasFicha.setObservacoes(observacoesGerais);

        // The id returned here is the foreign key for the generic-item answers, the item answers
        // and the photos below.
        respostaId = respostasFicha.criar(getBaseContext());//SALVANDO RESPOSTAS FICHAS NO BANCO DE DADOS.


        try {
            for (ItensGenericos itenGenericos : itensGenericos){
                //Referência para as views.
                ItensGenericosRespostas itensGenericosRespostas = new ItensGenericosRespostas();
                // The tag set in onCreate selects the widget. Its class decides which branch fills
                // the record.
                View acharViewPeloId = linearLayoutContainer.findViewWithTag("itensGenTag"+itenGenericos.getId());

                //Verificar se a referencia de sub é uma edit text.
                if (acharViewPeloId instanceof EditTextAux){
                    //ItensGenerico com resposta de edit text.
                    String resposta =  Objects.requireNonNull(((EditTextAux) acharViewPeloId)
                            .getText()).toString();
                    itensGenericosRespostas.setConteudoResposta(resposta);
                    itensGenericosRespostas.setRespostaId(respostaId);
                    itensGenericosRespostas.setReferencia(itenGenericos.getReferencia());
                    itensGenericosRespostas.setNome(itenGenericos.getNome());
                    itensGenericosRespostas.setIdDoItemGenerico(itenGenericos.getId());
                    // Tipo 1 marks a free-text answer. Tipo 2 below marks a spinner answer and
                    // also keeps the original option list.
                    itensGenericosRespostas.setTipo(1);

                }else if(acharViewPeloId instanceof MySpinner){
                    //Verificar se a referencia de sub é um spinner.
                    //ItensGenerico com resposta de spinner .
                    MySpinner spinnersGen = (MySpinner) acharViewPeloId;
                    String resposta = spinnersGen.getSelectedItem().toString();
                    itensGenericosRespostas.setConteudoResposta(resposta);
                    itensGenericosRespostas.setRespostaId(respostaId);
                    itensGenericosRespostas.setReferencia(itenGenericos.getReferencia());
                    itensGenericosRespostas.setOpcoesRespostasItensOrigin(itenGenericos.getOpcoes());
                    itensGenericosRespostas.setNome(itenGenericos.getNome());
                    itensGenericosRespostas.setIdDoItemGenerico(itenGenericos.getId());
                    itensGenericosRespostas.setTipo(2);
                }
                // Called for every generic item, whichever branch ran.
                itensGenericosRespostas.criar(getBaseContext());
            }


            for (Grupos gru : grupos){
                // Repeats the per-group query from onCreate, so the item ids match the tags of the
                // radio groups built there.
                itens = Itens.procurar(getApplicationContext(), null,"grupo_id= ?",
                        new String[]{String.valueOf(gru.getId())},null);
                for (Itens ittens : itens){
                    ItensRespostas respostasItens = new ItensRespostas();

                    RadioGroup radio = linearLayoutContainer.findViewWithTag("radioGroupTag"+ittens.getId());

                    respostasItens.setGrupoId(ittens.getGrupoId());
                    respostasItens.setRespostaId(respostaId);
                    respostasItens.setNome(ittens.getNome());
                    respostasItens.setDescricaoGrupo(gru.getNome());
                    respostasItens.setItemId(ittens.getId());

                    int idRadioButton = radio.getCheckedRadioButtonId();
                    // -1 means no button is checked in the group, and no answer row is written for
                    // that item.
                    if(idRadioButton != -1){
                        RadioButton radioButton = radio.findViewById(idRadioButton);
                        valor = (String) radioButton.getText();
                        respostasItens.setRespostaItem(valor);
                        // Keeps the checked button's tag, e.g. "naoChk42" for the "Não" button of
                        // item 42.
                        respostasItens.setBotaoNaoRespostasId(radioButton.getTag().toString());
                        if(valor.equalsIgnoreCase("Não")){

                            // For a "Não" answer, idRadioButton is the "Não" button's id, which is
                            // the suffix given to its correction widgets in onCorrigidoChanged.
                            RadioGroup corrijidoRadioGroup = linearLayoutContainer.findViewWithTag("radioGroupItemCorridoTag"+idRadioButton);
                            RadioButton simOuNao = corrijidoRadioGroup.findViewById(corrijidoRadioGroup.getCheckedRadioButtonId());
                            // A "Corrigido ?" left unanswered is stored empty.
                            String resultadoDacorrecao = simOuNao == null ? "" : (String) simOuNao.getText();

                            EditText campoComplementacao = linearLayoutContainer.findViewWithTag("textFieldItemCorridoTag"+idRadioButton);
                            // The completion text is saved as entered, empty if the user typed
                            // nothing.
                            String texto = campoComplementacao.getText().toString();

                            respostasItens.setItemCorrigido(resultadoDacorrecao);
                            respostasItens.setRespostaItemNaoConforme(texto);
                        }
                        respostasItens.criar(getBaseContext());
                    }
                }
            }

            try{
                // Null until a gallery pick succeeds, in which case no photo rows are written.
                if(listaDeFtos != null){
                    for (byte[] imgArray : listaDeFtos){
                        Fotos fotos = new Fotos();
                        fotos.setFotos(imgArray);
                        fotos.setRespostaId(respostaId);
                        fotos.criar(this);
                    }
                }
            }catch (Exception e){
                // A failed photo insert is only printed. It does not stop the save or reach the
                // caller.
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
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Resolves up navigation through the nav_host_frame controller and falls back to the
        // default handling.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_frame);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Only the first result is checked, since a single permission was requested. On
                // grant the same gallery intent as the button's is started.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent galeriaDeFotos = new Intent(Intent.ACTION_GET_CONTENT);
                    galeriaDeFotos.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
                    galeriaDeFotos.setType("image/*");
                    startActivityForResult(galeriaDeFotos,1);
                } else {
                    // A denied request only shows this message, and the user can tap the button
                    // again to ask again.
                    Toast.makeText(getApplicationContext(), " A funcionalidade depende da permissão", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
