/*
 * Network helpers for the bus API. readJsonFromUrl downloads a URL's body as text, and stripHtml
 * turns the HTML-wrapped reply into plain text before Gson parses it. disableSSLVerification
 * installs a process-wide HTTPS socket factory, so it must run before any connection that depends
 * on it is opened.
 */
package com.evrolor.clubbususer.kdrive.data;

import android.text.Html;

import com.evrolor.clubbususer.BusUserApplication;
import com.evrolor.clubbususer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;

public class JsonUrl {


    /**
     * Reads one char at a time to the end of the stream and keeps line breaks, unlike
     * readJsonFromUrl.
     */
    private static String jsonReadAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Decodes the body as UTF-8 and joins lines with no separator, so line breaks vanish: "a\nb"
     * comes back as "ab". The stream is closed in finally even when reading throws, and I/O errors
     * pass to the caller.
     */
    public static String readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = null;

        try {
            URL url1 = new URL(url);
            is = url1.openStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Parses the text as HTML and returns its visible text, so tags are dropped and entities such
     * as &amp; become plain characters.
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * https 인증서 적용.
     * res/raw 폴더의 globalsign 인증서를 신뢰하는 기본 SSLSocketFactory 설정.
     */
    public static void disableSSLVerification() {
        try {
            // Builds an in-memory keystore that holds only the bundled certificate. The trust
            // managers made from it therefore anchor trust on that certificate alone, because the
            // system store is never added.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = BusUserApplication.getAppContext().getResources().openRawResource(R.raw.globalsign); // 인증서

            Certificate ca = cf.generateCertificate(caInput);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore. Without it, setCertificateEntry throws
            // KeyStoreException because the store has not been initialized.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfALgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfALgorithm);
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), new SecureRandom());
            caInput.close();
            // Replaces the default factory for every later HttpsURLConnection in the process;
            // connections already open keep their factory. Because this is the last step, any
            // earlier failure is only printed and the previous default stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException
                | KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
