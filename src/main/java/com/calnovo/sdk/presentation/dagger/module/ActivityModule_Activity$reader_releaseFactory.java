/*
 * Supplies the Activity held by an ActivityModule as a Dagger Factory. It calls the module method
 * on every get without caching and rejects a null result with a NullPointerException.
 */
package com.calnovo.sdk.presentation.dagger.module;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_Activity$reader_releaseFactory implements Factory<Activity> {
   private final ActivityModule module;

   public ActivityModule_Activity$reader_releaseFactory(ActivityModule module) {
      this.module = module;
   }

   public static ActivityModule_Activity$reader_releaseFactory create(ActivityModule module) {
      return new ActivityModule_Activity$reader_releaseFactory(module);
   }

   public static Activity provideInstance(ActivityModule module) {
      return proxyActivity$reader_release(module);
   }

   /**
    * Shared by get and provideInstance, so every path applies the same null check.
    */
   public static Activity proxyActivity$reader_release(ActivityModule module) {
      return Preconditions.checkNotNull(module.activity$reader_release(), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public Activity get() {
      return provideInstance(this.module);
   }
}
