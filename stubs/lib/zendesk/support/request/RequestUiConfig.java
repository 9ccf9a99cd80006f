package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import zendesk.commonui.l;
import zendesk.support.CustomField;

/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
public final class RequestUiConfig implements l {
    final String subject;

    public String subject() {
        return subject;
    }
    final List<CustomField> customFields;
    final List<String> tags;

    private RequestUiConfig(Builder builder) {
        subject = builder.subject;
        customFields = builder.customFields;
        tags = builder.tags;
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

        public void show(Context context) {
            context.startActivity(new Intent(context, RequestActivity.class)
                  .putExtra(RequestActivity.EXTRA_SUBJECT, subject));
        }
    }
}
