/*
 * Supplies the issue profile activity with its presenter. The Builder collects the application
 * component, the activity module and the issue module, and build() refuses to continue while any
 * of them is missing. The constructor wraps presenter creation in DoubleCheck, so the presenter is
 * built only on the first inject. After that, every inject on the same component gets the same
 * instance.
 */
package app.shared.base.common.presentation.core.base.component;

import app.issue.contract.IssueDetailPresenter;
import app.shared.base.common.presentation.core.base.module.IssueModule;
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the issue profile to its presenter, built by IssueModule from the application component
 * and the activity module's navigator.
 */
public final class IssueComponent {
   private final Provider<IssueDetailPresenter> presenterProvider;

   private IssueComponent(Builder builder) {
      IssueModule module = builder.issueModule;
      ApplicationComponent app = builder.applicationComponent;
      ActivityModule activityModule = builder.activityModule;
      // The lambda captures the three parts, so the application component is asked for its
      // dependencies at the first get rather than here.
      this.presenterProvider = DoubleCheck.provider(() -> module.provideIssueDetailPresenter(
            app.issueRepository(), app.storeSessionRepository(), app.googleIapRepository(),
            app.issuePurchaseRepository(), app.userManagerRepository(), app.configurationRepository(),
            activityModule.navigator(), app.analyticsRepository(), app.issueManager(),
            app.recommendationTracker(), app.readerCoroutineDispatchers()));
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(MagazineProfileActivity activity) {
      // Writes the activity's field directly, so presenter must stay visible to this class.
      activity.presenter = this.presenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private IssueModule issueModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // Each setter rejects null at once with a NullPointerException.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder issueModule(IssueModule issueModule) {
         this.issueModule = Preconditions.checkNotNull(issueModule);
         return this;
      }

      public IssueComponent build() {
         // An unset part fails here with an IllegalStateException naming its class, before any
         // presenter work starts.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.issueModule, IssueModule.class);
         return new IssueComponent(this);
      }
   }
}
