/*
 * Gates entry to MainActivity. When a user name is already stored in the "info" preferences, the
 * screen forwards straight away. Otherwise the login button checks connectivity, validates both
 * fields, asks HTTPUsuarioService for the user and, if accepted, saves the session to preferences
 * before opening MainActivity. Each network step waits on get() inside the click handler, so the
 * handler goes on only after that task returns or fails.
 */
package br.com.nortanex.sfomobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.nortanex.sfomobile.model.fvs.Usuario;
import br.com.nortanex.sfomobile.service.ConnectionTester;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPUsuarioService;
import br.com.nortanex.sfomobile.util.UtilActivity;

import java.util.concurrent.ExecutionException;

public class LoginActivity extends AppCompatActivity {

    private EditText txtUsuario;
    private EditText txtSenha;
    private Button btnLogar;
    private SharedPreferences pref;
    /**
     * Display name saved by the last successful login; null means there is no session, and that
     * selects the login form over the redirect.
     */
    String nomeUsuLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUsuario = findViewById(R.id.txtNomeUsuario);
        txtSenha = findViewById(R.id.textSenha);
        btnLogar = findViewById(R.id.btnLogar);
        UtilActivity.verificarUsuarioValido(getApplicationContext());
        pref = getSharedPreferences("info",MODE_PRIVATE);
        nomeUsuLog = pref.getString("nomeUsuario", null);

        // The name is written only by the success branch below and removed on logout in
        // MainActivity, so a returning user skips the form. No isLogin extra is added here, so
        // MainActivity shows no welcome toast on this path.
        if(nomeUsuLog != null){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("usuario", nomeUsuLog);
            // Finishing before starting keeps the login screen off the back stack.
            finish();
            startActivity(intent);
        }else {
            btnLogar.setOnClickListener(view -> {
                Boolean conectado = false;
                try {
                    // If get() throws, conectado keeps its false default and the no-connection
                    // message is shown.
                    conectado = new ConnectionTester(getApplicationContext()).execute().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!conectado) {
                    Toast.makeText(this, "Não é possivel logar sem conexão com a internet!", Toast.LENGTH_SHORT).show();
                } else {
                    // Both fields are trimmed, so input made only of spaces counts as empty and is
                    // rejected below, with focus moved to that field.
                    String usuarioDigitado = txtUsuario.getText().toString().trim();
                    String senhaDigitada = txtSenha.getText().toString().trim();
                    if (usuarioDigitado.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "O campo usuario deve ser preenchido !", Toast.LENGTH_LONG).show();
                        txtUsuario.requestFocus();
                        return;
                    }
                    if (senhaDigitada.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "O campo senha deve ser preenchido !", Toast.LENGTH_LONG).show();
                        txtSenha.requestFocus();
                        return;
                    }

                    HTTPUsuarioService httpUsuarioService = new HTTPUsuarioService(usuarioDigitado, senhaDigitada);

                    Usuario usuario = null;
                    try {
                        // A failed or interrupted request leaves usuario null, which the next
                        // check treats the same as a refused login.
                        usuario = httpUsuarioService.execute().get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A situacao value of 1 is refused even when the server returned a user.
                    if (usuario == null || usuario.getSituacao() == 1) {
                        Toast.makeText(LoginActivity.this, "Senha incorreta ou Usuário Bloqueado!", Toast.LENGTH_SHORT).show();
                        txtUsuario.requestFocus();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // MainActivity later reads usuario_id to send answers, and nomeUsuario is
                        // the key that makes the next launch skip this form.
                        SharedPreferences.Editor editor  = (pref = getSharedPreferences("info", MODE_PRIVATE)).edit();
                        editor.putLong("usuario_id", usuario.getId());
                        editor.putString("isLogin", "yes");
                        editor.putString("nomeUsuario", usuario.getNome());
                        editor.putString("dataUtimoLogin", UtilActivity.getDate());
                        editor.commit();

                        // The extra carries the typed login, while the stored nomeUsuario holds
                        // the name returned by the server; isLogin "yes" triggers MainActivity's
                        // welcome toast.
                        intent.putExtra("usuario", usuarioDigitado);
                        intent.putExtra("isLogin", "yes");

                        finish();
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
