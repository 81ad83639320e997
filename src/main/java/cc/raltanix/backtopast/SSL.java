/*
 * Installs a TLS socket factory built on the platform's default trust managers as the default for
 * HttpsURLConnection instances created afterwards.
 */
package cc.raltanix.backtopast;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sets the default HTTPS socket factory from the platform's own trust store (no trust-all).
 */
public class SSL {

    public static void init() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the system's default trusted certificates.
            tmf.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            // On any failure the previous default factory stays in place.
            e.printStackTrace();
        }
    }
}
