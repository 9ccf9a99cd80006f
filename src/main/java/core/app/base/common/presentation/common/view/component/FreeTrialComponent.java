/*
 * Builds the free-trial screen's presenter lazily and assigns it to the activity. The builder must
 * receive an application component, an activity module and a FreeTrialModule. Each setter rejects
 * null at once, and build() fails if any of the three is still unset. The presenter is built from
 * the activity module's navigator and the application component's subscription repository, and
 * inject() writes it into the activity's presenter field.
 */
package core.app.base.common.presentation.common.view.component;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.FreeTrialActivity;
import core.app.base.common.presentation.common.view.module.FreeTrialModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires FreeTrialActivity to its presenter, built by FreeTrialModule from the application component and the activity module.
 */
public final class FreeTrialComponent {
   /**
    * DoubleCheck makes this provider create the presenter on the first get() and return that same
    * object afterwards, so repeated inject calls on one component share a presenter.
    */
   private final Provider<core.app.base.common.presentation.issue.bundle.FreeTrialPresenter> presenterProvider;

   private FreeTrialComponent(Builder builder) {
      FreeTrialModule module = builder.module;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      ActivityModule activityModule = builder.activityModule;
      // The lambda captures the module and both sources rather than the builder, and nothing runs
      // until the first inject.
      this.presenterProvider = DoubleCheck.provider(() -> module.provideFreeTrialPresenter(activityModule.navigator(), applicationComponent.subscriptionRepository()));
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Must follow build(); each call overwrites the activity's presenter with the single cached
    * instance.
    */
   public void inject(FreeTrialActivity activity) {
      activity.presenter = this.presenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private FreeTrialModule module;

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

      public Builder freeTrialModule(FreeTrialModule module) {
         this.module = Preconditions.checkNotNull(module);
         return this;
      }

      /**
       * The requirements are checked in the order application component, activity module, module,
       * so a builder missing several reports only the first of them.
       */
      public FreeTrialComponent build() {
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.module, FreeTrialModule.class);
         return new FreeTrialComponent(this);
      }
   }
}
