/*
 * Assigns a sign-in presenter to SignInFragment, obtained from AuthenticationModule with the
 * application component's configuration repository and guest entitlements merger. The built object
 * keeps its builder and reads the modules only at inject time. Building requires the application
 * component and the authentication module.
 */
package app.ui.di.component;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.signin.view.SignInFragment;
import app.ui.di.module.AuthenticationModule;
import app.ui.di.module.FragmentModule;

import dagger.internal.Preconditions;

/**
 * Wires the sign-in options screen to its presenter, built from the application component's
 * configuration and guest merger.
 */
public final class AuthComponentBuilder {
   /**
    * The modules are read from this builder on each inject rather than being copied at build.
    */
   private final Builder builder;

   private AuthComponentBuilder(Builder builder) {
      this.builder = builder;
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(SignInFragment fragment) {
      // The module is asked for a presenter on every inject, with both dependencies taken from the
      // application component at that moment.
      fragment.presenter = builder.authenticationModule.provideSignInPresenter(
            builder.applicationComponent.configurationRepository(),
            builder.applicationComponent.guestEntitlementsMerger());
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private AuthenticationModule authenticationModule;
      private FragmentModule fragmentModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder authenticationModule(AuthenticationModule authenticationModule) {
         this.authenticationModule = Preconditions.checkNotNull(authenticationModule);
         return this;
      }

      public Builder fragmentModule(FragmentModule fragmentModule) {
         this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
         return this;
      }

      /**
       * Only the application component and the authentication module are checked here.
       */
      public AuthComponentBuilder build() {
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.authenticationModule, AuthenticationModule.class);
         return new AuthComponentBuilder(this);
      }
   }
}
