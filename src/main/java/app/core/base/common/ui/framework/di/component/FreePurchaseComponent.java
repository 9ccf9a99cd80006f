/*
 * Supplies the free-issue dialog's presenter through a memoised provider. The constructor captures
 * the module, application component and fragment module from the builder. The first get builds the
 * presenter from five application-component dependencies and the fragment module's navigator.
 * Later inject calls on the same component hand out that same instance. This FreePurchasePresenter
 * comes from the freepurchase package and is a different type from the settings presenter of the
 * same name.
 */
package app.core.base.common.ui.framework.di.component;

import app.core.base.common.ui.framework.di.module.FreePurchaseModule;
import app.core.base.common.ui.issue.freepurchase.FreePurchasePresenter;
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.ui.di.module.FragmentModule;

import com.calnovo.baseapplication.common.presentation.issue.view.custom.FreePurchaseDialogFragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the free-issue dialog to its presenter, built by FreePurchaseModule from the application
 * component and the fragment module's navigator.
 */
public final class FreePurchaseComponent {
   private final Provider<FreePurchasePresenter> presenterProvider;

   private FreePurchaseComponent(Builder builder) {
      FreePurchaseModule module = builder.freePurchaseModule;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      FragmentModule fragmentModule = builder.fragmentModule;
      // DoubleCheck.provider runs the lambda at most once per component, using double-checked
      // locking, on the first get. The lambda captures locals rather than the builder, so later
      // builder changes do not reach it.
      this.presenterProvider = DoubleCheck.provider(() -> module.provideFreePurchasePresenter(
            applicationComponent.issuePurchaseRepository(), applicationComponent.issueManager(),
            applicationComponent.countryCurrencyInteractor(), fragmentModule.navigator(),
            applicationComponent.userManagerRepository(), applicationComponent.configurationRepository()));
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(FreePurchaseDialogFragment fragment) {
      // Returns the cached presenter, so fragments injected from one component share it. A new
      // component is needed for a new presenter.
      fragment.presenter = this.presenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private FragmentModule fragmentModule;
      private FreePurchaseModule freePurchaseModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // Null is rejected here with a NullPointerException. A setter that is never called is
         // caught later by build.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder fragmentModule(FragmentModule fragmentModule) {
         this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
         return this;
      }

      public Builder freePurchaseModule(FreePurchaseModule freePurchaseModule) {
         this.freePurchaseModule = Preconditions.checkNotNull(freePurchaseModule);
         return this;
      }

      public FreePurchaseComponent build() {
         // Throws an IllegalStateException for the first missing part, in the order application
         // component, fragment module, module.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.fragmentModule, FragmentModule.class);
         Preconditions.checkBuilderRequirement(this.freePurchaseModule, FreePurchaseModule.class);
         return new FreePurchaseComponent(this);
      }
   }
}
