/*
 * Builds the object graph for the table-of-contents screen and injects its presenter into a
 * TocLayout. The builder collects a TocModule and an ApplicationComponent, and build checks that
 * both are present before handing them to initialize. initialize wires the view, interactor and
 * presenter providers, and the presenter factory takes the earlier providers as arguments. The
 * database repository and the coroutine dispatchers come from the ApplicationComponent through two
 * small adapter providers. Each TocModule binding is wrapped in DoubleCheck, so inject and
 * tocPresenter hand out the same presenter for the life of one component.
 */
package com.calnovo.sdk.presentation.dagger.component;

import com.calnovo.sdk.common.ReaderCoroutineDispatchers;
import com.calnovo.sdk.data.database.mapper.TocMapper_Factory;
import com.calnovo.sdk.domain.interactor.TocInteractor;
import com.calnovo.sdk.domain.repository.DatabaseRepository;
import com.calnovo.sdk.presentation.dagger.module.ActivityModule;
import com.calnovo.sdk.presentation.dagger.module.TocModule;
import com.calnovo.sdk.presentation.dagger.module.TocModule_ProvideTocInteractor$reader_releaseFactory;
import com.calnovo.sdk.presentation.dagger.module.TocModule_ProvideTocPresenter$reader_releaseFactory;
import com.calnovo.sdk.presentation.dagger.module.TocModule_ProvideTocView$reader_releaseFactory;
import com.calnovo.sdk.presentation.reader.view.TocContract;
import com.calnovo.sdk.presentation.reader.view.custom.toc.TocLayout;
import com.calnovo.sdk.presentation.reader.view.custom.toc.TocLayout_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerTocComponent implements TocComponent {
   /**
    * Asks the parent component for the database repository on each get; nothing is cached here,
    * and only the interactor built from it is held by DoubleCheck.
    */
   private ApplicationComponentEngineDatabaseRepository engineDatabaseRepositoryProvider;
   private Provider<TocInteractor> provideTocInteractor$reader_releaseProvider;
   private Provider<TocContract.ViewActions> provideTocPresenter$reader_releaseProvider;
   private Provider<TocContract.View> provideTocView$reader_releaseProvider;
   private ApplicationComponentReaderCoroutinesDispatchers readerCoroutinesDispatchersProvider;

   private DaggerTocComponent(Builder builder) {
      this.initialize(builder);
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * A provider must be assigned before it is passed to a later factory, or that factory would
    * capture null. The view provider and both parent adapters are therefore set before the
    * presenter, and the interactor is set before the presenter for the same reason.
    */
   private void initialize(Builder builder) {
      this.provideTocView$reader_releaseProvider = DoubleCheck.provider(TocModule_ProvideTocView$reader_releaseFactory.create(builder.tocModule));
      this.engineDatabaseRepositoryProvider = new ApplicationComponentEngineDatabaseRepository(builder.applicationComponent);
      // Uses the data-layer TocMapper factory; the presenter below uses a different TocMapper from
      // the view package, so the two mapper factories must not be swapped.
      this.provideTocInteractor$reader_releaseProvider = DoubleCheck.provider(TocModule_ProvideTocInteractor$reader_releaseFactory.create(builder.tocModule, this.engineDatabaseRepositoryProvider, TocMapper_Factory.create()));
      this.readerCoroutinesDispatchersProvider = new ApplicationComponentReaderCoroutinesDispatchers(builder.applicationComponent);
      this.provideTocPresenter$reader_releaseProvider = DoubleCheck.provider(TocModule_ProvideTocPresenter$reader_releaseFactory.create(builder.tocModule, this.provideTocView$reader_releaseProvider, this.provideTocInteractor$reader_releaseProvider, com.calnovo.sdk.presentation.reader.view.custom.toc.mapper.TocMapper_Factory.create(), this.readerCoroutinesDispatchersProvider));
   }

   /**
    * Sets the presenter through the members injector. Injecting two layouts from one component
    * gives both the same presenter, because its provider is DoubleCheck-wrapped.
    */
   private TocLayout injectTocLayout(TocLayout tocLayout) {
      TocLayout_MembersInjector.injectPresenter(tocLayout, this.provideTocPresenter$reader_releaseProvider.get());
      return tocLayout;
   }

   @Override
   public void inject(TocLayout tocLayout) {
      this.injectTocLayout(tocLayout);
   }

   @Override
   public TocContract.ViewActions tocPresenter() {
      return this.provideTocPresenter$reader_releaseProvider.get();
   }

   /**
    * Collects the two required inputs. The setters reject null at once with a
    * NullPointerException, and build reports a missing input with an IllegalStateException naming
    * its class.
    */
   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private TocModule tocModule;

      private Builder() {
      }

      /** The activity module is not used by this component; the call only checks its argument. */
      @Deprecated
      public Builder activityModule(ActivityModule activityModule) {
         Preconditions.checkNotNull(activityModule);
         return this;
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      public TocComponent build() {
         Preconditions.checkBuilderRequirement(this.tocModule, TocModule.class);
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         return new DaggerTocComponent(this);
      }

      public Builder tocModule(TocModule tocModule) {
         this.tocModule = Preconditions.checkNotNull(tocModule);
         return this;
      }
   }

   /**
    * Adapts the parent component's dispatchers accessor to a Provider. A null result throws a
    * NullPointerException with the message below instead of reaching the presenter.
    */
   private static class ApplicationComponentReaderCoroutinesDispatchers implements Provider<ReaderCoroutineDispatchers> {
      private final ApplicationComponent applicationComponent;

      ApplicationComponentReaderCoroutinesDispatchers(ApplicationComponent applicationComponent) {
         this.applicationComponent = applicationComponent;
      }

      @Override
      public ReaderCoroutineDispatchers get() {
         return Preconditions.checkNotNull(this.applicationComponent.readerCoroutinesDispatchers(), "Cannot return null from a non-@Nullable component method");
      }
   }

   /**
    * Same adapter pattern for the parent's database repository, with the same null check on every
    * get.
    */
   private static class ApplicationComponentEngineDatabaseRepository implements Provider<DatabaseRepository> {
      private final ApplicationComponent applicationComponent;

      ApplicationComponentEngineDatabaseRepository(ApplicationComponent applicationComponent) {
         this.applicationComponent = applicationComponent;
      }

      @Override
      public DatabaseRepository get() {
         return Preconditions.checkNotNull(this.applicationComponent.engineDatabaseRepository(), "Cannot return null from a non-@Nullable component method");
      }
   }
}
