/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestUiConfig;

/** The help centre: names its label, and offers the contact form when allowed. */
public class HelpCenterActivity extends Activity {
    static final String EXTRA_CATEGORIES = "zendesk_categories";
    static final String EXTRA_LABELS = "zendesk_labels";
    static final String EXTRA_CONTACT_US = "zendesk_contact_us";
    static RequestUiConfig requestConfig;

    public static HelpCenterUiConfig.Builder builder() {
        return new HelpCenterUiConfig.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Help centre: " + getIntent().getStringExtra(EXTRA_LABELS));
        root.addView(title);
        if (getIntent().getBooleanExtra(EXTRA_CONTACT_US, false)) {
            Button contactUs = new Button(this);
            contactUs.setText("Contact us");
            contactUs.setOnClickListener(v -> (requestConfig != null ? requestConfig
                  : (RequestUiConfig) RequestActivity.builder().config()).show(this));
            root.addView(contactUs);
        }
        setContentView(root);
    }
}
