/*
 * The Builder requires an application component, an activity module and a module. Each is checked
 * for null when set and for presence at build. The constructor only records how to make the
 * presenter. On the first inject, DoubleCheck calls the module with the navigator and the
 * analytics repository. Every later inject from this component receives that same presenter.
 */
package core.app.base.common.presentation.common.view.component;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.BundleThankYouActivity;
import core.app.base.common.presentation.common.view.module.BundleThankYouModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires BundleThankYouActivity to its presenter, built by BundleThankYouModule from the application component and the activity module.
 */
public final class BundleThankYouComponent {
   private final Provider<core.app.base.common.presentation.issue.bundle.BundleThankYouPresenter> presenterProvider;

   private BundleThankYouComponent(Builder builder) {
      BundleThankYouModule module = builder.module;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      ActivityModule activityModule = builder.activityModule;
      // The navigator and analytics repository are fetched lazily, on the first get, not when the
      // component is built.
      this.presenterProvider = DoubleCheck.provider(() -> module.provideBundleThankYouPresenter(activityModule.navigator(), applicationComponent.analyticsRepository()));
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Activities injected by one component share a single presenter instance.
    */
   public void inject(BundleThankYouActivity activity) {
      activity.presenter = this.presenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private BundleThankYouModule module;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // A null argument throws NullPointerException immediately.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder bundleThankYouModule(BundleThankYouModule module) {
         this.module = Preconditions.checkNotNull(module);
         return this;
      }

      /**
       * build throws IllegalStateException if any of the three setters was never called.
       */
      public BundleThankYouComponent build() {
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.module, BundleThankYouModule.class);
         return new BundleThankYouComponent(this);
      }
   }
}
