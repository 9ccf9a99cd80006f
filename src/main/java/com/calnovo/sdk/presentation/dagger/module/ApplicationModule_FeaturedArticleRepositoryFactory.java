package com.calnovo.sdk.presentation.dagger.module;

import com.calnovo.sdk.data.webservice.RetrofitAdapter;
import com.calnovo.sdk.domain.repository.FeaturedArticleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts ApplicationModule.featuredArticleRepository to Dagger's Factory interface. Each get
 * resolves the Retrofit adapter provider, calls the module method and throws a
 * NullPointerException if that returns null. Nothing is cached here, so repeated get calls build
 * repeated repositories unless the caller caches.
 */
public final class ApplicationModule_FeaturedArticleRepositoryFactory implements Factory<FeaturedArticleRepository> {
   private final ApplicationModule module;
   private final Provider<RetrofitAdapter> retrofitAdapterProvider;

   public ApplicationModule_FeaturedArticleRepositoryFactory(ApplicationModule module, Provider<RetrofitAdapter> retrofitAdapterProvider) {
      this.module = module;
      this.retrofitAdapterProvider = retrofitAdapterProvider;
   }

   public static ApplicationModule_FeaturedArticleRepositoryFactory create(ApplicationModule module, Provider<RetrofitAdapter> retrofitAdapterProvider) {
      return new ApplicationModule_FeaturedArticleRepositoryFactory(module, retrofitAdapterProvider);
   }

   public static FeaturedArticleRepository provideInstance(ApplicationModule module, Provider<RetrofitAdapter> retrofitAdapterProvider) {
      return proxyFeaturedArticleRepository(module, retrofitAdapterProvider.get());
   }

   public static FeaturedArticleRepository proxyFeaturedArticleRepository(ApplicationModule module, RetrofitAdapter retrofitAdapter) {
      // Takes a ready adapter, for callers that already hold one; the channel still comes from the
      // module instance passed in.
      return Preconditions.checkNotNull(module.featuredArticleRepository(retrofitAdapter), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public FeaturedArticleRepository get() {
      return provideInstance(this.module, this.retrofitAdapterProvider);
   }
}
