package fi.fenravo.kit.sanomakit_base.network;

import java.net.CookieManager;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

/**
 * The kit's HTTP clients.
 */
public class OkHttpClientFactory {

    public static OkHttpClient createClient() {
        return new OkHttpClient();
    }

    /**
     * A client that sends and keeps cookies in the given cookie manager.
     */
    public static OkHttpClient createClient(CookieManager cookieManager) {
        return new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieManager)).build();
    }
}
