/*
 * Supplies the shared machinery that concrete analytics backends build on: identity (name and
 * type), login and user fields, enable and active flags, a per-instance property cache, and JSON
 * posting over HTTP. createBackend instantiates a subclass by class name through its no-argument
 * constructor, may rename it to a report suite, and calls initialize only when a property file for
 * that name loads. All instances send through one lazily built OkHttpClient tied to one cookie
 * store. post returns the HTTP status or -1, so callers never see an exception from a send.
 */
package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.AnalyticsEngine;
import app.analytics.events.Event;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import fi.fenravo.kit.sanomakit_base.KitLog;
import fi.fenravo.kit.sanomakit_base.network.OkHttpClientFactory;
import fi.fenravo.kit.sanomakit_base.util.PropertiesLoader;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Interface base definitions for analytics engine operation
 *
 */
public abstract class BackendBase implements Backend {
	/**
	 * Shared by every backend instance, so all requests go through one client and one cookie store
	 * that accepts all cookies. Creation is lazy, under the class's lock.
	 */
	private static CookieManager cookieManager = null;
	/**
	 * Built on first use from the shared cookie store, so every backend sends and receives the
	 * same cookies.
	 */
	private static OkHttpClient httpClient = null;
    private boolean active;

	protected String loginId;
	protected String userId;
	protected boolean enabled;
	protected AnalyticsEngine.LoginType loginType;
    protected String name;
    /**
     * Cached by readPropertyFile after the first non-null load; later calls return it whatever
     * name they pass.
     */
    private Properties properties = null;

    private static synchronized CookieManager cookieManager() {
		if (cookieManager == null) {
			cookieManager = new CookieManager();
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		}
		return cookieManager;
	}

	/**
	 * Calls cookieManager() first, so the cookie store always exists before the client that uses
	 * it is built.
	 */
	private static synchronized OkHttpClient httpClient() {
		if (httpClient == null) {
            httpClient = OkHttpClientFactory.createClient(cookieManager());
		}
		return httpClient;
	}

	public BackendBase(String backendName) {
		name = backendName;
	}

    public void setLogin(final String loginId, final AnalyticsEngine.LoginType loginType) {
        this.loginId = loginId;
        this.loginType = loginType;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }
    
    public final String getName() {
        return name;
    }

    public abstract BackendType getType();

    protected boolean isActive() {
        return active;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

	/**
	 * True when a property file for the current name loads; an IOException is logged and counts as
	 * not configured. Because of the cache, the answer reflects the name used on the first load.
	 */
	public final boolean isConfigured(Context context) {
        try {
            return readPropertyFile(context, getName()) != null;
        } catch (IOException e) {
            KitLog.log(KitLog.LogLevel.ERROR, "Failed to open " + getName() + " property file", e);
            return false;
        }
    }

    public void setEnabled(boolean isEnabled) {
	    enabled = isEnabled;
    }

    public final Properties loadProperties(Context context) throws Backend.BackEndInitializationException {
        try {
            return readPropertyFile(context, getName());
        } catch (IOException e) {
            KitLog.log(KitLog.LogLevel.ERROR, "Failed to open property file.", e);
            return null;
        }
    }
    
    /**
     * The name is replaced by a non-empty report suite before isConfigured runs, so the property
     * file looked up and cached is the one for the report suite. Returns the result of initialize,
     * or null when no property file is found or the class cannot be found, created or cast.
     */
    public static Backend createBackend(Context context, String className, String reportSuite) throws BackEndInitializationException {
        try {
            BackendBase b = (BackendBase) Class.forName(className).newInstance();
            if (!TextUtils.isEmpty(reportSuite)) {
                b.name = reportSuite;
            }

            if (b.isConfigured(context)) {
                return b.initialize(context);
            } else {
                Log.i("KIT.BackendBase", b.getType() + " does not have property file in the project, initialization skipped.");
            }
        } catch (ClassNotFoundException
                | IllegalAccessException
                | InstantiationException
                | ClassCastException e
                ) {
            KitLog.log(KitLog.LogLevel.ERROR, "Failed to initialize backend.", e);
        }
        return null;
    }

    /**
     * A null event is never accepted; otherwise the event decides from this backend's type.
     */
    protected boolean accepts(Event event) {
        if (event != null) {
            return event.appliesTo(getType());
        }
        return false;
    }

    /* properties are loaded once and cached */
    private Properties readPropertyFile(Context context, String name) throws IOException {
        if (properties == null) {
            properties = PropertiesLoader.load(name, context);
        }
        return properties;
    }

    /**
     * Synchronized per instance, so one backend sends a single request at a time. The body is the
     * JSON text, sent as UTF-8 JSON. The result is the HTTP status code, or -1 when no response
     * comes back or anything throws. In test mode the status and body are logged before the
     * response is closed.
     */
    protected synchronized int post(Request.Builder requestBuilder, JSONObject content) {
		try {
			KitLog.log(KitLog.LogLevel.DEBUG, "content: " + content.toString());
			requestBuilder.addHeader("Content-Type", "application/json; Charset=UTF-8");
			requestBuilder.post(RequestBody.create(MediaType.parse("application/json; Charset=UTF-8"), content.toString()));

			Request request = requestBuilder.build();
			KitLog.log(KitLog.LogLevel.DEBUG, "Executing url: " + request.url());

			Response response = FirebasePerfOkHttpClient.execute(httpClient().newCall(request));
			if (response == null) return -1;

			if (AnalyticsEngine.testMode) {
				KitLog.log(KitLog.LogLevel.DEBUG, "response status: " + response);
				if( response.body() != null) {
					KitLog.log(KitLog.LogLevel.DEBUG, "response: " + response.body().string());
				}
			}
			response.close();
			return response.code();
		} catch (Exception e) {
			KitLog.log(KitLog.LogLevel.ERROR, "Cannot execute analytics", e);
			return -1;
		}
	}

	protected void log(String name, String message) {
		KitLog.log(KitLog.LogLevel.DEBUG, message);
	}

	/* override if needed */
    @Override
    public void start() {}

    /* override to use the user's ad id */
    public void setUserAdId(String userAdId) {}

    @Override
    public void shutdown() {}
}
