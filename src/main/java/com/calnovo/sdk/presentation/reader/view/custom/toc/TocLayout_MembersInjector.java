/*
 * Writes TocLayout's presenter field directly, so the field must stay visible; it is a static
 * helper and is never instantiated.
 */
package com.calnovo.sdk.presentation.reader.view.custom.toc;

import com.calnovo.sdk.presentation.reader.view.TocContract;

public final class TocLayout_MembersInjector {

   private TocLayout_MembersInjector() {
   }

   public static void injectPresenter(TocLayout instance, TocContract.ViewActions presenter) {
      instance.presenter = presenter;
   }
}
