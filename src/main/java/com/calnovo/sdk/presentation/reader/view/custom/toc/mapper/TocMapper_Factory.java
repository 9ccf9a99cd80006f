/*
 * A Dagger factory for TocMapper: one shared factory instance, and each get builds a new mapper,
 * which holds no state.
 */
package com.calnovo.sdk.presentation.reader.view.custom.toc.mapper;

import dagger.internal.Factory;

public final class TocMapper_Factory implements Factory<TocMapper> {
   private static final TocMapper_Factory INSTANCE = new TocMapper_Factory();

   @Override
   public TocMapper get() {
      return new TocMapper();
   }

   public static TocMapper_Factory create() {
      return INSTANCE;
   }
}
