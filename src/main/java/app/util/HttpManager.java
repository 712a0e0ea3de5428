/*
 * Builds and caches three OkHttp clients that differ only in timeouts and retry setting (download,
 * default, login), checks connectivity, and streams a response body to a file with progress. Every
 * client comes from newBuilder, which adds the trust from setCertificates only if that call has
 * already run. A cached client keeps what it was built with, so certificates and timeout values
 * must be set before the first getter or init call. The getters build their client on first use
 * and return the same instance after that.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class HttpManager {
    /**
     * Seconds. These are read only when a client is built, so a later change affects only clients
     * built afterwards by an init call.
     */
    public static int  TIME_OUT =10;
    public static int LOGIN_TIME_OUT = 5;
    public static int DOWNLOAD_TIME_OUT = 60;
    private static OkHttpClient downloadClient;
    private static OkHttpClient defaultClient;
    private static OkHttpClient loginClient;
    private static SSLSocketFactory sslSocketFactory;
    private static X509TrustManager trustManager;
    /**
     * Each init call replaces the cached client with a fresh one, even if one already exists.
     */
    public static void initDownloadClient() {
        downloadClient = newBuilder().connectTimeout(DOWNLOAD_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIME_OUT, TimeUnit.SECONDS).writeTimeout(DOWNLOAD_TIME_OUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }
    public static void initDefaultClient() {
        defaultClient = newBuilder().connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS).writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * Unlike the other two clients, this one does not set retryOnConnectionFailure, so OkHttp's
     * default applies.
     */
    public static void initLoginClient() {
        loginClient = newBuilder().connectTimeout(LOGIN_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(LOGIN_TIME_OUT, TimeUnit.SECONDS).writeTimeout(LOGIN_TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that two threads calling this first at the same time do not both build a
     * client.
     */
    public static synchronized OkHttpClient getDownloadClient() {
        if(downloadClient == null) {
            initDownloadClient();
        }
        return downloadClient;
    }

    public static synchronized OkHttpClient getDefaultClient() {
        if(defaultClient == null) {
            initDefaultClient();
        }
        return defaultClient;
    }


    /**
     * Returns false when there is no active network or when the active network is reported as not
     * available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Copies the body to filePath in 16 KiB reads, creating missing parent folders, and emits
     * "written/total" bytes after every chunk. For a 40000-byte body that is "16384/40000",
     * "32768/40000", then "40000/40000". When the length is unknown, contentLength is -1 and each
     * message ends in "/-1". Read and write errors are only printed, and neither onComplete nor
     * onError is called here, so the caller must end the stream.
     */
    static void saveResponseBody(ResponseBody body, String filePath, ObservableEmitter<String> emitter) {
        long contentLength = body.contentLength();
        InputStream is = body.byteStream();
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[16 * 1024];
            int cur = 0;
            long curTotal = 0;
            while ((cur = is.read(buffer)) != -1) {
                fos.write(buffer, 0, cur);
                curTotal += cur;
                emitter.onNext(curTotal + "/" + contentLength);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clients built afterwards trust only these certificates. Each stream is closed; a certificate
     * that cannot be read is only logged, and the clients keep the system's trust.
     */
    public static void setCertificates(InputStream... inputStreams) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store. Only the given certificates end up in it,
            // under the aliases "0", "1" and so on in argument order.
            keyStore.load(null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < inputStreams.length; i++) {
                keyStore.setCertificateEntry(Integer.toString(i), certificateFactory.generateCertificate(inputStreams[i]));
                inputStreams[i].close();
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // The first trust manager is taken as the X509 one. It is kept because OkHttp's
            // sslSocketFactory call needs it next to the factory.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    /** A builder that carries the certificates given to setCertificates, if any. */
    public static OkHttpClient.Builder newBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Without certificates, the builder keeps OkHttp's default trust.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        return builder;
    }
}
