package com.calnovo.sdk.presentation.reader.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.calnovo.sdk.presentation.common.util.UIUtilsSDK;

/**
 * Base WebView for the reader. It shows or hides chrome through HidingScrollListener when vertical
 * scrolling passes a threshold. It saves and restores the current page, the orientation and a
 * fractional scroll position through saveState and restoreState. Subclasses call
 * restoreScrollPosition once the content has a height.
 */
public abstract class BaseWebView extends WebView implements GestureDetector.OnGestureListener {

  private static final String TAG = BaseWebView.class.getSimpleName();
  /**
   * Per-callback scroll change in pixels; moves of 20 or less in either direction trigger neither
   * hide nor show.
   */
  private static final int HIDE_THRESHOLD = 20;
  private static final String ARG_LAST_ORIENTATION = "ARG_LAST_ORIENTATION";
  private static final String ARG_PENDING_PAGE_INDEX = "ARG_PENDING_PAGE_INDEX";
  private static final String ARG_SCROLL_POSITION = "ARG_SCROLL_POSITION";
  /**
   * A stored fraction equal to this value makes restoreScrollPosition do nothing.
   */
  private static final float TOP_SCROLL_POSITION = 0f;
  ActionChangeView actionView;
  private int mLastOrientation;
  private int currentPage = 0;
  private float scrollPositionPercentage;
  private HidingScrollListener mHidingScrollListener;

  public BaseWebView(Context context) {
    super(context);
    init();
  }

  public BaseWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Fraction of the content height scrolled past the view's top offset; with scrollY 1050, top 100
   * and content height 2000 it gives 0.475. A content height of 0 gives NaN or infinity rather
   * than an exception.
   */
  private float getCurrentScrollPositionInPercentage() {
    float top = getTop();

    float currentPixelScroll = getScrollY();
    float scrollAbsoluteFromTop = currentPixelScroll - top;
    float contentHeight = getContentHeight();

    return scrollAbsoluteFromTop / contentHeight;
  }

  private void init() {
    Context context = getContext();
    actionView = new ActionChangeView();
    // Orientation at construction, saved so that a later restore can tell whether the device
    // rotated.
    mLastOrientation = UIUtilsSDK.getOrientation(context);

    // Web contents debugging is turned on only when the app is built debuggable.
    boolean isApkInDebug =
        (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    WebView.setWebContentsDebuggingEnabled(isApkInDebug);
  }

  public int getCurrentPage() {
    return currentPage;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // The gesture callback forwards the event to the WebView's own touch handling so its native
    // scrolling still sees it.
    super.onTouchEvent(e); // for scroll behaviour
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  @SuppressLint("NewApi")
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent event2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    if (mHidingScrollListener != null) {
      // A positive delta means the content moved down the page: more than 20 pixels hides, more
      // than 20 pixels back shows.
      if (t - oldt > HIDE_THRESHOLD) {
        mHidingScrollListener.onHide();
      } else if (t - oldt < -HIDE_THRESHOLD) {
        mHidingScrollListener.onShow();
      }
    }
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    super.onTouchEvent(e); // for scroll behaviour
    return false;
  }

  /**
   * Maps the saved fraction back to pixels against contentHeight - top: fraction 0.5, content 2000
   * and top 100 give 950, so it scrolls to 1050.
   */
  protected void restoreScrollPosition() {
    if (scrollPositionPercentage != TOP_SCROLL_POSITION) {
      float contentHeight = getContentHeight();
      float maxScroll = contentHeight - getTop();
      float finalScrollPixel = scrollPositionPercentage * maxScroll;

      scrollTo(0, Math.round(getTop() + finalScrollPixel));
    }
  }

  @Override
  public WebBackForwardList restoreState(Bundle inState) {
    if (inState != null) {
      int orientation = UIUtilsSDK.getOrientation(getContext());
      // Flags a rotation when the current orientation differs from the one saved; a missing key
      // reads as 0.
      actionView.setIsRotate(orientation != inState.getInt(ARG_LAST_ORIENTATION));
      currentPage = inState.getInt(ARG_PENDING_PAGE_INDEX);
      // A missing fraction falls back to the top position, so no scroll is restored.
      scrollPositionPercentage = inState.getFloat(ARG_SCROLL_POSITION, TOP_SCROLL_POSITION);
    }

    return super.restoreState(inState);
  }

  @Override
  public WebBackForwardList saveState(Bundle inState) {
    // Page 0 is not written, but getInt returns 0 for a missing key on restore, so it still
    // round-trips.
    if (currentPage > 0) {
      inState.putInt(ARG_PENDING_PAGE_INDEX, currentPage);
    }
    inState.putInt(ARG_LAST_ORIENTATION, mLastOrientation);
    inState.putFloat(ARG_SCROLL_POSITION, getCurrentScrollPositionInPercentage());

    return super.saveState(inState);
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  public void setHidingScrollListener(HidingScrollListener hidingScrollListener) {
    this.mHidingScrollListener = hidingScrollListener;
  }

  public void setPosition(int position) {
    actionView.setPosition(position);
  }
}
