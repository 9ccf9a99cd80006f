/*
 * Process-wide singleton holding the application context, a device id and network listeners.
 * initialize must run before getInstance, which throws until then. initialize sets the logging
 * switch, starts the consent manager and registers lifecycle callbacks. An AsyncTask then fetches
 * the advertising id and runs the registered initializers off the main thread, and reports
 * completion through InitCallback on the main thread. The lifecycle callbacks register a
 * connectivity receiver when a task-root activity is created, and remove it along with themselves
 * when the last tracked root is destroyed.
 */
package fi.fenravo.kit.sanomakit_base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;

import fi.fenravo.kit.sanomakit_base.f.ConsentManager;
import fi.fenravo.kit.sanomakit_base.lifecycle.LifecycleCallbacks;
import fi.fenravo.kit.sanomakit_base.connectivity.ConnectivityReceiver;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FenravoKit {

    /**
     * Replaced on every initialize call, so earlier references keep the old context and device id.
     */
    private static FenravoKit instance;
    private Context context;
    private String deviceId;
    /**
     * Created on first add; remove and notify treat null as an empty list.
     */
    private List<NetworkListener> networkListeners;
    /**
     * Static, so it outlives a single callbacks object; the lifecycle callbacks create, replace
     * and clear it.
     */
    private static ConnectivityReceiver connectivityReceiver;
    private static LifecycleCallbacks lifecycleCallbacks;
    /**
     * Run in list order by the background task; null or empty means none run.
     */
    private static List<FenravoInitializer> initializers;
    public static boolean loggingEnabled;

    private FenravoKit() {
    }

    public static FenravoKit getInstance() throws InitializationException {
        if (instance == null) {
            throw new InitializationException("FenravoKit not initialized.");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Add network listener
     */
    public void addNetworkListener(NetworkListener networkListener) {
        if (networkListeners == null) {
            networkListeners = new ArrayList<>();
        }
        networkListeners.add(networkListener);
    }

    /**
     * Remove registered network listener
     */
    public void removeNetworkListener(NetworkListener networkListener) {
        if (networkListeners == null || networkListeners.isEmpty()) {
            return;
        }
        // Removes only the first equal entry, so a listener added twice stays registered once.
        networkListeners.remove(networkListener);
    }

    /**
     * Notify all the listeners about network state changes
     */
    public void notifyNetworkChanged(boolean isConnected) {
        if (networkListeners == null || networkListeners.isEmpty()) {
            return;
        }
        // Called in registration order on the caller's thread; a listener must not add or remove
        // listeners here, or the ArrayList iterator throws ConcurrentModificationException.
        for (NetworkListener networkListener : networkListeners) {
            networkListener.onNetworkChanged(isConnected);
        }
    }

    public static void initialize(Context context, InitCallback callback) {
        // deviceId stays null on the new instance until the background task sets it.
        instance = new FenravoKit();
        instance.context = context;
        // loggingEnabled must be set before initialize; later changes never reach FenravoLog.
        FenravoLog.enabled = loggingEnabled;
        // Runs synchronously, so consent state is ready before the background initializers start.
        ConsentManager.getInstance().init(context.getApplicationContext());
        initializeAsync(context, callback);
    }

    private static void initializeAsync(final Context context, final InitCallback callback) {
        // Registered on the calling thread before the task starts, so activities created during
        // initialization are tracked.
        registerLifecycleCallbacks(context);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Overwrites any value given earlier through setDeviceId; until this finishes,
                // getDeviceId returns null or that earlier value.
                instance.deviceId = AppUtils.getAdvertisingId(context);

                if (initializers != null && !initializers.isEmpty()) {
                    for (FenravoInitializer initializer : initializers) {
                        initializer.initialize();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    callback.onInitialized();
                }
            }

        }.execute();
    }

    /**
     * Registers all required lifecycle callbacks for this library.
     */
    private static void registerLifecycleCallbacks(Context context) {
        // Casts the application context to Application, the type that accepts activity lifecycle
        // callbacks.
        Application app = (Application) context.getApplicationContext();
        if (app == null) {
            return;
        }
        // An existing callbacks object is reused, together with its flags, and registered once.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = createLifecycleCallbacks(app);
        }
        // Unregistering first means repeated initialize calls leave exactly one registration of
        // the same object.
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private static LifecycleCallbacks createLifecycleCallbacks(final Application app) {

        return new LifecycleCallbacks() {

            // Per-object flags, reset only when a fresh callbacks object is created after
            // teardown.
            private boolean receiverRegistered = false;
            private boolean skipDestroy = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                super.onActivityCreated(activity, bundle);
                if (!activity.isTaskRoot()) {
                    return;
                }

                // A second task root created while the receiver is up sets skipDestroy. Example:
                // roots A and B are created, then one is destroyed and skipped, and the next root
                // destroy tears down.
                if (receiverRegistered) {
                    skipDestroy = true;
                    return;
                }

                // Register the connectivity receiver.
                unregisterReceiverSafely(app, connectivityReceiver);
                connectivityReceiver = new ConnectivityReceiver();
                app.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                receiverRegistered = true;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (!activity.isTaskRoot()) {
                    return;
                }
                // A root recreated for a configuration change keeps the receiver and this callback.
                if (activity.isChangingConfigurations()) {
                    return;
                }

                if (skipDestroy) {
                    skipDestroy = false;
                    return;
                }

                // Unregister this callback.
                if (lifecycleCallbacks != null) {
                    app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    lifecycleCallbacks = null;
                }

                unregisterReceiverSafely(app, connectivityReceiver);
                connectivityReceiver = null;
            }
        };
    }

    private static void unregisterReceiverSafely(Application app, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        app.unregisterReceiver(receiver);
    }

    /**
     * Callback to indicate when initialization is done.
     */
    public interface InitCallback {
        void onInitialized();
    }

}
