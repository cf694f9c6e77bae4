// Stand-in for the sshutils HttpsTrustManager helper, written for this project.
package sshutils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Gives HTTPS clients a TLS setup that trusts what the platform trusts: the default trust manager
 * over the default key store (on a JVM the one named by javax.net.ssl.trustStore, if given).
 */
public class HttpsTrustManager {
    private static X509TrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    private static synchronized void init() {
        if (socketFactory != null) return;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null)
                throw new IllegalStateException("no X509TrustManager");
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static OkHttpClient.Builder prepareOkHttp(OkHttpClient.Builder builder) {
        init();
        return builder.sslSocketFactory(socketFactory, trustManager);
    }

    public static void prepareConnection(HttpsURLConnection connection) {
        init();
        connection.setSSLSocketFactory(socketFactory);
    }
}
