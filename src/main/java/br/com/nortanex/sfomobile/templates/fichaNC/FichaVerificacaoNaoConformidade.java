/*
 * Activity for filling in a non-conformity inspection form, or reviewing a stored one, with up to
 * three evidence files attached. onCreate picks the mode from the "menucall" extra: 0 carries the
 * ids for a new form, and 1 loads a stored form by its web id, locks its fields and adds a
 * technical-opinion field. onResume wires the camera, file picker, radio group, spinner and finish
 * button. Picked files come back through onActivityResult into listaDeEvidencias, which
 * gravarRespostas reads once the finish button passes validation. idFicha is set only in mode 1
 * and decides whether saving creates a record or updates the loaded one.
 */
package br.com.nortanex.sfomobile.templates.fichaNC;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.nortanex.sfomobile.R;
import br.com.nortanex.sfomobile.model.nc.Evidencias;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;
import br.com.nortanex.sfomobile.util.Validator;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.commons.io.IOUtils;

public class FichaVerificacaoNaoConformidade extends AppCompatActivity {

    /**
     * Parsed from string extras only when menucall is 0; they feed the new model built in the
     * finish handler.
     */
    private long atividadeId, empreiteiraId, filialId, projetoId;
    private TextView clienteLeg, projeLeg, atividLeg, EmpreiLeg;
    private FloatingActionButton fab;
    /**
     * Spinner position, 0 to 3, stored as the non-conformity characteristic code; the same index
     * restores the selection in mode 1.
     */
    private int caracateristicaNc;
    /**
     * Action type code set by the radio group listener; it stays 0 until a radio change is
     * reported.
     */
    private int tipoAcaoNc;
    private Spinner spinner;
    private EditText descricaoNc, referenciasNc;
    /**
     * Request codes passed to startActivityForResult and compared again in onActivityResult.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    private static final int CAMERA = 2;
    private TextView btnAnexarFotos;
    private Button btnFinalizar;
    private RadioGroup radioGroup;
    /**
     * Evidence bytes keyed by MIME type. A multi-valued map keeps several files of the same type,
     * and size() counts every file, not every type. It stays null until the first activity result,
     * and gravarRespostas treats null as no attachments.
     */
    private MultiValuedMap<String, byte[]> listaDeEvidencias;
    private FichaVerificacaoNaoConformidadeModel fichaNcLocal;
    /**
     * Non-null only when an existing form was opened; the finish handler uses this to choose
     * update over create.
     */
    private Long idFicha;
    /**
     * Target file of the last camera capture.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ficha_verificacao_nao_conformidade);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout toolBarLayout = findViewById(R.id.toolbar_layout);
        toolBarLayout.setTitle(getTitle());

        clienteLeg = findViewById(R.id.contCliNc);
        projeLeg = findViewById(R.id.contProjNc);
        atividLeg = findViewById(R.id.contAtivNc);
        EmpreiLeg = findViewById(R.id.contEmpNc);

        // Local reference used only for setup here; the field of the same name is assigned in
        // onResume.
        Spinner spinner = findViewById(R.id.spinnerCaracteristicaFichaNc);

        // The list index becomes caracateristicaNc, so order must match the stored codes, e.g.
        // "Processo" is 1.
        List<String> caracteristicas = new ArrayList<>();
        caracteristicas.add("Sistema");
        caracteristicas.add("Processo");
        caracteristicas.add("Produto ");
        caracteristicas.add("Serviço ");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, caracteristicas);
        spinner.setAdapter(dataAdapter);

        Intent intent = getIntent();
        // The default of 2 makes a missing extra match neither branch. requireNonNull throws if an
        // id extra is absent, and parseLong throws if it is not a number.
        if (intent.getIntExtra("menucall",2 ) == 0) {
            atividadeId = Long.parseLong(Objects.requireNonNull(intent.getStringExtra("atividadeId")));
            empreiteiraId = Long.parseLong(Objects.requireNonNull(intent.getStringExtra("empreiteiraId")));
            filialId = Long.parseLong(Objects.requireNonNull(intent.getStringExtra("filialId")));
            projetoId = Long.parseLong(Objects.requireNonNull(intent.getStringExtra("projetoId")));
        }

        if (intent.getIntExtra("menucall",2)==1) {
            RadioButton radioBtnAcaoPreventiva = findViewById(R.id.acaoPreventiva);
            RadioButton radioBtnAcaoCorretiva = findViewById(R.id.acaoCorretiva);
            EditText descricaoOcorrencia = findViewById(R.id.descricaoNaoConformidade);
            EditText referencias = findViewById(R.id.descricaoReferencias);
            // The list fragment sends this as the text of the tapped row's id view.
            idFicha = Long.parseLong(Objects.requireNonNull(intent.getStringExtra("idWebDaFicha")));
            LinearLayout layout = findViewById(R.id.textBoxContainer);
            String[] where = new String[1];
            where[0] = String.valueOf(idFicha);

            // Looks up the stored form whose id_web column equals idFicha, through a selection
            // string with one placeholder.
            fichaNcLocal = FichaVerificacaoNaoConformidadeModel.procurarPorIdWeb(getApplicationContext(), null, "id_web= ?", where, null);

            // Code 0 is corrective; any other value checks preventive.
            if (fichaNcLocal.getTipoAcao() == 0) {
                radioBtnAcaoCorretiva.setChecked(true);
            } else {
                radioBtnAcaoPreventiva.setChecked(true);
            }

            // Codes outside 0 to 3 leave the spinner at its default position.
            switch (fichaNcLocal.getCaracteristicaNaoConfimidade()) {
                case 0:
                    spinner.setSelection(0);
                    break;
                case 1:
                    spinner.setSelection(1);
                    break;
                case 2:
                    spinner.setSelection(2);
                    break;
                case 3:
                    spinner.setSelection(3);
                    break;
            }

            descricaoOcorrencia.setText(fichaNcLocal.getDescricaoOcorrencia());
            referencias.setText(fichaNcLocal.getReferencia());
            // Stored data is shown read-only; only the technical-opinion field added below stays
            // editable.
            radioBtnAcaoCorretiva.setEnabled(false);
            radioBtnAcaoPreventiva.setEnabled(false);
            spinner.setEnabled(false);
            descricaoOcorrencia.setEnabled(false);
            referencias.setEnabled(false);

            TextView solucaoAplicada = new TextView(this);
            solucaoAplicada.setText("Descricão Correções Aplicadas:");
            solucaoAplicada.setTextColor(Color.BLACK);
            solucaoAplicada.setTextSize(18);
            TextView textViewSolucao = new TextView(this);
            textViewSolucao.setTextSize(18);
            textViewSolucao.setText(fichaNcLocal.getSolucaoAplicada());
            textViewSolucao.setPadding(1, 5, 1, 1);
            // A fixed height of 350 pixels plus a scrolling movement method lets long solution
            // text scroll inside the box.
            textViewSolucao.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 350));
            textViewSolucao.setMovementMethod(new ScrollingMovementMethod());
            // Keeps the parent from taking the touch, so the box scrolls instead of the page;
            // returning false leaves normal handling in place.
            textViewSolucao.setOnTouchListener((v, e) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });

            TextView consideracoesTecnicas = new TextView(this);
            consideracoesTecnicas.setText("Considerações Técnicas:");
            consideracoesTecnicas.setTextColor(Color.BLACK);
            consideracoesTecnicas.setTextSize(18);
            EditText editTextConsideracoes = new EditText(this);
            editTextConsideracoes.setTextSize(18);
            editTextConsideracoes.setHeight(300);
            // The fixed id 150 is how the finish handler finds this field again with findViewById.
            editTextConsideracoes.setId(150);
            editTextConsideracoes.setText(fichaNcLocal.getParecerTecnico());


            layout.addView(solucaoAplicada);
            layout.addView(textViewSolucao);
            layout.addView(consideracoesTecnicas);
            layout.addView(editTextConsideracoes);

        }

        // Header labels come from extras in every mode; a missing extra leaves the label empty.
        clienteLeg.setText(intent.getStringExtra("cliente"));
        projeLeg.setText(intent.getStringExtra("Projeto"));
        atividLeg.setText(intent.getStringExtra("atividade"));
        EmpreiLeg.setText(intent.getStringExtra("empreiteira"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views and listeners are bound here, so they are set again on each resume, and each set
        // call replaces the earlier listener.
        btnAnexarFotos = findViewById(R.id.anexarEvidenciasId);
        radioGroup = findViewById(R.id.radioGroupAcao);
        spinner = findViewById(R.id.spinnerCaracteristicaFichaNc);
        descricaoNc = findViewById(R.id.descricaoNaoConformidade);
        referenciasNc = findViewById(R.id.descricaoReferencias);
        btnFinalizar = findViewById(R.id.fnalizar_nc);
        fab = findViewById(R.id.tirarFotoNC);

        fab.setOnClickListener(view -> {
            // Installs a VM policy built from an empty builder before a file URI is handed to the
            // camera app.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Names the photo after the current time in milliseconds, inside the public Pictures
            // directory, where the camera app writes it.
            uri = Uri.fromFile(new File(dir.getPath() + "/" + System.currentTimeMillis() + ".jpg"));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, CAMERA);
        });

        btnAnexarFotos.setOnClickListener(view -> {
            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            // With multiple selection the picker can return items as ClipData; a single pick may
            // come back through getData instead.
            chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // Any MIME type is accepted; onActivityResult separates images from other files.
            chooseFile.setType("*/*");
            startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
        });

        // Corrective is stored as 0 and preventive as 1, the codes AdapterNc and the menucall 1
        // branch read.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.acaoCorretiva:
                    tipoAcaoNc = 0;
                    break;
                case R.id.acaoPreventiva:
                    tipoAcaoNc = 1;
                    break;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored unchanged as the code, 0 to 3.
                caracateristicaNc = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnFinalizar.setOnClickListener(view -> {
            LinearLayout linearLayout = findViewById(R.id.linear_layout_montar_fichas_nc);
            // Every touchable view under this layout goes to the validator, not only text fields.
            // A single false result blocks saving, and nothing is stored.
            List<View> inputsEditText = linearLayout.getTouchables();
            List<Boolean> verificadores = new ArrayList<>();

            for (View input : inputsEditText) {
                // Each checked view gets the same tag before validation.
                input.setTag("defaultTag");
                verificadores.add(Validator.validateNotNull(input, "O campo não pode ser nulo !"));
            }

            if (!verificadores.contains(false)) {
                FichaVerificacaoNaoConformidadeModel modelo = new FichaVerificacaoNaoConformidadeModel();
                SharedPreferences infoLogado = getSharedPreferences("info", Context.MODE_PRIVATE);
                // The user id falls back to 0 when no login id is stored.
                long idUsuario = infoLogado.getLong("usuario_id", 0);

                modelo.setAtividadeId(atividadeId);
                modelo.setEmpreiteiraId(empreiteiraId);
                modelo.setFilialId(filialId);
                // Sync flag 1 is set on both the new and the edited record.
                modelo.setSincronismo(1L);
                modelo.setProjetoId(projetoId);
                modelo.setCaracteristicaNaoConfimidade(caracateristicaNc);
                modelo.setTipoAcao(tipoAcaoNc);
                modelo.setDescricaoOcorrencia(String.valueOf(descricaoNc.getText()));
                modelo.setReferencia(String.valueOf(referenciasNc.getText()));
                modelo.setUsuarioId(idUsuario);

                // New forms go through criar. Opened forms save fichaNcLocal, whose locked fields
                // keep their stored values, so only the opinion text changes.
                if (idFicha == null) {
                    gravarRespostas(modelo, true);
                } else {
                    // campo de parecer técnico criado dinamicamente em onCreate
                    EditText parecerTecnico = findViewById(150);
                    fichaNcLocal.setParecerTecnico(String.valueOf(parecerTecnico.getText()));
                    fichaNcLocal.setSincronismo(1L);
                    gravarRespostas(fichaNcLocal, false);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new pick replaces the earlier one; cancelled and camera results keep it.
        if (listaDeEvidencias == null || (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK)) {
            listaDeEvidencias = new ArrayListValuedHashMap<>();
        }
        Boolean achouArquivoGrande = false;

        // Only the file picker's result is read.
        if (requestCode == PICKFILE_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                // A multiple selection arrives as ClipData and is read item by item; otherwise the
                // single URI is read in the else branch.
                ClipData itens = data.getClipData();
                if (itens != null ) {
                    for (int i = 0; i < itens.getItemCount(); i++) {
                        try {
                            Uri uriEvidencia = itens.getItemAt(i).getUri();
                            InputStream inputStream = getContentResolver().openInputStream(uriEvidencia);
                            String type = getContentResolver().getType(uriEvidencia);

                            // Images are decoded and re-encoded as JPEG at quality 50 to cut size,
                            // but still keyed by their original MIME type. Other types are copied
                            // byte for byte.
                            if (type.contains("image")) {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                                // Image data that cannot be decoded skips that item, and the loop
                                // goes on.
                                if (bmp == null) continue;
                                bmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                                byte[] img = byteArrayOutputStream.toByteArray();
                                listaDeEvidencias.put(type, img);
                            } else {
                                byte[] arquivo = IOUtils.toByteArray(inputStream);
                                listaDeEvidencias.put(type, arquivo);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Uri uriEvidencia = data.getData();
                        InputStream inputStream = getContentResolver().openInputStream(uriEvidencia);
                        String type = getContentResolver().getType(uriEvidencia);

                        if (type.contains("image")) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                            byte[] img = byteArrayOutputStream.toByteArray();
                            listaDeEvidencias.put(type, img);
                        } else {
                            byte[] arquivo = IOUtils.toByteArray(inputStream);
                            listaDeEvidencias.put(type, arquivo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Checks every stored file, not only new ones. The limit is 4,000,000 bytes, so a
        // 4,500,000-byte file sets the flag. Such files stay in the list, and gravarRespostas
        // skips them when saving.
        for (Map.Entry<String, byte[]> item : listaDeEvidencias.entries()) {
            if (item.getValue().length > 4000000) {
                achouArquivoGrande = true;
            }
        }

        if (achouArquivoGrande) {
            Toast.makeText(getApplicationContext(), "ERRO: Foram identificados arquivos com tamanho superior a 4MB, por favor remova-os", Toast.LENGTH_LONG).show();
        }


        // The earlier count label is found by its "exibirQtd" tag and replaced rather than
        // stacked. Example: two images and a PDF show 3 items.
        LinearLayout layout = findViewById(R.id.containerCountItems);
        TextView textViewCount = new TextView(this);
        textViewCount.setTag("exibirQtd");
        if (layout.findViewWithTag("exibirQtd") != null) {
            View item = layout.findViewWithTag("exibirQtd");
            layout.removeView(item);
            textViewCount.setText("Foram selecionados : " + listaDeEvidencias.size() + " itens. Máximo permitido: 3");
            layout.addView(textViewCount);
        } else {
            textViewCount.setText("Foram selecionados : " + listaDeEvidencias.size() + " itens. Máximo permitido: 3");
            layout.addView(textViewCount);
        }
    }

    /**
     * Stores the form and its evidence. With no list, the form alone is saved and the screen
     * closes. With more than three files, nothing is saved. Otherwise the form is saved, and each
     * file of at most 4,000,000 bytes is stored against the record number. A record number of -1
     * shows an error, writes no evidence and keeps the screen open.
     */
    public void gravarRespostas(FichaVerificacaoNaoConformidadeModel modeloFicha, Boolean criando) {

        if (listaDeEvidencias == null) {
            if (criando) {
                modeloFicha.criar(this);
            } else {
                modeloFicha.salvareRetornarIdWb(FichaVerificacaoNaoConformidade.this);
            }
            Toast.makeText(getApplicationContext(), "Ficha cadastrada com sucesso !", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Counts all entries, including oversized ones that will not be stored. Two small
            // files plus a 5,000,000-byte file pass this check, and only the two small files are
            // saved.
            if (listaDeEvidencias.size() <= 3) {
                Long numeroRegistro;
                if (criando) {
                    numeroRegistro = modeloFicha.criar(this);
                } else {
                     modeloFicha.salvareRetornarIdWb(FichaVerificacaoNaoConformidade.this);
                     // When updating, the record number comes from the loaded form rather than
                     // from the save call.
                     numeroRegistro = fichaNcLocal.getNumeroRegistro();
                }
                if (numeroRegistro != -1) {
                    // arquivos acima de 4MB são ignorados
                    for (Map.Entry<String, byte[]> item : listaDeEvidencias.entries()) {
                        if (item.getValue().length <= 4000000) {
                            Evidencias evidencias = new Evidencias();
                            // Links each evidence row to the form through its record number.
                            evidencias.setRespostaId(numeroRegistro);
                            evidencias.setType(item.getKey());
                            evidencias.setEvidencias(item.getValue());
                            evidencias.criar(this);
                        }
                    }

                    Toast.makeText(getApplicationContext(), "Ficha cadastrada com sucesso !", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Erro ao cadastrar ficha !", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "O máximo de aquivos a serem anexados é 3 !", Toast.LENGTH_LONG).show();
            }
        }
    }
}
