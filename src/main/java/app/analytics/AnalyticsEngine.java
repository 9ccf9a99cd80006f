package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import app.analytics.events.Event;
import app.analytics.events.NavigationEvent;
import app.api.ServerSettings;

import com.ten.carcraftmag.R;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_base.KitLog;
import fi.fenravo.kit.sanomakit_base.h.RatasClient;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;
import fi.fenravo.kit.sanomakit_base.util.LocationCollector;
import fi.fenravo.kit.sanomakit_base.util.PropertiesLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static facade over a single engine that is also its own handler thread. init() creates the
 * instance, starts the thread and posts EventWorker, which drains eventQueue into every backend.
 * Most static methods dereference instance and so need init() to have run.
 */
public class AnalyticsEngine extends HandlerThread {

    public enum LoginType {
        LOGIN_TYPE_NONE,
        LOGIN_TYPE_SHOGUN,
        LOGIN_TYPE_USERNAME,
        LOGIN_TYPE_GIGYA,
        LOGIN_TYPE_OTHER;
    }

    public static boolean testMode = false;
    public static boolean active = true;

    private static AnalyticsEngine instance = null;

    /**
     * Only the "adkv" key is handled: its value becomes adId and is passed to every registered
     * AdIdListener. Other keys are ignored.
     */
    private static RatasClient.KeyValueListener adKeyListener = new RatasClient.KeyValueListener() {
        @Override
        public void onKeyValue(String key, String value) {
            if ("adkv".equals(key)) {
                instance.adId = value;
                for (AdIdListener listener : instance.adListeners) {
                    listener.onAdIdReceived(value);
                }
            }
        }
    };

    /**
     * Every location update re-sends the settings request, so it carries the latest location.
     */
    private static LocationCollector.LocationUpdateListener locationListener =
            new LocationCollector.LocationUpdateListener() {
                @Override
                public void onLocationUpdate(Location location) {
                    AnalyticsEngine.onLocationUpdate();
                }
            };

    public interface AdIdListener {
        public void onAdIdReceived(String adId);
    }

    /**
     * The listener hears every ad key-value string received from RATAS. Requires init().
     */
    public static void addAdIdListener(AdIdListener listener) {
        instance.adListeners.add(listener);
    }

    /**
     * value is the name sent in opt-in and opt-out events. OPT_ALL has no flag or preference key
     * of its own; setOpt expands it into the other three.
     */
    public enum OptOption {

        /**
         * Option to activate sending of all events.
         *
         * By default this option is active.
         */
        OPT_DATA("all"),
        /**
         * Option to activate collecting and sending of location data.
         *
         * By default this option is not active.
         */
        OPT_LOCATION("location"),
        /**
         * Option to activate collecting and sending of the device id
         * on sending events and for fetching ads.
         *
         * By default this option is active.
         */
        OPT_DEVICE_ID("deviceid"),
        /**
         * Opt all options.
         */
        OPT_ALL("");

        String value;

