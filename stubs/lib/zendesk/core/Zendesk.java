/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String url;
    private Identity identity;

    public void init(Context context, String url, String applicationId, String oauthClientId) {
        this.url = url;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
