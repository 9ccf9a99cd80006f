/*
 * Hand-built injector that holds an application component, an activity module and an
 * IssueListModule, and fills the presenter field of each issue list activity. A Builder collects
 * the three parts, rejecting null in each setter and refusing to build while any part is unset.
 * Each inject call asks the module for a new presenter, with the database repository and navigator
 * read from the other two parts at that moment. This component keeps no presenter between calls,
 * so injecting the same activity twice gives it a second presenter.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.component;

import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.shared.base.common.presentation.ui.view.module.ActivityModule;

import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.CampaignIssueListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PublicationIssueListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.RecommendedIssuesListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.module.IssueListModule;

import dagger.internal.Preconditions;

/**
 * Wires the issue list screens to their presenters. IssueListModule builds each from the
 * application component's database and recommendations and from the activity module's navigator.
 */
public final class IssueListComponent {
   private final ApplicationComponent applicationComponent;
   private final ActivityModule activityModule;
   private final IssueListModule issueListModule;

   /**
    * Only build() calls this, after checking every part, so all three fields are non-null from
    * here on.
    */
   private IssueListComponent(Builder builder) {
      this.applicationComponent = builder.applicationComponent;
      this.activityModule = builder.activityModule;
      this.issueListModule = builder.issueListModule;
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(IssueListActivity activity) {
      activity.issueListPresenter = issueListModule.provideCompactIssueListPresenter(
            applicationComponent.cydenexDatabaseRepository(), activityModule.navigator());
   }

   public void inject(CampaignIssueListActivity activity) {
      activity.campaignIssueListPresenter = issueListModule.provideCampaignIssueListPresenter(
            applicationComponent.cydenexDatabaseRepository(), activityModule.navigator());
   }

   public void inject(CategoryIssueListActivity activity) {
      activity.categoryIssueListPresenter = issueListModule.provideCategoryIssueListPresenter(
            applicationComponent.cydenexDatabaseRepository(), activityModule.navigator());
   }

   public void inject(PublicationIssueListActivity activity) {
      activity.publicationIssueListPresenter = issueListModule.providePublicationIssueListPresenter(
            applicationComponent.cydenexDatabaseRepository(), activityModule.navigator());
   }

   /**
    * Unlike the other screens, the recommendations presenter also needs the application
    * component's recommendation tracker, passed as the first argument.
    */
   public void inject(RecommendedIssuesListActivity activity) {
      activity.recommendationsPresenter = issueListModule.provideRecommendationsIssueListPresenter(
            applicationComponent.recommendationTracker(), applicationComponent.cydenexDatabaseRepository(),
            activityModule.navigator());
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ActivityModule activityModule;
      private IssueListModule issueListModule;

      private Builder() {
      }

      /**
       * Each setter fails at once on null, because checkNotNull throws NullPointerException, and
       * returns the builder so the setters chain in any order.
       */
      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder activityModule(ActivityModule activityModule) {
         this.activityModule = Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder issueListModule(IssueListModule issueListModule) {
         this.issueListModule = Preconditions.checkNotNull(issueListModule);
         return this;
      }

      public IssueListComponent build() {
         // Each check throws if its part was never set, naming the missing class. The setters
         // already reject explicit null, so these checks only catch parts that were skipped.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
         Preconditions.checkBuilderRequirement(this.issueListModule, IssueListModule.class);
         return new IssueListComponent(this);
      }
   }
}
