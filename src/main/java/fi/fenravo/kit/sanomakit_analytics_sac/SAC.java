/*
 * Turns app analytics events into JSON payloads and posts them to a tracking URL built from
 * ServerSettings, keeping payloads that are deferred or not answered with HTTP 200 in a
 * MessageDatabase for a later flush. initialize(Context) must run first: it reads the properties,
 * caches device and app details, starts a session and opens the queue that every send path uses.
 * sendEvent rolls the session over after 30 idle minutes, filters the event, maps it to a JSON
 * event object by its runtime type, wraps it with app, device, user and id sections, and hands it
 * to sendPayload. sendPayload either stores the payload or posts it and, after a success, flushes
 * earlier stored payloads. The sending flag and sendStartTime act as a lock so that only one flush
 * posts stored messages at a time.
 */
package fi.fenravo.kit.sanomakit_analytics_sac;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import app.analytics.AnalyticsEngine;
import app.api.ServerSettings;
import app.analytics.events.ActionEvent;
import app.analytics.events.AdEvent;
import app.analytics.events.ClickEvent;
import app.analytics.events.ContentActionEvent;
import app.analytics.events.ContentViewEvent;
import app.analytics.events.CustomEvent;
import app.analytics.events.Event;
import app.analytics.events.NavigationEvent;
import app.analytics.events.SearchEvent;
import app.analytics.events.SectionEvent;
import app.analytics.events.SocialEvent;
import app.analytics.events.TypedEvent;

import com.ten.carcraftmag.R;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_sac.event.AbstractEventSource;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.FenravoLog;
import fi.fenravo.kit.sanomakit_base.h.RatasClient;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;
import fi.fenravo.kit.sanomakit_base.util.LocationCollector;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics backend that sends events to the SAC API.
 */
public class SAC extends BackendBase implements Backend
{

    private static final String TAG = "KIT.SAC";

    /**
     * Created in the private initialize and closed and nulled in shutdown; saveMessage returns the
     * row id used later by deleteMessage, or -1 when the payload could not be stored.
     */
    private MessageDatabase eventQueue;
    /**
     * Kept for building the tracking URL in sendEvent and flushQueue.
     */
    private Context context;

    //The site for the SAC backend
    private String site;

    //The site id for the SAC backend
    private String siteId;

    /* The app version. */
    private String appVersion;

    /* Whether the event type is mobile or otherwise. */
    private String deviceType;

    /* The android version. */
    private String osVersion;

    /* The manufacturer of the android device. */
    private String manufacturer;

    /* The android id of the device. */
    private String androidId;

    /* The size of the screen. */
    private String screenSize;

    /*This will be android_device always*/
    private String deviceIdType;

    /* Whether an event is currently being sent. */
    private boolean sending = false;

    /* When the event sending started. */
    private long sendStartTime = 0;

    /* The current session id. */
    private String sessionId;
    /**
     * Updated on every sendEvent call before any filtering, so events that are later dropped still
     * keep the session alive.
     */
    private long lastEventTime; // used to determine whether a new session id is needed

    /**
     * Makes sure AppUtils.getAdvertisingId is tried at most once per instance, even when that
     * single try yields null.
     */
    private boolean advertisingIdFetched = false;

    /**
     * Parsed from the "allowed_content_event_type" property with valueOf, so the value must match
     * a constant name exactly; any other non-empty text makes valueOf throw
     * IllegalArgumentException.
     */
    public enum VisibilityMode
    {
        /**
         * Send only onAppear events
         */
        APPEAR,
        /**
         * Send only onDisappear events
         */
        DISAPPEAR,
        /**
         * Send both onAppear and onDisappear events.
         */
        BOTH;
    }

    /**
     * With the default APPEAR, ActionEvents whose action is Disappear are dropped in sendEvent.
     */
    private VisibilityMode allowedEventType = VisibilityMode.APPEAR;

    public SAC()
    {
        super(BackendType.SAC.getPropertiesFile());
    }


    @Override
    public BackendType getType()
    {
        return BackendType.SAC;
    }

