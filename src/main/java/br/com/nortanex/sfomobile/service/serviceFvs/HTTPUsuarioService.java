/*
 * Posts the login and password as a form to the server's login endpoint and, on a 200 reply, reads
 * the JSON body into a new Usuario. Any other status, an I/O error or a body that fails to parse
 * all end as null, so callers cannot tell a refusal from a failure.
 */
package br.com.nortanex.sfomobile.service.serviceFvs;

import android.os.AsyncTask;

import br.com.nortanex.sfomobile.interfaces.Variables;
import br.com.nortanex.sfomobile.model.fvs.Usuario;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the technician in at the SGP server. Answers the Usuario, or null when the server refuses
 * the login or can't be reached.
 */
public class HTTPUsuarioService extends AsyncTask<Void, Void, Usuario> {

    private String login;
    private String senha;

    public HTTPUsuarioService(String login, String senha) {
        this.login = login;
        this.senha = senha;
    }

    @Override
    protected Usuario doInBackground(Void... voids) {
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(Variables.ipDestino + "ws/v1/usuario/login").openConnection();
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // URLEncoder escapes characters such as & and = inside the values, so they cannot
            // split the form fields.
            String corpo = "login=" + URLEncoder.encode(login, "UTF-8") + "&senha=" + URLEncoder.encode(senha, "UTF-8");
            try (OutputStream saida = conexao.getOutputStream()) {
                saida.write(corpo.getBytes("UTF-8"));
            }
            if (conexao.getResponseCode() != 200) {
                return null;
            }
            StringBuilder conteudo = new StringBuilder();
            Scanner leitor = new Scanner(conexao.getInputStream(), "UTF-8");
            while (leitor.hasNextLine()) {
                // Lines are joined without separators, which leaves the JSON unchanged in meaning.
                conteudo.append(leitor.nextLine());
            }
            JSONObject json = new JSONObject(conteudo.toString());
            Usuario usuario = new Usuario();
            // The opt getters do not throw on a missing key: id and situacao become 0 and nome
            // becomes the empty string.
            usuario.setId(json.optLong("id"));
            usuario.setNome(json.optString("nome"));
            usuario.setSituacao(json.optInt("situacao"));
            return usuario;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
