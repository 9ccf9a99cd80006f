/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import zendesk.commonui.l;
import zendesk.support.CustomField;

public final class RequestUiConfig implements l {
    private final String subject;
    private final List<CustomField> customFields;
    private final List<String> tags;

    private RequestUiConfig(Builder builder) {
        subject = builder.subject;
        customFields = builder.customFields;
        tags = builder.tags;
    }

    /** Opens the contact form with this request's subject, its custom fields and its tags. */
    public void show(Context context) {
        StringBuilder details = new StringBuilder();
        for (CustomField field : customFields) details.append(field).append('\n');
        context.startActivity(new Intent(context, RequestActivity.class)
              .putExtra(RequestActivity.EXTRA_SUBJECT, subject)
              .putExtra(RequestActivity.EXTRA_DETAILS, details + "Tags: " + String.join(", ", tags)));
    }

    public static final class Builder {
        private String subject = "";
        private List<CustomField> customFields = new ArrayList<>();
        private List<String> tags = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = customFields;
            return this;
        }

        public Builder withTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public l config() {
            return new RequestUiConfig(this);
        }
    }
}
