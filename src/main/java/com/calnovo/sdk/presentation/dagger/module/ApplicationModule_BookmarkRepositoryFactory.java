/*
 * Adapts ApplicationModule.bookmarkRepository to Dagger's Factory interface. get reads the
 * Retrofit adapter and the user repository from their providers, calls the module method and
 * rejects a null result with a NullPointerException. It keeps no instance, so each get builds a
 * new repository unless the caller wraps this factory in a caching provider. The static methods
 * let other code build the value from providers or from ready instances.
 */
package com.calnovo.sdk.presentation.dagger.module;

import com.calnovo.sdk.data.webservice.RetrofitAdapter;
import com.calnovo.sdk.domain.repository.BookmarkNetworkRepository;
import com.calnovo.sdk.domain.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_BookmarkRepositoryFactory implements Factory<BookmarkNetworkRepository> {
   private final ApplicationModule module;
   private final Provider<RetrofitAdapter> retrofitAdapterProvider;
   private final Provider<UserRepository> userRepositoryProvider;

   public ApplicationModule_BookmarkRepositoryFactory(ApplicationModule module, Provider<RetrofitAdapter> retrofitAdapterProvider, Provider<UserRepository> userRepositoryProvider) {
      this.module = module;
      this.retrofitAdapterProvider = retrofitAdapterProvider;
      this.userRepositoryProvider = userRepositoryProvider;
   }

   public static ApplicationModule_BookmarkRepositoryFactory create(ApplicationModule module, Provider<RetrofitAdapter> retrofitAdapterProvider, Provider<UserRepository> userRepositoryProvider) {
      return new ApplicationModule_BookmarkRepositoryFactory(module, retrofitAdapterProvider, userRepositoryProvider);
   }

   public static BookmarkNetworkRepository provideInstance(ApplicationModule module, Provider<RetrofitAdapter> retrofitAdapterProvider, Provider<UserRepository> userRepositoryProvider) {
      // Both providers are resolved before the module method runs, so a failure in either one
      // surfaces here before createApi is called.
      return proxyBookmarkRepository(module, retrofitAdapterProvider.get(), userRepositoryProvider.get());
   }

   public static BookmarkNetworkRepository proxyBookmarkRepository(ApplicationModule module, RetrofitAdapter retrofitAdapter, UserRepository userRepository) {
      // Takes ready instances, for callers that already hold them; the null check still applies.
      return Preconditions.checkNotNull(module.bookmarkRepository(retrofitAdapter, userRepository), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public BookmarkNetworkRepository get() {
      return provideInstance(this.module, this.retrofitAdapterProvider, this.userRepositoryProvider);
   }
}
