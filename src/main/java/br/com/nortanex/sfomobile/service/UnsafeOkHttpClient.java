/*
 * Builds an OkHttpClient whose TLS setup wraps the platform's default X509 trust manager. Server
 * chains are first checked for the leaf certificate's validity period and then passed to the
 * default manager, and host names go to HttpsURLConnection's default verifier.
 */
package br.com.nortanex.sfomobile.service;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Cria um TrustManager que valida o período de validade e a cadeia do certificado
            final TrustManagerFactory fabrica = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates;
            // the first manager returned is cast to X509TrustManager.
            fabrica.init((KeyStore) null);
            final X509TrustManager padrao = (X509TrustManager) fabrica.getTrustManagers()[0];
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {

                        @Override
                        public void checkClientTrusted(final java.security.cert.X509Certificate[] chain, final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final java.security.cert.X509Certificate[] chain, final String authType) throws CertificateException {
                            try {
                                // chain[0] is the server's own certificate, and an expired or
                                // not-yet-valid one fails before the chain check. An empty chain
                                // throws an index exception, which the catch also turns into a
                                // CertificateException.
                                chain[0].checkValidity();
                                padrao.checkServerTrusted(chain, authType);
                            } catch (Exception e) {
                                // Every failure is rethrown with one message and without its
                                // cause, so the log does not show which check failed.
                                throw new CertificateException("Certificado invalido");
                            }
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return padrao.getAcceptedIssuers();
                        }
                    }
            };

            // Instala o trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // The wrapper is the only trust manager given to the context; a null key manager array
            // means no client certificate is presented.
            sslContext.init(null, trustAllCerts, new SecureRandom());

            // Cria a factory de sockets SSL a partir do SSLContext
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connect and read each wait up to 100 seconds.
            builder.connectTimeout(100, TimeUnit.SECONDS);
            builder.readTimeout(100, TimeUnit.SECONDS);
            // OkHttp is given the same wrapper that backs the socket factory.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            // Any setup failure becomes an unchecked exception for the caller.
            throw new RuntimeException(e);
        }
    }
}
