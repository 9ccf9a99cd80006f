/*
 * Builds the table of contents screen's object graph by hand. The builder collects an application
 * component, an activity module and a TocListModule, and build() refuses to finish until all three
 * are set. The constructor stores a provider that makes the presenter from the module, passing it
 * the application component's issueManager(). inject() then writes that presenter into the
 * activity's presenter field, so inject must run before the activity uses its presenter.
 */
package com.calnovo.baseapplication.common.presentation.core.di.component;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.core.di.module.TocListModule;
import com.calnovo.baseapplication.common.presentation.issue.view.TocPresenter;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.TocListActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the table of contents screen to its presenter. TocListModule builds the presenter from the
 * application component's SDK gateway.
 */
public final class DaggerTocListComponent {
   private final Provider<TocPresenter> tocPresenterProvider;

   private DaggerTocListComponent(Builder builder) {
      TocListModule tocListModule = builder.tocListModule;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      // DoubleCheck caches the first result, so the lambda runs once, at the first get(). Every
      // inject on this component then hands out the same TocPresenter instance.
      this.tocPresenterProvider = DoubleCheck.provider(
            () -> tocListModule.provideTocPresenter(applicationComponent.issueManager()));
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(TocListActivity tocListActivity) {
      // The presenter goes straight into the activity's field, so that field must stay visible to
      // this package.
      tocListActivity.presenter = this.tocPresenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private TocListModule tocListModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // checkNotNull throws at once on a null argument, so a missing dependency fails here
         // rather than later during injection.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder tocListModule(TocListModule tocListModule) {
         this.tocListModule = Preconditions.checkNotNull(tocListModule);
         return this;
      }

      /**
       * Each checkBuilderRequirement throws IllegalStateException naming the class if its setter
       * was never called. All three setters must therefore run before build().
       */
      public DaggerTocListComponent build() {
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.tocListModule, TocListModule.class);
         return new DaggerTocListComponent(this);
      }
   }
}
