/*
 * Injects the authentication activity's presenter. A caller gets a Builder, sets the application
 * component, the activity module and the authentication activity module, then calls build. build
 * throws unless all three are set. inject then asks the authentication module for a presenter
 * built from the activity module's activity and navigator and from the application component's
 * guest entitlements merger, and assigns it to the activity's presenter field.
 */
package app.ui.injection.components;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;
import app.ui.injection.modules.AuthenticationActivityModule;

import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity;

import dagger.internal.Preconditions;

/**
 * Wires AuthenticationActivity to its presenter.
 */
public final class AuthenticationComponent {
   /**
    * The component keeps the builder itself rather than copies of its fields. inject therefore
    * reads whatever the builder holds at call time, so setting a module on the builder after build
    * changes later injections.
    */
   private final Builder builder;

   private AuthenticationComponent(Builder builder) {
      this.builder = builder;
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(AuthenticationActivity activity) {
      // Each call builds a new presenter, so injecting the same activity twice replaces its
      // presenter with a fresh one.
      activity.presenter = builder.authenticationActivityModule.provideAuthenticationPresenter(
            builder.activityModule.activity(), builder.activityModule.navigator(),
            builder.applicationComponent.guestEntitlementsMerger());
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private AuthenticationActivityModule authenticationActivityModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // Dagger's checkNotNull throws NullPointerException on null, so none of the setters ever
         // stores null.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder authenticationActivityModule(AuthenticationActivityModule authenticationActivityModule) {
         this.authenticationActivityModule = Preconditions.checkNotNull(authenticationActivityModule);
         return this;
      }

      public AuthenticationComponent build() {
         // checkBuilderRequirement throws IllegalStateException naming the class when the field is
         // still null. Because inject reads the fields without further checks, build is the only
         // guard.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.authenticationActivityModule, AuthenticationActivityModule.class);
         return new AuthenticationComponent(this);
      }
   }
}
