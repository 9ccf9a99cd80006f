/*
 * Supplies a TocContract.ViewActions. It asks its four providers for the view, interactor,
 * presentation TocMapper and dispatchers, then passes them, in that order, to TocModule's
 * presenter method.
 */
package com.calnovo.sdk.presentation.dagger.module;

import com.calnovo.sdk.common.ReaderCoroutineDispatchers;
import com.calnovo.sdk.domain.interactor.TocInteractor;
import com.calnovo.sdk.presentation.reader.view.TocContract;
import com.calnovo.sdk.presentation.reader.view.custom.toc.mapper.TocMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TocModule_ProvideTocPresenter$reader_releaseFactory implements Factory<TocContract.ViewActions> {
   private final TocModule module;
   /**
    * Only the providers are kept. Their values are fetched on each get, so the factory can be
    * built before any of them exists.
    */
   private final Provider<TocContract.View> viewProvider;
   private final Provider<TocInteractor> tocInteractorProvider;
   private final Provider<TocMapper> tocMapperProvider;
   private final Provider<ReaderCoroutineDispatchers> dispatchersProvider;

   public TocModule_ProvideTocPresenter$reader_releaseFactory(TocModule module, Provider<TocContract.View> viewProvider, Provider<TocInteractor> tocInteractorProvider, Provider<TocMapper> tocMapperProvider, Provider<ReaderCoroutineDispatchers> dispatchersProvider) {
      this.module = module;
      this.viewProvider = viewProvider;
      this.tocInteractorProvider = tocInteractorProvider;
      this.tocMapperProvider = tocMapperProvider;
      this.dispatchersProvider = dispatchersProvider;
   }

   /**
    * Same as the constructor: stores the five arguments and builds nothing.
    */
   public static TocModule_ProvideTocPresenter$reader_releaseFactory create(TocModule module, Provider<TocContract.View> viewProvider, Provider<TocInteractor> tocInteractorProvider, Provider<TocMapper> tocMapperProvider, Provider<ReaderCoroutineDispatchers> dispatchersProvider) {
      return new TocModule_ProvideTocPresenter$reader_releaseFactory(module, viewProvider, tocInteractorProvider, tocMapperProvider, dispatchersProvider);
   }

   @Override
   public TocContract.ViewActions get() {
      // The argument order must match the module method's parameters: view, interactor, mapper,
      // dispatchers. Each call yields a new TocPresenter, and checkNotNull throws
      // NullPointerException with this message if the module returned null.
      return Preconditions.checkNotNull(module.provideTocPresenter$reader_release(viewProvider.get(), tocInteractorProvider.get(), tocMapperProvider.get(), dispatchersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
   }
}
