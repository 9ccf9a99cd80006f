/*
 * Supplies a TocInteractor by passing a DatabaseRepository and a database TocMapper, taken from
 * the held providers, to TocModule's interactor method.
 */
package com.calnovo.sdk.presentation.dagger.module;

import com.calnovo.sdk.data.database.mapper.TocMapper;
import com.calnovo.sdk.domain.interactor.TocInteractor;
import com.calnovo.sdk.domain.repository.DatabaseRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TocModule_ProvideTocInteractor$reader_releaseFactory implements Factory<TocInteractor> {
   private final TocModule module;
   /**
    * The factory holds providers, not values, so nothing is resolved until get runs.
    */
   private final Provider<DatabaseRepository> databaseRepositoryProvider;
   private final Provider<TocMapper> tocMapperProvider;

   public TocModule_ProvideTocInteractor$reader_releaseFactory(TocModule module, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<TocMapper> tocMapperProvider) {
      this.module = module;
      this.databaseRepositoryProvider = databaseRepositoryProvider;
      this.tocMapperProvider = tocMapperProvider;
   }

   /**
    * Same as calling the constructor: it stores the arguments and builds nothing.
    */
   public static TocModule_ProvideTocInteractor$reader_releaseFactory create(TocModule module, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<TocMapper> tocMapperProvider) {
      return new TocModule_ProvideTocInteractor$reader_releaseFactory(module, databaseRepositoryProvider, tocMapperProvider);
   }

   @Override
   public TocInteractor get() {
      // Each call asks both providers afresh and gets a new TocInteractorImpl from the module.
      // checkNotNull throws NullPointerException with this message should the module return null.
      return Preconditions.checkNotNull(module.provideTocInteractor$reader_release(databaseRepositoryProvider.get(), tocMapperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
   }
}
