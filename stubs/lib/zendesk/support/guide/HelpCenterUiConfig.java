/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import zendesk.commonui.l;

public final class HelpCenterUiConfig {

    public static final class Builder {
        private List<Long> categoryIds = new ArrayList<>();
        private boolean contactUsButtonVisible = true;
        private String labelNames = "";

        public Builder withArticlesForCategoryIds(List<Long> categoryIds) {
            this.categoryIds = categoryIds;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            this.contactUsButtonVisible = visible;
            return this;
        }

        public Builder withLabelNames(String labelNames) {
            this.labelNames = labelNames;
            return this;
        }

        /** Opens the help centre; the configurations are those of its contact form and articles. */
        public void show(Context context, l... configs) {
            long[] ids = new long[categoryIds.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = categoryIds.get(i);
            Intent intent = new Intent(context, HelpCenterActivity.class)
                  .putExtra(HelpCenterActivity.EXTRA_CATEGORIES, ids)
                  .putExtra(HelpCenterActivity.EXTRA_LABELS, labelNames)
                  .putExtra(HelpCenterActivity.EXTRA_CONTACT_US, contactUsButtonVisible);
            for (l config : configs) {
                if (config instanceof zendesk.support.request.RequestUiConfig) {
                    HelpCenterActivity.requestConfig = (zendesk.support.request.RequestUiConfig) config;
                }
            }
            context.startActivity(intent);
        }
    }
}