    /**
     * Initialize the backend.
     *
     * @param context The app context needed for file loading.
     * @return The backend that was initialized.
     * @throws BackEndInitializationException If the properties could not be read.
     */
    @Override
    public Backend initialize(Context context) throws BackEndInitializationException
    {
        final Properties backEndProperties = loadProperties(context);
        // A null result means the properties could not be loaded, which makes initialization fail
        // instead of leaving fields unset.
        if (backEndProperties == null)
            throw new BackEndInitializationException(name + " could not be found.");

        String site = backEndProperties.getProperty("site");
        String siteid = backEndProperties.getProperty("siteId");

        // A missing or empty property keeps the APPEAR default.
        String allowedEventType = backEndProperties.getProperty("allowed_content_event_type");
        VisibilityMode mode = VisibilityMode.APPEAR;
        if (!TextUtils.isEmpty(allowedEventType))
            mode = VisibilityMode.valueOf(allowedEventType);
        // This path always passes false, so the backend ends up with setActive(false) and "Strict
        // mode: false" in the log.
        initialize(context, site, siteid, mode, false);
        return this;
    }

    @Override
    public void shutdown()
    {
        // The null check and reset let shutdown run more than once without closing the queue
        // twice.
        if (eventQueue != null)
        {
            eventQueue.close();
            eventQueue = null;
        }
        super.shutdown();
    }



    /**
     * Initialize the SAC backend.
     *
     * @param context  The app context needed for file loading.
     * @param site     The site property of the backend.
     * @param siteid   The site id property of the backend.
     * @param mode     Which content visibility events are sent.
     * @param active   Configure whether the backend is active or not.
     */
    private void initialize(Context context, String site, String siteid, VisibilityMode mode, boolean active)
    {
        this.site = site;
        this.siteId = siteid;
        this.allowedEventType = mode;
        this.context = context;

        appVersion = AppUtils.getAppVersionName(context);
        deviceType = "mobile";
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height in pixels, for example 1080 and 2340 give "1080x2340".
        screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        deviceIdType = "android_device";
        // A fresh random session id and the current time start a session that sendEvent keeps
        // until 30 minutes pass without an event.
        sessionId = UUID.randomUUID().toString();
        lastEventTime = System.currentTimeMillis();
        eventQueue = new MessageDatabase(context);

        log(TAG, "SAC initialized successfully with:");
        log(TAG, "\tSite: " + site);
        log(TAG, "\tSite ID: " + siteid);
        log(TAG, "\tStrict mode: " + active);
        setActive(active);
    }

    /**
     * Generates an MD5 hash for a given string.
     *
     * @param s String to be hashed
     * @return MD5 hashed string.
     */
    private String md5Hex(String s)
    {
        // Null input gives null output.
        if (s == null)
            return null;

        String hash;
        try
        {
            log(TAG, "Original string: " + s);
            byte[] bytes = s.getBytes("UTF-8");
            log(TAG, "Bytes: " + Arrays.toString(bytes));
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5hash = md.digest(bytes);
            StringBuilder hexString = new StringBuilder();
            // & binds tighter than |, so each byte becomes (b & 0xFF) | 0x100, a value from 0x100
            // to 0x1FF whose three hex digits lose the leading 1; 0x0A gives "10a" and then "0a",
            // and -1 gives "1ff" and then "ff", so every byte yields exactly two digits.
            for (byte b : md5hash)
                hexString.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
            log(TAG, "Hash: " + Arrays.toString(md5hash));
            log(TAG, "Final hash: " + hexString.toString());
            hash = hexString.toString();
        } catch (Exception e)
        {
            log(TAG, "Hashing failed for string " + s + ", " + e.getMessage());
            // On any exception the input string is returned as it was given.
            hash = s;
        }
        return hash;
    }

