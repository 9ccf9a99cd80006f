/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.support.request;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The contact form: shows the request's subject, then its device fields and tags. */
public class RequestActivity extends Activity {
    static final String EXTRA_SUBJECT = "zendesk_request_subject";
    static final String EXTRA_DETAILS = "zendesk_request_details";

    public static RequestUiConfig.Builder builder() {
        return new RequestUiConfig.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView subject = new TextView(this);
        subject.setText(getIntent().getStringExtra(EXTRA_SUBJECT) + "\n" + getIntent().getStringExtra(EXTRA_DETAILS));
        setContentView(subject);
    }
}
