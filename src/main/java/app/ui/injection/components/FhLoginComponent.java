/*
 * Injects FhLoginActivity's presenter. The Builder collects the application component, the
 * activity module and the FhLogin module, and build checks that all three are set. inject then has
 * the FhLogin module create a presenter from the application component's database repository, user
 * manager repository and issue manager, and stores it in the activity's presenter field.
 */
package app.ui.injection.components;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;
import app.ui.injection.modules.FhLoginModule;

import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginActivity;

import dagger.internal.Preconditions;

/**
 * Wires FhLoginActivity to its presenter.
 */
public final class FhLoginComponent {
   private final Builder builder;

   private FhLoginComponent(Builder builder) {
      this.builder = builder;
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(FhLoginActivity activity) {
      // The presenter's view comes from the module's constructor, not from this activity argument.
      // Each call creates a new presenter and overwrites the field.
      activity.presenter = builder.fhLoginModule.provideFhLoginPresenter(
            builder.applicationComponent.cydenexDatabaseRepository(), builder.applicationComponent.userManagerRepository(),
            builder.applicationComponent.issueManager());
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private FhLoginModule fhLoginModule;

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

      public Builder fhLoginModule(FhLoginModule fhLoginModule) {
         this.fhLoginModule = Preconditions.checkNotNull(fhLoginModule);
         return this;
      }

      public FhLoginComponent build() {
         // build throws IllegalStateException when any of the three setters was skipped, including
         // the activity module.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.fhLoginModule, FhLoginModule.class);
         return new FhLoginComponent(this);
      }
   }
}
