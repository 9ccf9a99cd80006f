/*
 * Hands out the view that TocModule holds, the same instance on every get.
 */
package com.calnovo.sdk.presentation.dagger.module;

import com.calnovo.sdk.presentation.reader.view.TocContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TocModule_ProvideTocView$reader_releaseFactory implements Factory<TocContract.View> {
   private final TocModule module;

   public TocModule_ProvideTocView$reader_releaseFactory(TocModule module) {
      this.module = module;
   }

   /**
    * Same as the constructor.
    */
   public static TocModule_ProvideTocView$reader_releaseFactory create(TocModule module) {
      return new TocModule_ProvideTocView$reader_releaseFactory(module);
   }

   @Override
   public TocContract.View get() {
      // checkNotNull would throw NullPointerException with this message if the module's view were
      // null.
      return Preconditions.checkNotNull(module.provideTocView$reader_release(), "Cannot return null from a non-@Nullable @Provides method");
   }
}
