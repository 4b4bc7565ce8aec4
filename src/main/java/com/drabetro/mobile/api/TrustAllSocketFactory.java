/*
 * Apache HttpClient socket factory whose sockets come from its own TLS context, built on the
 * system default trust managers, while hostname checking still uses the parent class's verifier.
 */
package com.drabetro.mobile.api;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

//使用系统默认证书校验的SocketFactory
public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Initialized after super(truststore) returns and before the rest of the constructor body,
     * which is why the constructor declares NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore) throws
            NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        // The truststore goes only to the parent; both createSocket overrides here use sslContext
        // instead.
        super(truststore);

        //创建系统默认的信任管理器
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                host, port, autoClose);
        // Verification runs before the socket is returned, so a host mismatch comes out of this
        // method as an exception.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
