/*
 * Builds the shop tab's presenter once per component. The builder takes the application component,
 * the fragment module and the storefront module, and build checks that all three were given. The
 * constructor wraps presenter creation in a DoubleCheck provider, and inject places that presenter
 * in the fragment's field.
 */
package com.calnovo.baseapplication.common.presentation.storefront.di;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.storefront.presenter.StorefrontPresenter;
import app.ui.di.module.FragmentModule;

import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the shop tab to its presenter: StorefrontModule builds it from the application
 * component's storefront, SDK gateway and recommendations and from the fragment module's navigator.
 */
public final class StorefrontComponent {
   private final Provider<StorefrontPresenter> storefrontPresenterProvider;

   private StorefrontComponent(Builder builder) {
      StorefrontModule storefrontModule = builder.storefrontModule;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      FragmentModule fragmentModule = builder.fragmentModule;
      // Nothing is built here. The lambda runs on the first get, calling the module with the
      // storefront interactor, the fragment module's navigator, the issue manager and the
      // recommendation tracker. DoubleCheck then returns that same presenter on every later get.
      this.storefrontPresenterProvider = DoubleCheck.provider(() -> storefrontModule.provideStorefrontPresenter(
            applicationComponent.storefrontInteractor(), fragmentModule.navigator(),
            applicationComponent.issueManager(), applicationComponent.recommendationTracker()));
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(StorefrontFragment storefrontFragment) {
      // Injecting twice from one component gives the same presenter; a new component gives a new
      // one.
      storefrontFragment.presenter = this.storefrontPresenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private FragmentModule fragmentModule;
      private StorefrontModule storefrontModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // checkNotNull throws at once for a null argument, rather than later at build.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder fragmentModule(FragmentModule fragmentModule) {
         this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
         return this;
      }

      public Builder storefrontModule(StorefrontModule storefrontModule) {
         this.storefrontModule = Preconditions.checkNotNull(storefrontModule);
         return this;
      }

      public StorefrontComponent build() {
         // Throws IllegalStateException naming the class if its setter was never called.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.fragmentModule, FragmentModule.class);
         Preconditions.checkBuilderRequirement(this.storefrontModule, StorefrontModule.class);
         return new StorefrontComponent(this);
      }
   }
}
