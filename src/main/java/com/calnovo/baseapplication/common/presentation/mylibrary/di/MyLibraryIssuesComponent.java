/*
 * Hand-built injector for the issues-by-title activity. Unlike IssueListComponent, it builds its
 * presenter lazily behind a DoubleCheck provider: the module is not called when the component is
 * built, only at the first inject, and later injects reuse that presenter. The builder collects
 * the application component, activity module and module, rejects null in each setter and will not
 * build while any part is missing.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.di;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssueActionsPresenter;
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the issues-by-title screen to its presenter, built by MyLibraryIssuesByTitleModule from the
 * application component's library objects and the activity module's navigator.
 */
public final class MyLibraryIssuesComponent {
   /**
    * Memoising provider: the first get() builds the presenter, and every later get() returns the
    * same instance.
    */
   private final Provider<MyLibraryIssueActionsPresenter> presenterProvider;

   private MyLibraryIssuesComponent(Builder builder) {
      // Copied into locals so that the lambda captures these three references rather than the
      // builder.
      MyLibraryIssuesByTitleModule module = builder.myLibraryIssuesByTitleModule;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      ActivityModule activityModule = builder.activityModule;
      // Each collaborator is read from the application component when the provider first runs, not
      // when the component is constructed.
      this.presenterProvider = DoubleCheck.provider(() -> module.provideMyLibraryIssueActionsPresenter(
            activityModule.navigator(), applicationComponent.issueManager(), applicationComponent.aycrCommonInteractor(),
            applicationComponent.issuesInteractor(), applicationComponent.issueCheckoutUseCase(),
            applicationComponent.archiveStateUpdater()));
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(MyLibraryIssuesByTitleActivity activity) {
      // Injecting two activities with one component gives both the same presenter, which is tied
      // to the module's single view.
      activity.presenter = this.presenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private MyLibraryIssuesByTitleModule myLibraryIssuesByTitleModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder myLibraryIssuesByTitleModule(MyLibraryIssuesByTitleModule module) {
         this.myLibraryIssuesByTitleModule = Preconditions.checkNotNull(module);
         return this;
      }

      public MyLibraryIssuesComponent build() {
         // Throws if a part was never set; the setters have already rejected explicit null.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.myLibraryIssuesByTitleModule, MyLibraryIssuesByTitleModule.class);
         return new MyLibraryIssuesComponent(this);
      }
   }
}
