/*
 * installTrustAll builds a TLS SSLContext whose trust managers come from the platform's default
 * TrustManagerFactory. It then sets that context's socket factory as the process-wide default for
 * HttpsURLConnection. The trust managers are created on the first call and kept in a static field
 * for later calls.
 */
package com.drabetro.mobile.api;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 为HttpsURLConnection类设置使用系统默认证书校验的SSLSocketFactory
 */
public class TrustAllCertificates implements X509TrustManager {
    private static final X509Certificate[] noCertificates = new X509Certificate[0];
    private static TrustManager[] trustManagers;

    public static void installTrustAll() {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            if (trustManagers == null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust store.
                tmf.init((KeyStore) null);
                trustManagers = tmf.getTrustManagers();
            }
            // Null key managers means no client certificate is offered; a fresh SecureRandom seeds
            // the context.
            sslcontext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // Affects only HttpsURLConnection instances created after this call, across the whole
        // process.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
    }

    public TrustAllCertificates() {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509certificates, String s) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509certificates, String s) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return noCertificates;
    }
}
