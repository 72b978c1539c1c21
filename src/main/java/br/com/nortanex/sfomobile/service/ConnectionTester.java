/*
 * Checks reachability in two steps: first whether the device reports an active, connected network,
 * and only then whether an HTTP request to the server base address gets any answer.
 */
package br.com.nortanex.sfomobile.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import br.com.nortanex.sfomobile.interfaces.Variables;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Answers true when the device has a network and the SGP server answers at Variables.ipDestino.
 */
public class ConnectionTester extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    public ConnectionTester(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        if (rede == null || !rede.isConnected()) {
            return false;
        }
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(Variables.ipDestino).openConnection();
            // Five seconds to connect and five to read bound how long the background task can
            // block.
            conexao.setConnectTimeout(5000);
            conexao.setReadTimeout(5000);
            int codigo = conexao.getResponseCode();
            conexao.disconnect();
            // Any real HTTP status, including 404 or 500, counts as reachable. getResponseCode
            // answers -1 for a reply that is not valid HTTP.
            return codigo > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
