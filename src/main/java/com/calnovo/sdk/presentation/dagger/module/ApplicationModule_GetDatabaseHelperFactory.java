package com.calnovo.sdk.presentation.dagger.module;

import android.app.Application;

import com.calnovo.sdk.data.database.DatabaseHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts ApplicationModule.getDatabaseHelper to Dagger's Factory interface. Each get resolves the
 * Application provider, calls the module method and rejects a null helper with a
 * NullPointerException. No instance is kept, so any caching is left to whoever wraps this factory.
 */
public final class ApplicationModule_GetDatabaseHelperFactory implements Factory<DatabaseHelper> {
   private final ApplicationModule module;
   private final Provider<Application> applicationProvider;

   public ApplicationModule_GetDatabaseHelperFactory(ApplicationModule module, Provider<Application> applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static ApplicationModule_GetDatabaseHelperFactory create(ApplicationModule module, Provider<Application> applicationProvider) {
      return new ApplicationModule_GetDatabaseHelperFactory(module, applicationProvider);
   }

   public static DatabaseHelper provideInstance(ApplicationModule module, Provider<Application> applicationProvider) {
      return proxyGetDatabaseHelper(module, applicationProvider.get());
   }

   public static DatabaseHelper proxyGetDatabaseHelper(ApplicationModule module, Application application) {
      // The project id the helper receives comes from the module's API configuration, not from an
      // argument here.
      return Preconditions.checkNotNull(module.getDatabaseHelper(application), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public DatabaseHelper get() {
      return provideInstance(this.module, this.applicationProvider);
   }
}
