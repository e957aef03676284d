/*
 * Builds TLS socket factories. createSslConfig turns optional server certificate streams into a
 * trust manager that asks the system store first and the given certificates second, adds client
 * keys from an optional BKS keystore, and returns the socket factory together with the trust
 * manager it used. If the certificates cannot be loaded, only the system store is used; if a
 * keystore and password are given but cannot be loaded, an AssertionError is thrown.
 * createTrustAllSocketFactory uses TrustAllManager, whose server check still goes to the system
 * store.
 */
package cn.valmeno.xrb.base.service.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    /**
     * Picks the first X509TrustManager in the array, or null when there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] tm) {
        X509TrustManager trustManager = null;

        for (TrustManager tmm : tm) {
            if (tmm instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tmm;
                break;
            }
        }

        return trustManager;
    }

    public static SslResult createSslConfig(InputStream[] serverCers, InputStream ksIn, String ksPwd) {
        SslResult result = new SslResult();
        try {
            TrustManager[] trustManagers = createTrustManagers(serverCers);
            KeyManager[] keyManagers = createKeyManagers(ksIn, ksPwd);
            // createKeyManagers gives null both when no keystore was passed and when loading
            // failed; checking the arguments tells the two apart.
            if (keyManagers == null && ksIn != null && ksPwd != null) {
                throw new KeyStoreException("client keystore could not be loaded");
            }
            SSLContext context = SSLContext.getInstance("TLS");
            X509TrustManager x509TrustManager = null;
            if (trustManagers != null) {
                // With custom certificates the system store is still checked first; the
                // FallbackTrustManager constructor can throw the exceptions caught below.
                x509TrustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // 没有自定义证书时使用系统默认的证书校验
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                x509TrustManager = findX509TrustManager(factory.getTrustManagers());
            }
            // A null SecureRandom lets the provider use its default source; null keyManagers means
            // no client certificate is offered.
            context.init(keyManagers, new TrustManager[]{x509TrustManager}, null);
            result.socketFactory = context.getSocketFactory();
            result.trustManager = x509TrustManager;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }

        return result;
    }

    /**
     * Puts each stream into an empty in-memory store of the default type under aliases "0", "1",
     * and so on.
     */
    private static TrustManager[] createTrustManagers(InputStream... serverCers) {
        if (serverCers == null || serverCers.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) sets up an empty store; entries can only be added after a load.
            trustStore.load(null);
            int index = 0;
            for (InputStream cert : serverCers) {
                // Any parse failure ends the loop and the method returns null, so one bad
                // certificate drops them all; the finally block closes every stream, including
                // those after the failing one, and closing an already closed stream has no effect.
                trustStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(cert));
                if (cert != null) {
                    try {
                        cert.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (InputStream cert : serverCers) {
                if (cert != null) {
                    try {
                        cert.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the stream as a BKS keystore and uses the same password for the store and its keys.
     */
    private static KeyManager[] createKeyManagers(InputStream clientKs, String password) {
        if (clientKs == null || password == null) {
            return null;
        }
        try {
            KeyStore trustStore1 = null;//设置客户端证书库
            trustStore1 = KeyStore.getInstance("BKS");
            trustStore1.load(clientKs, password.toCharArray());
            KeyManagerFactory keyManagerFactory = null;
            // Any failure, a wrong password included, is printed and yields null.
            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(trustStore1, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class SslResult {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Returns null when the context cannot be set up, since the exception is dropped.
     */
    public static SSLSocketFactory createTrustAllSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] tm = new TrustManager[]{new TrustAllManager()};
            sslContext.init(null, tm, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Client chains pass with no check and no issuers are listed, but server chains are checked
     * against the system store, with a new trust manager factory built on each check.
     */
    public static class TrustAllManager implements X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Factory errors become CertificateException, so the handshake fails rather than
            // passes.
            TrustManager[] defaults;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                defaults = factory.getTrustManagers();
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            findX509TrustManager(defaults).checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * fallbackTrustManager holds the caller's certificates; the system manager is looked up once,
     * in the constructor.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager defaultTrustManager;
        private X509TrustManager fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            defaultTrustManager = findX509TrustManager(factory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            try {
                // A chain the system store rejects is checked again against the given
                // certificates, whose exception then reaches the caller; e.g. a self-signed server
                // certificate that was passed in fails the first check and passes the second.
                defaultTrustManager.checkServerTrusted(x509Certificates, authType);
            } catch (CertificateException e) {
                fallbackTrustManager.checkServerTrusted(x509Certificates, authType);//如果能找到证书，则走这里
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
