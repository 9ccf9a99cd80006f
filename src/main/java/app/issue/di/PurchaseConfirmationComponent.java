/*
 * Callers build this component through builder(), set all three dependencies, and then call inject
 * to fill the activity's presenter field. The presenter is created on the first inject and reused
 * after that, because DoubleCheck memoizes the provider.
 */
package app.issue.di;

import app.issue.contract.PurchaseConfirmationContract;
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.issue.view.activity.PurchaseConfirmationActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the purchase confirmation screen to its presenter, built by PurchaseConfirmationModule from
 * the application component and the activity module's navigator.
 */
public final class PurchaseConfirmationComponent {
   /**
    * Memoized provider, so every get returns the presenter built the first time.
    */
   private final Provider<PurchaseConfirmationContract> presenterProvider;

   private PurchaseConfirmationComponent(Builder builder) {
      PurchaseConfirmationModule module = builder.purchaseConfirmationModule;
      ApplicationComponent app = builder.applicationComponent;
      ActivityModule activityModule = builder.activityModule;
      // The lambda runs only on the first get, so the application component's accessors are called
      // then, not while the component is being constructed.
      this.presenterProvider = DoubleCheck.provider(() -> module.providePurchaseConfirmationPresenter(
            app.issuePurchaseRepository(), app.paymentProfileInteractor(), app.userManagerRepository(),
            app.configurationRepository(), app.productPriceInteractor(), app.errorReporter(),
            activityModule.navigator(), app.analyticsRepository(), app.regionsRepository()));
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * Repeated injects, into the same activity or another one, receive the same presenter instance.
    */
   public void inject(PurchaseConfirmationActivity activity) {
      activity.presenter = this.presenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private PurchaseConfirmationModule purchaseConfirmationModule;

      /**
       * The constructor is private, so builder() is the only way to get a Builder.
       */
      private Builder() {
      }

      /**
       * Each setter rejects null at once through checkNotNull, which throws NullPointerException.
       */
      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder purchaseConfirmationModule(PurchaseConfirmationModule purchaseConfirmationModule) {
         this.purchaseConfirmationModule = Preconditions.checkNotNull(purchaseConfirmationModule);
         return this;
      }

      /**
       * Throws IllegalStateException naming the missing type if any of the three dependencies was
       * never set.
       */
      public PurchaseConfirmationComponent build() {
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.purchaseConfirmationModule, PurchaseConfirmationModule.class);
         return new PurchaseConfirmationComponent(this);
      }
   }
}