    /**
     * Creates the json object of a single event.
     *
     * @param event The event to be sent.
     * @return The json object of the event, or null if the event is not supported.
     */
    private JSONObject buildEventObject(Event event) throws JSONException
    {
        JSONObject object = new JSONObject();

        // set timestamp, should exist always
        object.put("ts", currentTimestamp());

        // set location if it is known
        JSONObject loc = buildLocationObject();
        if (loc != null)
            object.put("location", loc);

        // set cha
        object.put("cha", "app");

        //Add session id. This will always exist!
        object.put("session_id", sessionId);

        HashMap<String, Object> eventMap = buildEventMap(event);
        log(TAG, "Created event map");
        // A null map means the event type or action is not mapped; the partly built object is
        // dropped and sendEvent sends nothing.
        if (eventMap == null)
            return null;

        //Get and print tags to log
        Set<String> keyset = eventMap.keySet();
        for (String key : keyset)
        {
            log(TAG, key + ":" + eventMap.get(key));
            // org.json removes a key when put receives null, so map entries whose value is null
            // leave no field in the object.
            object.put(key, eventMap.get(key));
        }

        // set custom parameters
        object.put("custom", buildCustomParams(event));

        return object;
    }

    /**
     * App section: the configured site and site id plus the app version name read during
     * initialization.
     */
    private JSONObject buildAppObject() throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put("sit", site);
        object.put("id", siteId);
        object.put("ver", appVersion);
        return object;
    }

    /**
     * Device section: the OS details, device type, screen size and default locale are always
     * present, and the Android id only when enabled is set.
     */
    private JSONObject buildDeviceObject() throws JSONException
    {
        JSONObject object = new JSONObject();
        JSONObject osObject = new JSONObject();
        osObject.put("name", "Android");
        osObject.put("ver", osVersion);
        osObject.put("family", "linux");
        osObject.put("device", Build.MODEL);
        osObject.put("manufacturer", manufacturer);
        object.put("type", deviceType);
        object.put("os", osObject);
        if (enabled)
            object.put("uniqID", androidId);

        object.put("screen", screenSize);
        object.put("lang", Locale.getDefault().toString());
        return object;
    }

    /**
     * Builds the ids list: a login entry, the Android id and the advertising id, each as an {id,
     * type} object.
     */
    private JSONArray buildIdsArray() throws JSONException
    {
        JSONArray array = new JSONArray();

        String loginid = hashedLoginId();
        String logintype = loginTypeName();

        //Overwrite with Shogun id if set
        if (userId != null)
        {
            loginid = userId;
            logintype = "shogun";
        }

        //Check for consent
        if (!enabled)
        {
            return array;
        }
        // For example with enabled set, userId "u1" and an advertising id known, the result is
        // [{shogun, u1}, {AndroidID}, {AndroidAdvertisingID}].
        if (loginid != null)
        {
            JSONObject loginObject = new JSONObject();
            loginObject.put("type", logintype);
            loginObject.put("id", loginid);
            array.put(loginObject);
        }
        //Create the android id
        JSONObject androidIdObject = new JSONObject();
        androidIdObject.put("id", androidId);
        androidIdObject.put("type", "AndroidID");
        array.put(androidIdObject);

        JSONObject advertisingId = buildAdvertisingIdObject();
        if(advertisingId != null)
            array.put(advertisingId);

        return array;
    }

    /**
     * Returns null when the collector is inactive, has no fix yet, or throws its initialization
     * exception.
     */
    private JSONObject buildLocationObject() throws JSONException
    {
        try
        {
            if (!LocationCollector.getInstance().isActive())
                return null;

            Location location = LocationCollector.getInstance().getLastLocation();
            if (location == null)
                return null;

            JSONObject obj = new JSONObject();
            obj.put("lat", location.getLatitude());
            obj.put("lng", location.getLongitude());
            obj.put("acc", location.getAccuracy());
            return obj;
        } catch (LocationCollector.LocationCollectorInitializationException ex)
        {
            return null;
        }
    }

    /**
     * Fixed library version and topic values sent with every payload.
     */
    private JSONObject buildSacObject() throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put("lib_ver", "0.9");
        object.put("topic", "sat20-example");
        return object;
    }

    /**
     * @return The current timestamp as a formatted string
     */
    private String currentTimestamp()
    {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; Z appends a numeric offset such as +0300.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Unlike hashedLoginId, this always hashes loginId with MD5, whatever the login type.
     */
    private JSONObject buildUserObject() throws JSONException
    {
        String loginid = null;
        String logintype = null;

        if (!TextUtils.isEmpty(loginId))
        {
            String crypted = md5Hex(loginId);
            loginid = crypted;
            log(TAG, "Crypted login id =" + crypted);
        } else
        {
            log(TAG, "login id doesn't exist");
        }

        // A null loginType counts as LOGIN_TYPE_NONE, and types other than SHOGUN and OTHER leave
        // logintype null.
        switch (loginType != null ? loginType : AnalyticsEngine.LoginType.LOGIN_TYPE_NONE)
        {
            case LOGIN_TYPE_SHOGUN:
                logintype = "shogun";
                break;
            case LOGIN_TYPE_OTHER:
                logintype = "other";
                break;
        }

        //Overwrite login with Shogun id, if set
        if (userId != null)
        {
            logintype = "shogun";
            loginid = userId;
        }
        JSONObject object = new JSONObject();

        JSONObject loginobject = new JSONObject();
        // Null type or id values drop those keys, since org.json put removes a key on null.
        loginobject.put("type", logintype);
        loginobject.put("id", loginid);

        // The login object is added only for a non-empty loginId, so a payload with only userId
        // set has a user section without "login".
        if (!TextUtils.isEmpty(loginId))
            object.put("login", loginobject);

        //Create dev
        JSONObject devObject = new JSONObject();
        devObject.put("type", deviceIdType);
        // The device id is included only when enabled is set; the type is always sent.
        if (enabled)
            devObject.put("id", androidId);
        object.put("dev", devObject);
        return object;
    }

    private JSONObject buildAdvertisingIdObject() throws JSONException
    {
        try
        {
            // A device id already known to FenravoKit is used first; the advertising id lookup is
            // only the fallback.
            String id = FenravoKit.getInstance().getDeviceId();

            //Try to fetch advertising id if not got yet.
            if(id == null && !advertisingIdFetched)
            {
                advertisingIdFetched = true;
                id = AppUtils.getAdvertisingId(FenravoKit.getInstance().getContext());
            }

            if(id != null)
            {
                JSONObject advertisingIdObject = new JSONObject();
                advertisingIdObject.put("id", id);
                advertisingIdObject.put("type", "AndroidAdvertisingID");
                return advertisingIdObject;
            }
        } catch (InitializationException e)
        {
            // A failure to reach FenravoKit is logged and treated as no advertising id.
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to get AdvertisingId for SAC.", e);
        }
        return null;
    }

    /**
     * @return MD5 hashed login id, if user id does not exists, returns null
     */
    private String hashedLoginId()
    {
        String loginid = null;
        if (!TextUtils.isEmpty(loginId))
        {
            String crypted;
            // LOGIN_TYPE_GIGYA ids are passed through as given; every other type with a non-empty
            // id is MD5-hashed.
            if (loginType != AnalyticsEngine.LoginType.LOGIN_TYPE_GIGYA)
            {
                crypted = md5Hex(loginId);
            } else //Don't crypt Gigya ID
            {
                crypted = loginId;
            }
            loginid = crypted;
            log(TAG, "Crypted login id =" + crypted);
        } else
        {
            log(TAG, "login id doesn't exist");
        }
        return loginid;
    }

    /**
     * @return Returns the proper name for the login type
     */
    private String loginTypeName()
    {
        // Null, NONE and any other unlisted type give null, so the ids login entry then has no
        // "type" key.
        AnalyticsEngine.LoginType type = loginType;
        if (type == AnalyticsEngine.LoginType.LOGIN_TYPE_SHOGUN)
            return "shogun";
        if (type == AnalyticsEngine.LoginType.LOGIN_TYPE_OTHER)
            return "other";
        if (type == AnalyticsEngine.LoginType.LOGIN_TYPE_GIGYA)
            return "gigya";
        return null;
    }

    /**
     * Posts each stored payload one by one and deletes it from the queue only after an HTTP 200,
     * so failed ones stay for the next flush.
     */
    private void flushQueue()
    {
        // Do not send multiple events at once.
        if (sending)
        {
            // 60 * 2 * 1000 is 120000 ms; a flush started at time T blocks calls until T + 120 s,
            // after which the next call takes over the lock.
            if (System.currentTimeMillis() > sendStartTime + (60 * 2 * 1000))
            {
                sending = false; // if stucked for 2 minutes or more, release lock
            } else
            {
                return;
            }
        }

        sending = true;
        sendStartTime = System.currentTimeMillis();
        // The flag is set before loading so that a concurrent call seen after this point returns
        // early.
        List<Pair<Integer, JSONObject>> list = eventQueue.loadMessages();
        if (list == null || list.isEmpty())
        {
            log(TAG, "Queue is empty");
            sending = false;
            return;
        }

        for (Pair<Integer, JSONObject> message : list)
        {
            String url = ServerSettings.url(context, R.string.analytics_tracking_url) + "sat20.json";
            // Unlike sendEvent, no User-Agent header is added to these requests.
            Request.Builder builder = new Request.Builder().url(url);
            try
            {
                // Stores the flush time as sent_ts, replacing any sent_ts that was saved with the
                // payload.
                message.second.put("sent_ts", currentTimestamp());
            } catch (JSONException e)
            {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to create timestamp.", e);
            }
            int respCode = post(builder, message.second);

            if (respCode != HttpURLConnection.HTTP_OK)
            {
                // Don't delete from queue
            } else
            {
                // event sent --> delete
                eventQueue.deleteMessage(message.first);
            }
        }

        // The lock is released after the loop whether or not any post succeeded.
        sending = false;

    }

    @Override
    public void sendEvent(Event event) throws JSONException
    {

        // Is new session id needed
        if (System.currentTimeMillis() > lastEventTime + (30 * 60 * 1000))
        {
            sessionId = UUID.randomUUID().toString();
        }
        lastEventTime = System.currentTimeMillis();

        if (!accepts(event))
        {
            return;
        }

        // APPEAR drops Disappear actions and DISAPPEAR drops Appear ones, for every ActionEvent
        // subclass; since buildAdMap also drops Appear, an AdEvent under APPEAR only gets through
        // as a Click.
        if (event instanceof ActionEvent && allowedEventType != VisibilityMode.BOTH)
        {
            ActionEvent.Action filterAction;
            if (allowedEventType == VisibilityMode.APPEAR)
            {
                filterAction = ActionEvent.Action.Disappear;
            } else
            {
                filterAction = ActionEvent.Action.Appear;
            }
            ActionEvent actionEvent = (ActionEvent) event;
            if (actionEvent.getAction() == filterAction)
                return;
        }

        JSONObject obj = buildEventObject(event);
        if (obj == null)
        {
            log(TAG, "event object is null, not sending: " + event);
            return;
        }

        // Each call sends a single event, wrapped in a one-element array.
        JSONArray events = new JSONArray();
        events.put(obj);

        JSONObject payload = buildPayload(events);

        String url = ServerSettings.url(context, R.string.analytics_tracking_url) + "sat20.json";
        Request.Builder builder = new Request.Builder().url(url);
        //Add user agent string
        String ua = null;
        // The User-Agent header is added only when a sender exists and returns a non-empty agent.
        final RatasClient ratasClient = AnalyticsEngine.getInstance().getSender();
        if (ratasClient != null)
            ua = ratasClient.getUserAgent();

        if (!TextUtils.isEmpty(ua))
            builder.addHeader("User-Agent", ua);

        // false marks this as a first attempt, so sendPayload may store it.
        sendPayload(builder, payload, false);
    }

    /**
     * Build the json object to be sent.
     *
     * @param events The new event to be added to the payload.
     * @return The created payload.
     * @throws JSONException
     */
    private JSONObject buildPayload(JSONArray events) throws JSONException
    {
        // create the main object
        JSONObject obj = new JSONObject();
        // sent_ts here is the build time; sendPayload removes it before storing a failed payload.
        obj.put("sac", buildSacObject());
        obj.put("app", buildAppObject());
        obj.put("device", buildDeviceObject());
        //Only include "user" section if loginid or userid is used
        if (!TextUtils.isEmpty(loginId) || !TextUtils.isEmpty(userId))
        {
            obj.put("user", buildUserObject());
        }
        obj.put("ids", buildIdsArray());
        obj.put("events", events);
        obj.put("sent_ts", currentTimestamp());
        return obj;
    }

    /**
     * Send the payload directly, or queue it if a refresh interval is set and the send is not a requeued one.
     *
     * @param builder Request builder to be used when sending the payload.
     * @param payload The payload to be sent.
     * @param requeue If the send request has been resquested through requeue
     * @throws JSONException
     */
    private void sendPayload(Request.Builder builder, JSONObject payload, boolean requeue) throws JSONException
    {
        // With a non-zero refresh interval, first attempts are only stored and go out on a later
        // flush; with zero they are posted now.
        if (AnalyticsEngine.getRefreshInterval() != 0 && !requeue)
        {
            requeueEvent(builder, payload);
        } else
        {
            int respCode = post(builder, payload);

            if (respCode != HttpURLConnection.HTTP_OK)
            {
                // Don't delete from queue.
                //Delete sent_ts, we don't want this to be saved
                payload.remove("sent_ts");
                // A requeued attempt that fails is not stored again, which ends the loop between
                // requeueEvent and sendPayload after one direct try.
                if (!requeue) requeueEvent(builder, payload);
            } else
            {
                // If sent, flush also previous failed messages
                start();
            }
        }
    }

    /*
     * Start flushing the queue.
     */
    @Override
    public void start()
    {
        flushQueue();
    }

    /**
     * Stores the payload; if storage fails, it stamps a fresh sent_ts and posts once with requeue
     * set, so the payload is dropped if that post fails too.
     */
    private void requeueEvent(Request.Builder builder, JSONObject payload) throws JSONException
    {
        Integer id = eventQueue.saveMessage(payload);
        //If the message could not be persisted, try to send it directly
        if (id == -1)
        {
            payload.put("sent_ts", currentTimestamp());
            sendPayload(builder, payload, true);
        }

    }



    /**
     * Checks run in this order and the first match wins; ActionEvent subclasses are tested first,
     * and an ActionEvent of any other subclass gets null and is not sent.
     */
    private HashMap<String, Object> buildEventMap(Event event)
    {
        // choose tags, based on class
        if (event instanceof ActionEvent)
        {

            // options: ContentActionEvent, AdEvent, SectionEvent, ContentViewEvent

            ActionEvent actionEvent = (ActionEvent) event;

            if (actionEvent instanceof ContentActionEvent)
                return buildContentActionMap((ContentActionEvent) event);
            else if (actionEvent instanceof AdEvent)
                return buildAdMap((AdEvent) event);
            else if (actionEvent instanceof SectionEvent)
                return buildSectionMap((SectionEvent) event);
            else if (actionEvent instanceof ContentViewEvent)
                return buildContentMap((ContentViewEvent) event);
            else
                return null;
        } else if (event instanceof SocialEvent)
            return buildSocialMap((SocialEvent) event);
        else if (event instanceof SearchEvent)
            return buildSearchMap((SearchEvent) event);
        else if (event instanceof ClickEvent)
            return buildClickMap((ClickEvent) event);
        else if (event instanceof TypedEvent)
            return buildTypeOnlyMap((TypedEvent) event);
        else if (event instanceof CustomEvent)
            return buildCustomTypeMap((CustomEvent) event);
        else if (event instanceof NavigationEvent)
            return buildTargetMap((NavigationEvent) event);
        else if (event instanceof AbstractEventSource)
            return buildEventSourceMap((AbstractEventSource) event);

        return null;
    }

    /**
     * Build custom_params for event
     *
     * @param event The event
     * @return JSON array of custom params
     */
    private JSONArray buildCustomParams(Event event)
    {
        //If the event has own custom params, use them instead
        if (event instanceof AbstractEventSource)
            return ((AbstractEventSource) event).buildPayload();

        JSONArray array = new JSONArray();
        //Add marketing consent to custom params
        try
        {
            JSONObject o = new JSONObject();
            o.put("key", "marketingConsent");
            // marketingConsent is always the first entry; for example, with enabled set and custom
            // map {a: b} the result is [{marketingConsent, "1"}, {a, b}].
            o.put("value", enabled ? "1" : "0");
            array.put(o);
        } catch (JSONException e)
        {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to add marketingConsent to custom parameters.", e);
        }
        Map<String, String> map = event.getCustomParameters(BackendType.SAC, AnalyticsEngine.getInstance().getSender().getUserAgent());
        // A null or empty custom map leaves only the consent entry.
        if (map == null || map.isEmpty()) return array;
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            try
            {
                JSONObject obj = new JSONObject();
                obj.put("key", entry.getKey());
                obj.put("value", entry.getValue());
                array.put(obj);
            } catch (JSONException e)
            {
                FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to create custom parameter map.", e);
            }
        }
        return array;
    }

    /* Build the content map. */
    private HashMap<String, Object> buildContentMap(
            ContentViewEvent event)
    {
        HashMap<String, Object> contentActionMap = new HashMap<>();

        contentActionMap.put("type", "content");

        // collect cat
        JSONArray cats = new JSONArray();
        // Categories ["news", "cars"] become the single element "news/cars"; none give "".
        String category = joinPath(event.getCategories());
        cats.put(category);
        contentActionMap.put("cat", cats);

        // collect time
        contentActionMap.put("time", event.getTime());

        return contentActionMap;

    }


    /**
     * Copies the event's own type and target without mapping.
     */
    private HashMap<String, Object> buildTargetMap(NavigationEvent event)
    {
        HashMap<String, Object> navigateMap = new HashMap<>();
        navigateMap.put("type", event.getType());
        navigateMap.put("target", event.getTarget());
        return navigateMap;
    }

    /* Build the content action map. */
    private HashMap<String, Object> buildContentActionMap(
            ContentActionEvent event)
    {
        HashMap<String, Object> contentActionMap = new HashMap<>();
        // Appear and Disappear both map to "content"; an unmapped action gives null, so the event
        // is sent without a "type" key.
        contentActionMap.put("type", actionName(event.getAction()));
        contentActionMap.put("time", event.getTime());


        JSONArray cats = new JSONArray();

        String cat = joinPath(event.getCategories());
        cats.put(cat);
        contentActionMap.put("cat", cats);

        contentActionMap.put("cid", event.getContentId());

        return contentActionMap;

    }

    // Convert Event Action to readable string
    private String actionName(ActionEvent.Action act)
    {
        // Actions not listed fall to default and give null.
        String act_name = null;
        switch (act)
        {

            case Disappear:
                act_name = "content";
                break;

            case Click:
                act_name = "click";
                break;

            case ScrollDepth:
                act_name = "scrolldepth";
                break;

            case Appear:
                act_name = "content";
                break;

            case Save:
                act_name = "save";
                break;

            case Fav:
                act_name = "fav";
                break;
            default:
                break;
        }
        return act_name;
    }

    /* Build the section map. */
    private HashMap<String, Object> buildSectionMap(SectionEvent event)
    {
        HashMap<String, Object> appViewMap = new HashMap<>();

        // Front pages send "fro" with no cat; other sections send "content" with the path
        // prefixed, so ["sport"] gives "section/sport" and no categories give "section/".
        String type = event.isFrontPage() ? "fro" : "content";
        appViewMap.put("type", type);

        // collect time
        appViewMap.put("time", event.getTime());

        if (!event.isFrontPage())
        {
            // collect cat
            JSONArray cats = new JSONArray();
            cats.put("section/" + joinPath(event.getCategories()));
            appViewMap.put("cat", cats);
        }

        return appViewMap;
    }


    /**
     * Social events send the action and network, the joined category path and the content id.
     */
    private HashMap<String, Object> buildSocialMap(SocialEvent event)
    {
        HashMap<String, Object> actionMap = new HashMap<>();

        actionMap.put("type", "social");
        actionMap.put("action", event.getAction());
        actionMap.put("network", event.getNetwork());
        JSONArray cats = new JSONArray();
        cats.put(joinPath(event.getCategories()));
        actionMap.put("cat", cats);
        actionMap.put("cid", event.getContentId());
        return actionMap;
    }

    private HashMap<String, Object> buildSearchMap(SearchEvent searchEvent)
    {
        HashMap<String, Object> searchMap = new HashMap<>();

        searchMap.put("type", "search");
        searchMap.put("terms", searchEvent.getTerms());
        // The category is sent as given, not joined, and "cat" is left out when it is null.
        if(searchEvent.getCategory() != null)
        {
            JSONArray cats = new JSONArray();
            cats.put(searchEvent.getCategory());
            searchMap.put("cat", cats);
        }

        return searchMap;
    }

    /**
     * Only the clicked URL is sent with the fixed "click" type.
     */
    private HashMap<String, Object> buildClickMap(ClickEvent clickEvent)
    {
        HashMap<String, Object> clickMap = new HashMap<>();
        clickMap.put("type", "click");
        clickMap.put("url", clickEvent.getUrl());
        return clickMap;
    }

    /* Build the ad map. */
    private HashMap<String, Object> buildAdMap(AdEvent event)
    {
        HashMap<String, Object> adMap = new HashMap<>();

        // Actions other than the three cases keep an empty type string and are still sent.
        String type = "";
        switch (event.getAction())
        {
            case Disappear:
                // Only ad views carry a time; clicks do not.
                adMap.put("time", event.getTime());
                type = "ad_view";
                break;
            case Click:
                type = "ad_click";
                break;
            // Appear returns null, which buildEventObject turns into no send.
            case Appear:
                //Don't send events for appear event in AdEvents!
                return null;
        }
        adMap.put("type", type);

        // Category
        JSONArray cats = new JSONArray();
        cats.put(joinPath(event.getCategories()));
        adMap.put("cat", cats);

        //Add CID if exists
        if (event.getContentId() != null)
            adMap.put("cid", event.getContentId());

        // Add ad object
        AdEvent.AdInfo adInfo = event.getAdInfo();

        JSONObject adObject = new JSONObject();

        try
        {
            adObject.put("camp", adInfo.campaign);
            adObject.put("crea", adInfo.creative);
            // Width 300 and height 250 give "300x250".
            adObject.put("size", String.format("%dx%d", adInfo.width, adInfo.height));
            adObject.put("ab", adInfo.abTest);

            JSONArray adItemsArray = new JSONArray();
            for (AdEvent.AdItem item : adInfo.items)
            {
                JSONObject itemObject = new JSONObject();

                itemObject.put("shop", item.shop);

                JSONArray catArray = new JSONArray();
                catArray.put(item.category);

                itemObject.put("cat", catArray);

                itemObject.put("sku", item.sku);
                itemObject.put("clicked", item.clicked);
                adItemsArray.put(itemObject);
            }

            // "items" is left out when the ad has no items.
            if (adItemsArray.length() > 0)
                adObject.put("items", adItemsArray);

        } catch (JSONException e)
        {
            FenravoLog.log(FenravoLog.LogLevel.ERROR, "Failed to create ad info.", e);
        }

        adMap.put("ad", adObject);
        return adMap;
    }

    /**
     * Sends only the event's own type string.
     */
    private HashMap<String, Object> buildTypeOnlyMap(TypedEvent event)
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", event.getType());
        return map;
    }

    private HashMap<String, Object> buildEventSourceMap(AbstractEventSource eventSource)
    {
        HashMap<String, Object> actionMap = new HashMap<>();
        // The event source's name becomes the type; its custom fields come from buildCustomParams.
        actionMap.put("type", eventSource.getEventName());
        return actionMap;
    }

    private HashMap<String, Object> buildCustomTypeMap(CustomEvent ev)
    {
        HashMap<String, Object> customMap = new HashMap<>();
        // Every CustomEvent gets the fixed type "custom_event"; its custom parameters travel in
        // the "custom" array.
        customMap.put("type", "custom_event");
        return customMap;
    }

    private String joinPath(String[] arguments)
    {
        // Null or empty input gives "", otherwise the parts are joined with "/".
        if (arguments == null || arguments.length < 1)
        {
            return "";
        } else
        {
            return TextUtils.join("/", arguments);
        }
    }

}
