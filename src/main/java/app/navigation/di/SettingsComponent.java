/*
 * Builds the settings screen's presenter in the form of a Dagger component. The builder collects
 * an application component, a fragment module and a settings module, and build checks that all
 * three were set. inject then asks the settings module for a presenter made from the app state
 * interactor, the navigator and the Localytics repository, and stores it in the fragment's field.
 */
package app.navigation.di;

import app.settings.view.SettingsFragment;
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.ui.di.module.FragmentModule;

import dagger.internal.Preconditions;

/**
 * Wires the account tab to its presenter, built from the application component's app state and
 * the fragment module's navigator.
 */
public final class SettingsComponent {
   private final Builder builder;

   private SettingsComponent(Builder builder) {
      this.builder = builder;
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Each call constructs a new presenter, so a second inject replaces the fragment's presenter
    * with a fresh one.
    */
   public void inject(SettingsFragment fragment) {
      fragment.settingsPresenter = builder.settingsModule.provideSettingsPresenter(
            builder.applicationComponent.appStateInteractor(), builder.fragmentModule.navigator(),
            builder.applicationComponent.localyticsRepository());
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private FragmentModule fragmentModule;
      private SettingsModule settingsModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // A null argument fails here at once with a NullPointerException, not later at inject.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder fragmentModule(FragmentModule fragmentModule) {
         this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
         return this;
      }

      public Builder settingsModule(SettingsModule settingsModule) {
         this.settingsModule = Preconditions.checkNotNull(settingsModule);
         return this;
      }

      public SettingsComponent build() {
         // If any of the three setters was never called, build throws an IllegalStateException
         // that names the missing class.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.fragmentModule, FragmentModule.class);
         Preconditions.checkBuilderRequirement(this.settingsModule, SettingsModule.class);
         return new SettingsComponent(this);
      }
   }
}
