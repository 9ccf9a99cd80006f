/*
 * Builds the more-info screen's presenter lazily and assigns it to the activity. The builder needs
 * an application component, an activity module and an IssueMoreInfoModule. Setters reject null at
 * once, and build() fails on the first one left unset, checked in that order. The presenter
 * factory uses only the module and the activity module's navigator.
 */
package core.mobile.base.common.presentation.shared.view.component;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueMoreInfoActivity;

import core.mobile.base.common.presentation.issue.contract.IssueMoreInfoPresenter;
import core.mobile.base.common.presentation.shared.view.module.IssueMoreInfoModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the more-info screen to its presenter. IssueMoreInfoModule builds the presenter from the
 * activity module's navigator.
 */
public final class IssueMoreInfoComponent {
   /**
    * Wrapped in DoubleCheck, so the first get() creates the presenter and later calls return that
    * same object.
    */
   private final Provider<IssueMoreInfoPresenter> issueMoreInfoPresenterProvider;

   private IssueMoreInfoComponent(Builder builder) {
      IssueMoreInfoModule issueMoreInfoModule = builder.issueMoreInfoModule;
      ActivityModule activityModule = builder.activityModule;
      // Nothing is built here; the lambda runs on the first inject.
      this.issueMoreInfoPresenterProvider = DoubleCheck.provider(
            () -> issueMoreInfoModule.provideIssueMoreInfoPresenter(activityModule.navigator()));
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Each call overwrites the activity's presenter field with the single cached presenter, so
    * build() must come first.
    */
   public void inject(IssueMoreInfoActivity issueMoreInfoActivity) {
      issueMoreInfoActivity.presenter = this.issueMoreInfoPresenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private IssueMoreInfoModule issueMoreInfoModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder issueMoreInfoModule(IssueMoreInfoModule issueMoreInfoModule) {
         this.issueMoreInfoModule = Preconditions.checkNotNull(issueMoreInfoModule);
         return this;
      }

      /**
       * A builder missing several parts reports only the first one in this order.
       */
      public IssueMoreInfoComponent build() {
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.issueMoreInfoModule, IssueMoreInfoModule.class);
         return new IssueMoreInfoComponent(this);
      }
   }
}
