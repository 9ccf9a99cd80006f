/*
 * The Builder takes three required parts and rejects null when each is set and any missing one at
 * build. The constructor wraps each module method in a DoubleCheck provider. The presenter and the
 * recent-search repository are therefore built once, on the first inject, and reused by later
 * injects from this component. inject writes both into the activity's fields.
 */
package core.app.base.common.presentation.common.di.component;

import app.home.presenter.HomePresenter;
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity;

import core.app.base.common.data.repository.search.RecentSearchRepository;
import core.app.base.common.presentation.common.di.module.HomeModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the home screen to its presenter. HomeModule builds the presenter from the application
 * component's session registrar and SDK gateway and from the activity module's navigator.
 */
public final class HomeComponent {
   private final Provider<HomePresenter> homePresenterProvider;
   private final Provider<RecentSearchRepository> recentSearchRepositoryProvider;

   private HomeComponent(Builder builder) {
      HomeModule homeModule = builder.homeModule;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      ActivityModule activityModule = builder.activityModule;
      // Nothing is fetched from the application or activity module here; those calls run inside
      // the lambda on the first get.
      this.homePresenterProvider = DoubleCheck.provider(() -> homeModule.provideHomePresenter(
            applicationComponent.sessionRegistrar(), applicationComponent.issueManager(), activityModule.navigator()));
      this.recentSearchRepositoryProvider = DoubleCheck.provider(homeModule::provideRecentSearchRepository);
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * A second inject from the same component gets the same presenter, built with the activity that
    * HomeModule was given.
    */
   public void inject(HomeActivity homeActivity) {
      homeActivity.presenter = this.homePresenterProvider.get();
      homeActivity.recentSearchRepository = this.recentSearchRepositoryProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private HomeModule homeModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // A null argument fails here with NullPointerException rather than later at build.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder homeModule(HomeModule homeModule) {
         this.homeModule = Preconditions.checkNotNull(homeModule);
         return this;
      }

      public HomeComponent build() {
         // Throws IllegalStateException naming the part whose setter was never called.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.homeModule, HomeModule.class);
         return new HomeComponent(this);
      }
   }
}
