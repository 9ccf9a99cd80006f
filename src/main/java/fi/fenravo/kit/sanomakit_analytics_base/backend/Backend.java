package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;

import app.analytics.events.Event;

import org.json.JSONException;

/**
 * Interface definitions for base backend operation
 *
 */
public interface Backend {
	/**
	 * Initialize the backend
	 * @param context - Context
	 * @return Backend
	 * @throws BackEndInitializationException
	 */
	Backend initialize(Context context) throws BackEndInitializationException;

	/**
	 * Start the connection to whatever backend is, e.g. in net operations begin connections to servers
	 */
	void start();

	/**
	 * Export an action to the analytics backend
	 * @param event value
	 * @throws org.json.JSONException
	 */
	void sendEvent(Event event) throws JSONException;

	/**
	 * Shutdown the analytics backend communications if needed
	 */
	void shutdown();

	/**
	 * Nested in an interface, so implicitly public and static. It carries only a message and is
	 * thrown by initialize when a backend cannot be set up.
	 */
	static class BackEndInitializationException extends Exception {
		public BackEndInitializationException(String errorStr) {
			super(errorStr);
		}
	}
}
