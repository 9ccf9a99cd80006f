/*
 * Builds the search tab's presenter through SearchModule, feeding it the application component's
 * category visibility use case, and assigns it to SearchFragment.presenter on inject. The builder
 * requires both the application component and the module before build succeeds. The presenter is
 * created lazily on the first inject and then reused.
 */
package app.ui.core.components;

import app.search.presenter.SearchScreenPresenter;
import app.search.view.SearchFragment;
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent;
import app.ui.core.modules.SearchModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the search tab to its presenter, built by SearchModule from the application component's
 * category visibility.
 */
public final class SearchComponent {
   /**
    * DoubleCheck caches the first result, so every call to inject gets the same presenter
    * instance.
    */
   private final Provider<SearchScreenPresenter> searchScreenPresenterProvider;

   private SearchComponent(Builder builder) {
      SearchModule searchModule = builder.searchModule;
      ApplicationComponent applicationComponent = builder.applicationComponent;
      // The lambda captures the module and the component, so neither is used until the first get.
      this.searchScreenPresenterProvider = DoubleCheck.provider(() -> searchModule.provideSearchScreenPresenter(
            applicationComponent.categoryVisibilityUseCase()));
   }

   public static Builder builder() {
      return new Builder();
   }

   public void inject(SearchFragment searchFragment) {
      searchFragment.presenter = this.searchScreenPresenterProvider.get();
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private SearchModule searchModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // checkNotNull throws at once on a null argument instead of failing later at inject.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public Builder searchModule(SearchModule searchModule) {
         this.searchModule = Preconditions.checkNotNull(searchModule);
         return this;
      }

      public SearchComponent build() {
         // Each missing requirement makes build throw, naming the absent class.
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         Preconditions.checkBuilderRequirement(this.searchModule, SearchModule.class);
         return new SearchComponent(this);
      }
   }
}
