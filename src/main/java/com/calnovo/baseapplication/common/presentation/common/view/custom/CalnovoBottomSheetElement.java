package com.calnovo.baseapplication.common.presentation.common.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.mylibrary.bookmarks.model.LibraryIssueView;

/**
 * One action row of the bottom sheet. A plain row reports a click; a toggle row (archive) reports
 * the state it is switched to.
 */
public class CalnovoBottomSheetElement extends AppCompatTextView {

  public interface OnElementClickListener {
    void onBottomSheetElementClick(int viewId, LibraryIssueView issue);
  }

  public interface OnElementEnabledListener {
    void onElementEnabled(int viewId, LibraryIssueView issue, boolean enabled);
  }

  public CalnovoBottomSheetElement(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
