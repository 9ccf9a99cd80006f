/*
 * Builds the payment summary presenter on demand. The builder collects the application component,
 * activity module and payment summary module, and build refuses to finish while any of them is
 * missing. inject then asks the module for a presenter made from the application component's
 * interactors, the user repository and the activity module's navigator. Nothing is cached, so each
 * inject call creates a new presenter.
 */
package app.core.base.common.presentation.shared.di.components;

import app.core.base.common.presentation.shared.di.modules.PaymentSummaryModule;
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity;

import dagger.internal.Preconditions;

/**
 * Wires the payment summary to its presenter, built from the application component's payment and
 * subscription interactors and the activity module's navigator.
 */
public final class DaggerPaymentSummaryComponent {
   /**
    * The component keeps the builder itself rather than copies of its values, so inject reads the
    * three dependencies from it on every call.
    */
   private final Builder builder;

   private DaggerPaymentSummaryComponent(Builder builder) {
      this.builder = builder;
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(PaymentSummaryActivity activity) {
      ApplicationComponent app = builder.applicationComponent;
      // Writes straight into the activity's freePurchasePresenter field, which Java access rules
      // require to be non-private. subscriptionStatusInteractor fills the presenter's
      // IssueValidationStateInteractor slot.
      activity.freePurchasePresenter = builder.paymentSummaryModule.provideFreePurchasePresenter(
            app.paymentInformationInteractor(), app.subscriptionStatusInteractor(), app.userManagerRepository(),
            builder.activityModule.navigator());
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private PaymentSummaryModule paymentSummaryModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // checkNotNull throws a NullPointerException for a null argument at once, before build is
         // reached.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder paymentSummaryModule(PaymentSummaryModule paymentSummaryModule) {
         this.paymentSummaryModule = Preconditions.checkNotNull(paymentSummaryModule);
         return this;
      }

      public DaggerPaymentSummaryComponent build() {
         // checkBuilderRequirement throws an IllegalStateException when a setter was never called,
         // for example build without activityModule.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.paymentSummaryModule, PaymentSummaryModule.class);
         return new DaggerPaymentSummaryComponent(this);
      }
   }
}
