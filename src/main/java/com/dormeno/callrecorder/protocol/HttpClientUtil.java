package com.dormeno.callrecorder.protocol;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class HttpClientUtil {
    /**
     * A client for http and https whose pooled connections can be shared by Volley's network
     * threads and SendMailRequest at the same time.
     */
    public static DefaultHttpClient getHttpsClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Ports 80 and 443 are used whenever a URL names no port.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The pooling manager is what lets several threads use one client. It allows at most 20
        // open connections, and at most 10 to any one host.
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(schemeRegistry);
        connectionManager.setMaxTotal(20);
        connectionManager.setDefaultMaxPerRoute(10);
        return new DefaultHttpClient(connectionManager);
    }
}