        /**
         * @param value name of the option sent in opt events.
         */
        OptOption(String value) {
            this.value  = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final EventWorker eventWorker = new EventWorker();
    private Handler handler;
    /**
     * The worker loop runs while this is true; when it ends, shutdownEngine() stops the backends
     * and clears instance.
     */
    private volatile boolean running  = true;
    private Context context;

    /**
     * These start true but are overwritten in startEngine() from stored preferences or property
     * defaults. They are volatile because the worker thread reads them while callers write them.
     */
    private volatile boolean sendingOptedIn  = true;
    private volatile boolean locationOptedIn = true;
    private volatile boolean deviceIdOptedIn = true;
    /**
     * 0 means no periodic flush is scheduled.
     */
    private static int refreshIntervalSeconds = 0;
    private static Timer refreshTimer;

    private RatasClient sender;

    /**
     * Guarded by its own monitor: sendSynchronized adds, and the worker polls in drainQueue.
     */
    private final static LinkedList<Event> eventQueue = new LinkedList<Event>();

    private Map<BackendType, Backend> backends;

    private String loginId_ = "";
    private LoginType loginType_ = LoginType.LOGIN_TYPE_NONE;
    private String userAdId_ = "";
    private String ratasKey;
    private String deviceId;
    private String ratasUrl;

    private List<AdIdListener> adListeners = new ArrayList<>();

    private String adId;

    private AnalyticsEngine() {
        super("SKIT.Analytics.Engine", Process.THREAD_PRIORITY_LOWEST);
    }

    static void onLocationUpdate() {
        sendSettings();
    }

    /**
     * Records the dispatch time only when at least one backend exists, then calls start() on each.
     * The refresh timer calls this on its own thread.
     */
    public static void flushBackends() {
        if(instance != null && instance.backends != null &&
                !instance.backends.isEmpty()) {

            AppUtils.saveLastDispatchTime(new Date().getTime(),
                    instance.context);

            for(Backend backend : instance.backends.values()) {
                backend.start();
            }
        }
    }

    public static int getRefreshInterval() {
        return refreshIntervalSeconds;
    }

    /**
     * Singleton instance for AnalyticsEngine.
     *
     * @return the instance, or null if not initialized
     */
    public static AnalyticsEngine getInstance() {
        return instance;
    }

    /**
     * Requests key values with the device id, the last location if the collector is active, and
     * the target types of options the user opted out of. Does nothing while active is false.
     */
    private static void sendSettings() {
        if (!active) {
            return;
        }

        Location location = null;
        try {
            LocationCollector locationCollector = LocationCollector.getInstance();
            if (locationCollector.isActive()) {
                location = locationCollector.getLastLocation();
            }
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            KitLog.log(KitLog.LogLevel.ERROR,
                    "Failed to get location data for RATAS.", e);
        }
        // One entry per opted-out option, e.g. location and device id both opted out give two
        // entries.
        List<String> keys = new ArrayList<>();

        if (!instance.locationOptedIn) {
            keys.add(RatasClient.TargetType.LOCATION.getValue());
        }

        if (!instance.deviceIdOptedIn) {
            keys.add(RatasClient.TargetType.BEHAVIORAL_TARGETING.getValue());
        }

        instance.sender.requestKeyValues(instance.ratasUrl, instance.ratasKey,
                instance.deviceId, location, adKeyListener, keys
                        .toArray(new String[keys.size()]));
    }

    /**
     * Initialize with Backend[] instead of BackendType[].
     *
     * @throws fi.fenravo.kit.sanomakit_analytics_base.backend.Backend.BackEndInitializationException
     */
    public static void initWithBackends(Context context, Backend... backends)
            throws Backend.BackEndInitializationException {

        // Only the types of the given backends are used; init() creates new backend objects from
        // those types.
        init(context, toBackendTypes(backends));
    }

    private static void sendOptEvent(OptOption option, boolean opt) {
        // This goes through send(), so it is dropped while sending is opted out.
        String action = opt ? "opt-in" : "opt-out";
        send(new NavigationEvent(action, option.getValue()));
    }

    private static void setOptValue(OptOption option, boolean value) {
        if(option == OptOption.OPT_DATA) {
            instance.sendingOptedIn = value;
        } else if(option == OptOption.OPT_LOCATION) {
            instance.locationOptedIn = value;
        } else if(option == OptOption.OPT_DEVICE_ID) {
            instance.deviceIdOptedIn = value;
        }
    }

    public static void init(Context context, BackendType ... backends)
            throws Backend.BackEndInitializationException {
        // Later calls are ignored, even with a different context or backends.
        if (instance != null) {
            return;
        }
        instance = new AnalyticsEngine();
        instance.context = context;
        instance.sender = new RatasClient();
        instance.sender.setUserAgent(WebSettings.getDefaultUserAgent(context));
        // The store must be initialized before the login values are read, or they come back as
        // defaults.
        PreferenceStore.getInstance().init(context);
        instance.loginId_ = PreferenceStore.getInstance().getLoginId();
        instance.loginType_ = PreferenceStore.getInstance().getLoginType();
        instance.userAdId_ = PreferenceStore.getInstance().getUserAdId();

        // Backends must exist before startEngine(), which enables them and starts the worker that
        // uses them.
        initBackends(backends);
        startEngine(context);
    }

    private static void setLocationCollection(boolean locationCollection) {
        try {
            LocationCollector.getInstance().setActive(locationCollection);
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            KitLog.log(KitLog.LogLevel.ERROR, "Falied to get location info.", e);
        }
    }

    private static BackendType[] toBackendTypes(Backend[] backends) {
        List<BackendType> backendTypesLst = new ArrayList<BackendType>();
        if(backends == null) {
            return new BackendType[0];
        }

        for(Backend backend : backends) {

            // Every element must be a BackendBase; a null element throws NullPointerException
            // here.
            BackendType bbtype = ((BackendBase)backend).getType();

            backendTypesLst.add(bbtype);
        }
        return backendTypesLst.toArray(
                new BackendType[backendTypesLst.size()]);
    }

    private static void initBackends(BackendType[] backends) {
        // The map exists even for null input, so later code iterates it without a null check. It
        // is keyed by type, so a repeated type keeps only the last backend created.
        instance.backends = new HashMap<>();
        // backends list is allowed to be null: no events are sent to backend
        if(backends == null) {
            return;
        }
        for(BackendType backend : backends) {

            try {
                Backend bbi = createBackend(instance.context, backend);
                if(bbi != null) {
                    instance.backends.put(backend, bbi);
                }
            } catch (Backend.BackEndInitializationException e) {
                KitLog.log(KitLog.LogLevel.ERROR,
                        "Failed to initialize backend.", e);
            }
        }
    }

    public static Backend createBackend(Context context, BackendType backendType)
            throws Backend.BackEndInitializationException {

            return createBackendWithId(context, backendType, null);
    }

    public static Backend createBackendWithId(Context context,
                                              BackendType backendType,
                                              String backendId)
            throws Backend.BackEndInitializationException {

        // ALL and types without a class name give no backend; initBackends skips the null.
        if(backendType == BackendType.ALL || TextUtils.isEmpty(backendType.getClassName())) {
            return null;
        }

        return BackendBase.createBackend(context, backendType.getClassName(), backendId);
    }

    /**
     * Order matters: the properties may replace the preference keys before the stored flags are
     * read, flags and device id are set before the worker starts, and sendSettings() runs last,
     * after location collection is set up.
     */
    private static void startEngine(Context context)
            throws Backend.BackEndInitializationException {
        Properties properties;
        try {
            properties = PropertiesLoader.load("FenravoKit.properties", instance.context);
        } catch (IOException e) {
            KitLog.log(KitLog.LogLevel.ERROR,
                    "Failed to open FenravoKit.properties property file", e);
            properties = null;
        }
        // A missing or unreadable properties file fails init() with an exception.
        if (properties == null) {
            throw new Backend.BackEndInitializationException("Could not read assets/FenravoKit.properties");
        }

        // Each property is either true or false (any case), used as the default, or a string that
        // becomes the preference key for that option. An empty value keeps the built-in default.
        boolean sendingDefault = readBooleanSetting(
                properties.getProperty("setting.sending.enabled"), OptOption.OPT_DATA, true);
        boolean locationDefault = readBooleanSetting(
                properties.getProperty("setting.location.enabled"), OptOption.OPT_LOCATION, false);
        boolean deviceIdDefault = readBooleanSetting(
                properties.getProperty("setting.deviceId.enabled"), OptOption.OPT_DEVICE_ID, true);
        instance.ratasUrl = properties.getProperty("setting.ratas.url", ServerSettings.url(context, R.string.analytics_ratas_url));

        // Stored opt settings override the defaults from the properties file
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored values win over the defaults; the keys may have just been replaced by
        // readBooleanSetting, so this must follow those calls.
        instance.locationOptedIn = prefs.getBoolean(locationSettingKey, locationDefault);
        instance.sendingOptedIn = prefs.getBoolean(sendingSettingKey, sendingDefault);
        instance.deviceIdOptedIn = prefs.getBoolean(deviceIdSettingKey, deviceIdDefault);
        // The device id is read only when opted in; otherwise it stays null.
        if (instance.deviceIdOptedIn) {
            instance.deviceId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The static field keeps the listener reachable; SharedPreferences holds registered
        // listeners only weakly.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        instance.start();
        // getLooper() waits for the thread started above to create its looper; before start() it
        // would return null.
        instance.handler = new Handler(instance.getLooper());
        // EventWorker runs its whole loop inside this one posted message, so this handler thread
        // serves nothing else.
        instance.handler.post(instance.eventWorker);

        // Backends are enabled only while the device id is opted in; handleEvent applies this
        // again before each event.
        for(Backend backendBase : instance.backends.values()) {
            if(backendBase instanceof BackendBase) {
                ((BackendBase)backendBase).setEnabled(instance.deviceIdOptedIn);
            }
        }

        LocationCollector.init(instance.context);

        try {
            LocationCollector.getInstance().setLocationListener(locationListener);
            LocationCollector.getInstance().setActive(instance.locationOptedIn);
        } catch (LocationCollector.LocationCollectorInitializationException e) {
            KitLog.log(KitLog.LogLevel.ERROR, "Failed to initialize location collector", e);
        }

        sendSettings();
    }

    /**
     * Default preference keys. readBooleanSetting may replace them with names from the properties
     * file, so they are not final.
     */
    private static String sendingSettingKey = "setting.sending.enabled";
    private static String locationSettingKey = "setting.location.enabled";
    private static String deviceIdSettingKey = "setting.deviceId.enabled";

    /**
     * Returns the property default for one option. Examples: "TRUE" gives true, "false" gives
     * false, an empty value gives defaultVal, and "my_pref" makes "my_pref" the preference key for
     * optOption and returns defaultVal.
     */
    private static boolean readBooleanSetting(String settingVal,
                                              OptOption optOption,
                                              boolean defaultVal) {

        // Read initial value from the properties file (if possible)
        if(TextUtils.isEmpty(settingVal)) {
            return defaultVal;
        }
        if(isBooleanValue(settingVal)) {
            // boolean configured on the properties file
            return Boolean.parseBoolean(settingVal);
        }
        else {
            // property file has settingVal string:
            // use this string as the key and try to read the value from SharedPreferences
            // if such is present
            if(optOption == OptOption.OPT_DATA) {
                sendingSettingKey = settingVal;
            }
            else if(optOption == OptOption.OPT_LOCATION) {
                locationSettingKey = settingVal;
            }
            else if(optOption == OptOption.OPT_DEVICE_ID) {
                deviceIdSettingKey = settingVal;
            }
        }
        return defaultVal;
    }

    private static boolean isBooleanValue(String val) {
        // Whole-string match ignoring case: "True" matches, "truth" and " true" do not.
        Pattern pattern = Pattern.compile("true|false", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(val);
        return matcher.matches();
    }

    /**
     * Runs on the engine thread. Each pass drains the queue, wakes callers waiting in
     * sendSynchronized, then waits until a send notifies it.
     */
    private static class EventWorker implements Runnable {

        private void drainQueue() {
            KitLog.log(KitLog.LogLevel.DEBUG, "Handle event queue");

            // The lock is held only around each poll, so senders can add while an event is
            // handled; those events are picked up by this same loop.
            while (hasPendingEvents()) {

                Event event = null;

                synchronized (eventQueue) {
                    event = eventQueue.poll();
                }

                if(event != null) {
                    handleEvent(event);
                }
            }
        }

        private boolean hasPendingEvents() {
            boolean hasPendingEvents = false;
            synchronized (eventQueue) {
                KitLog.log(KitLog.LogLevel.DEBUG,
                        "Event queue's current size: "+eventQueue.size());
                hasPendingEvents = !eventQueue.isEmpty();
            }
            return hasPendingEvents;
        }

        /*
         * shutdown methods etc in here to make sure they are run in the processing thread.
         */
        private static void shutdownEngine() {

            if(instance == null) {
                return;
            }

            // Shutdown backends
            if (instance.backends != null && !instance.backends.isEmpty()) {
                for (Backend backend : instance.backends.values()) {
                    backend.shutdown();
                }
            }

            instance.quit();
            instance = null;
        }

        @Override
        public void run() {

            while(instance.running) {

                drainQueue();

                try {
                    // notifyAll releases callers waiting in sendSynchronized once the queue is
                    // empty; the worker then waits on the same monitor until the next send
                    // notifies it.
                    synchronized (this) {
                        notifyAll();
                        if (!hasPendingEvents()) wait();
                    }
                } catch (InterruptedException e) {

                    KitLog.log(KitLog.LogLevel.ERROR,
                            "Engine's runnable is interrupted.", e);

                    // Restores the interrupt flag; the loop keeps going as long as running is
                    // true.
                    Thread.currentThread().interrupt();
                }
            }

            KitLog.log(KitLog.LogLevel.DEBUG, "Shutting down Engine...");
            shutdownEngine();
        }

        /**
         * Each backend gets the current opt state, ad id and login before every event, so changes
         * made since the last event apply. An exception from one backend is logged and does not
         * stop delivery to the others.
         */
        private void handleEvent(Event event) {
            KitLog.log(KitLog.LogLevel.DEBUG, "Handle event");
            for (Backend backend : instance.backends.values()) {

                try {
                    if(backend instanceof BackendBase) {

                        ((BackendBase)backend).setEnabled(instance.deviceIdOptedIn);

                        ((BackendBase)backend).setUserId(instance.ratasKey);
                        ((BackendBase)backend).setUserAdId(instance.userAdId_);
                        ((BackendBase)backend)
                                .setLogin(instance.loginId_, instance.loginType_);
                    }

                    /* Send events to backends */
                    backend.sendEvent(event);
                } catch (Exception e) {
                    KitLog.log(KitLog.LogLevel.ERROR,
                            "Failed to send event to backend", e);
                }
            }
        }
    }

    /**
     * Creates a client on demand; returns null only before init().
     */
    public RatasClient getSender() {

        if(instance == null) {
            KitLog.log(KitLog.LogLevel.ERROR,
                    "Engine is not initialized, call init() first.");
            return null;
        }

        if (instance.sender == null) {
            instance.sender = new RatasClient();
        }
        return instance.sender;
    }

    /**
     * <p>Sends an event asynchronously.
     * When this method returns the event may not have been handled, this will happen asynchronously.
     * If you want to wait you must call {@link #sendSynchronized(Event, boolean)} with {@code pWait}
     * set to {@code true}.
     * </p>
     * @param pEvent the tracking event to send.
     */
    public static void send(Event pEvent) {
        sendSynchronized(pEvent, false);
    }

    /**
     * <p>Sends an event.
     * If {@code pWait} is set to {@code true} a timed (10sec) {@link Object#wait()} is started
     * and the calling thread will block. After the event queue has been completely processed the thread is
     * released to continue its work. If {@code pWait} is set to {@code false} the return of this method does
     * not mean that the event was necessarily handled.
     * </p>
     * @param pEvent the tracking event to send.
     * @param pWait Optional to wait until the {@link #eventQueue} is processed completely.
     */
    public static void sendSynchronized(Event pEvent, boolean pWait) {

        // Before init(), and while sending is opted out, events are dropped, not queued.
        if(instance == null) {
            KitLog.log(KitLog.LogLevel.ERROR, "Engine not initialized. Call init before send.");
            return;
        }

        // Reject sending if opt-out
        if(!instance.sendingOptedIn) {
            KitLog.log(KitLog.LogLevel.DEBUG, "Analytics engine opted out for sending events");
            return;
        }

        synchronized (eventQueue) {
            eventQueue.add(pEvent);
        }

        synchronized (instance.eventWorker) {
            instance.eventWorker.notifyAll();
        }

        // Waits at most 10 s. Returning does not prove the event was handled: the wait also ends
        // on timeout or on a notify from another thread's send.
        if(pWait) {
            synchronized (instance.eventWorker) {
                try {
                    instance.eventWorker.wait(10000);

                } catch (InterruptedException e) {

                    KitLog.log(KitLog.LogLevel.ERROR,
                            "Engine's synchronous wait interrupted", e);

                    Thread.currentThread().interrupt();
                }
                KitLog.log(KitLog.LogLevel.DEBUG, "Synchronous send executed");
            }
        }
    }

    /**
     * <p>Set the current ids and login type. Make sure to update AnalyticsEngine when a new login is
     * received (including logging out).<br />
     * The {@link LoginType} enum defines the most important kinds.
     * </p>
     * @param loginId the user id to use, the semantics of this can vary. Just make sure that
     * the loginId is used correctly by the application and refers to the same user in every instance.
     * @param loginType the {@link LoginType} denoting what kind of loginId is sent
     * @see #setLoginWithUpdate(String, LoginType, boolean)
     */
    public static void setLogin(String loginId, LoginType loginType) {
        setLoginWithUpdate(loginId, loginType, true);
    }

    /**
     * <p>Set the current ids and login type. Make sure to update AnalyticsEngine when a new login is
     * received (including logging out).<br />
     * The {@link LoginType} enum defines the most important kinds.
     * </p>
     * <p>
     * When the call is made a new RATAS update query will be made. This query can be omitted by
     * passing {@code updateRatas} as false.</p>
     *
     * @param loginId the user id to use
     * @param loginType the {@link LoginType} denoting what kind of loginId is sent
     * @param updateRatas If true, retrieve new RATAS key values. If false, only cache the info
     * locally.
     */
    public static void setLoginWithUpdate(String loginId, LoginType loginType, boolean updateRatas) {

        // Requires init(). The new login is applied from the next handled event and persisted so
        // init() restores it.
        instance.loginId_ = loginId;
        instance.loginType_ = loginType;

        PreferenceStore.getInstance().setLoginId(loginId);
        // A null loginType is persisted as LOGIN_TYPE_NONE, while the in-memory value stays null.
        PreferenceStore.getInstance().setLoginType(loginType);

        if (updateRatas) {
            sendSettings();
        }
    }

    /**
     * Set some or all options.
     *
     * @param activate set activation state of the options.
     * @param options options to set.
     * @see OptOption
     */
    public static void setOptions(boolean activate, OptOption... options) {

        // Null options do nothing, and so does an empty array.
        if(options == null) {
            return;
        }
        for(OptOption option : options) {
            setOpt(option, activate);
        }
    }

    /**
     * Set opt option. Can be used for enabling optOut of given option (OptOption.OPT_* flags) or
     * for turning back on optIn of given option.
     *
     * @param option to turn on of off
     * @param optIn <code>true</code> turn on,<code>false</code> turn off.
     * @see OptOption
     */
    public static void setOpt(OptOption option, boolean optIn) {

        // Expanded through setAllOpts into one setOpt call per option.
        if(option == OptOption.OPT_ALL) {
            setAllOpts(optIn);
            return;
        }

        // Only OPT_DATA skips an unchanged value; other options rewrite the preference and send
        // their opt event even when unchanged.
        if(option == OptOption.OPT_DATA && optIn == instance.sendingOptedIn) {
            // no need to react
            return;
        }

        // The flag is set before the preference write, so the change listener fired by apply()
        // sees equal values and does not call setOpt again.
        setOptValue(option, optIn);

        String settingKey = getSettingKey(option);
        if(TextUtils.isEmpty(settingKey)) {
            // ignore option
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance.context);
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean(settingKey, optIn);
        editor.apply();

        // For OPT_DATA the event is attempted either way; since the flag is already updated,
        // send() only lets the opt-in through.
        if(instance.sendingOptedIn || option == OptOption.OPT_DATA) {
            sendOptEvent(option, optIn);
        }
        if(option == OptOption.OPT_LOCATION) {
            setLocationCollection(optIn);
        }
        if(option == OptOption.OPT_DEVICE_ID) {
            instance.deviceId =
                    optIn ? Settings.Secure.getString(
                            instance.context.getContentResolver(),
                            Settings.Secure.ANDROID_ID
                    ) : null;
        }
        // Any device-id change and a location opt-out re-send the settings request; a location
        // opt-in relies on the collector's next update to trigger it.
        if(option == OptOption.OPT_DEVICE_ID || (option == OptOption.OPT_LOCATION && !optIn)) {
            sendSettings();
        }
    }

    private static void setAllOpts(boolean activate) {
        List<OptOption> optOptions = new ArrayList<>(Arrays.asList(OptOption.values()));
        optOptions.remove(OptOption.OPT_ALL);

        // Turning off runs in reverse, ending with OPT_DATA, so the device-id and location opt-out
        // events are sent before sending stops. Turning on starts with OPT_DATA for the same
        // reason.
        if(!activate) {
            // turn the opts off in reversed order:
            Collections.reverse(optOptions);
        }

        setOptions(activate, optOptions.toArray(new OptOption[optOptions.size()]));
    }

    private static String getSettingKey(OptOption option) {
        if(option == OptOption.OPT_DATA) {
            return sendingSettingKey;
        }
        if(option == OptOption.OPT_LOCATION) {
            return locationSettingKey;
        }
        if(option == OptOption.OPT_DEVICE_ID) {
            return deviceIdSettingKey;
        }
        return null;
    }

    /**
     * Example: 30 flushes at 30 s, 60 s, 90 s and so on. Each call cancels the earlier schedule;
     * 0 stores the value and schedules nothing.
     * A negative value makes schedule() throw IllegalArgumentException after the value is stored.
     */
    public static void setRefreshInterval(final int refreshInterval) {
        refreshIntervalSeconds = refreshInterval;
        if(refreshTimer != null) {
            refreshTimer.cancel();
        }
        if(refreshInterval == 0) {
            return;
        }
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                flushBackends();
            }
        };

        long ms = TimeUnit.SECONDS.toMillis(refreshIntervalSeconds);
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, ms, ms);
    }

    /**
     * Keeps the engine in step when any code writes the three setting keys. The keys are read at
     * call time, so keys replaced by readBooleanSetting are honoured.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                private List<String> getSettingKeys() {
                    // Only keys in this list are taken in use
                    return Arrays.asList(sendingSettingKey,
                            locationSettingKey, deviceIdSettingKey);
                }

        @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                    if(!getSettingKeys().contains(key)) {
                        return;
                    }

                    // A removed key reads as true; a non-boolean value under the key makes
                    // getBoolean throw ClassCastException.
                    boolean val = prefs.getBoolean(key, true);

                    if(key.equals(sendingSettingKey)) {
                        // Comparing with the current flag skips the writes made by setOpt itself,
                        // which updates the flag first.
                        if(val != instance.sendingOptedIn) {
                            setOpt(OptOption.OPT_DATA, val);
                        }
                    }

                    if(key.equals(locationSettingKey)) {
                        if(val != instance.locationOptedIn) {
                            setOpt(OptOption.OPT_LOCATION, val);
                        }
                    }
                    if(key.equals(deviceIdSettingKey)) {
                        if(val != instance.deviceIdOptedIn) {
                            setOpt(OptOption.OPT_DEVICE_ID, val);
                        }
                    }
                }
            };
}
