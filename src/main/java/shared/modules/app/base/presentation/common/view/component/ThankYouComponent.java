/*
 * Hand-built dependency component for the thank-you screen. The Builder collects the application
 * component, the activity module and ThankYouModule, and build checks that all three are present.
 * The constructor then wires a lazy presenter provider from them, and inject assigns the
 * activity's presenter field from that provider.
 */
package shared.modules.app.base.presentation.common.view.component;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.ThankYouActivity;
import shared.modules.app.base.presentation.common.view.module.ThankYouModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires ThankYouActivity to its presenter, built by ThankYouModule from the application component and the activity module.
 */
public final class ThankYouComponent {
   private final Provider<shared.modules.app.base.presentation.issue.thankyou.ThankYouPresenter> presenterProvider;

   private ThankYouComponent(Builder builder) {
      ThankYouModule module = builder.module;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      ActivityModule activityModule = builder.activityModule;
      // DoubleCheck memoizes the lambda. The presenter is therefore created once, on the first
      // inject, and reused by later ones. The same goes for its purchase tracker, which talks to
      // the commerce API through a Retrofit client built for this activity.
      this.presenterProvider = DoubleCheck.provider(() -> module.provideThankYouPresenter(activityModule.navigator(),
            applicationComponent.issueManager(), applicationComponent.analyticsRepository(),
            applicationComponent.recommendationTracker(), applicationComponent.userManagerRepository(),
            applicationComponent.readerCoroutineDispatchers(),
            new app.cydenex.PurchaseAnalyticsTracker2(com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter.create(
                  activityModule.activity(), com.ten.carcraftmag.R.string.commerce_api_url, app.library.api.CommerceApiRepository.class),
                  applicationComponent.analyticsRepository(), applicationComponent.userManagerRepository())));
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(ThankYouActivity activity) {
      // Calling inject again, even on another activity, hands over the same presenter instance
      // that this component holds.
      activity.presenter = this.presenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private ThankYouModule module;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // checkNotNull rejects a null argument at once instead of leaving the failure to build.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder thankYouModule(ThankYouModule module) {
         this.module = Preconditions.checkNotNull(module);
         return this;
      }

      public ThankYouComponent build() {
         // Each missing piece makes build throw with its class named, before any provider is
         // created.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.module, ThankYouModule.class);
         return new ThankYouComponent(this);
      }
   }
}
