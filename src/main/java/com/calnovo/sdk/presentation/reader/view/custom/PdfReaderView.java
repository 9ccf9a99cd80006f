/*
 * Hosts a PDF reader made of a page renderer (PdfReaderControl), a loading spinner, an error view,
 * a bottom bar and an optional thumbnail strip inside a bottom sheet. openIssue must run first: it
 * builds the thumbnail adapter and either opens the issue at once or waits until
 * downloaderResponseEvent, resume or onBlankDocCreated report that a first page exists. The view
 * registers itself as the control's listener, keeps the thumbnail highlight in step with page
 * changes, and forwards those events through a weak reference to the host's PdfControlListener.
 * Renderer page numbers and strip positions differ in landscape, where pages form spreads, so
 * convertPdfIndexToRelativeIndex and convertRelativeIndexToPdfIndex translate between them.
 */
package com.calnovo.sdk.presentation.reader.view.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pdftron.common.PDFNetException;
import com.calnovo.sdk.R;
import com.calnovo.sdk.CalnovoPro;
import com.calnovo.sdk.domain.model.ThumbnailItem;
import com.calnovo.sdk.domain.model.external.IssueInformation;
import com.calnovo.sdk.domain.repository.FileSystemRepository;
import com.calnovo.sdk.presentation.common.util.UIUtilsSDK;
import com.calnovo.sdk.presentation.common.view.LinearLayoutManagerRTLSupport;
import com.calnovo.sdk.presentation.reader.view.adapter.PagesBaseOverviewAdapter;
import com.calnovo.sdk.presentation.reader.view.adapter.PagesLandscapeOverviewAdapter;
import com.calnovo.sdk.presentation.reader.view.adapter.PagesPortraitOverviewAdapter;
import com.calnovo.sdk.presentation.reader.view.util.ItemOffsetDecoration;

import java.lang.ref.WeakReference;
import java.util.List;

public class PdfReaderView extends RelativeLayout implements
    PagesLandscapeOverviewAdapter.OnClickThumbnailItemListener,
    PagesPortraitOverviewAdapter.OnClickThumbnailItemListener, PdfControlListener {
  /**
   * Peek height in pixels given to the bottom sheet when it is collapsed.
   */
  public static final int BOTTOM_SHEET_HEADER_HEIGHT_COLLAPSED = 800;
  private static final String TAG = PdfReaderView.class.getSimpleName();
  PdfReaderViewListeners pdfReaderViewListeners;
  RecyclerView navigationRecyclerView;
  ConstraintLayout pdfNavigationBottomSheetContainer;
  View errorView;
  private PdfReaderControl pdfReaderControl;
  private ProgressBar progressLoading;
  private LinearLayoutManager layoutManager;
  private int currentVisiblePage;
  private PagesBaseOverviewAdapter navigationAdapter;
  private List<ThumbnailItem> listThumbnailItems;
  /**
   * True while the issue has not yet shown a page; loading, error and retry logic all key off this
   * flag.
   */
  private boolean waitingForFirstPage;
  private ReaderTheme currentTheme;
  protected ReaderBottomBar bottomBar;
  private boolean enableThumbnailsNavigation;
  /**
   * Held weakly, so the host must keep its own reference or forwarded events are dropped without
   * notice.
   */
  private WeakReference<PdfControlListener> pdfCtrlListeners;
  private BottomSheetBehavior bottomSheetBehavior;
  private androidx.core.view.GestureDetectorCompat bottomPullDetector;
  private Handler handler;
  private Context context;
  /**
   * Starts false, so the sheet's expanded state rebuilds the strip only after this flag is set to
   * true.
   */
  private Boolean enableExpandedState = false;
  private PagesPortraitOverviewAdapter.OnClickThumbnailItemListener portraitOverviewListener;
  private PagesLandscapeOverviewAdapter.OnClickThumbnailItemListener landscapeOverviewListener;
  private boolean isRightToLeft;
  private RecyclerView.OnScrollListener recyclerScrollListener;

  public PdfReaderView(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Layout inflation from XML uses this two-argument constructor. It builds the child views, the
   * handler and the gesture detector that the rest of the class relies on.
   */
  public PdfReaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    handler = new Handler();
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.zsdk_pdf_reader_view, this, true);
    pdfReaderControl = view.findViewById(R.id.pdf_reader_controller);
    progressLoading = view.findViewById(R.id.pb_loading);
    errorView = view.findViewById(R.id.error_view);
    navigationRecyclerView = view.findViewById(R.id.navigation_recycler_view);
    pdfNavigationBottomSheetContainer = view.findViewById(R.id.pdf_pages_bottom_sheet);
    // Read once here. Every later use of navigationAdapter is guarded by this flag, because no
    // adapter is created when the strip is disabled.
    enableThumbnailsNavigation = CalnovoPro.INSTANCE.sdk().getPreferences().getShowThumbnailsBar();
    if (enableThumbnailsNavigation) {
      // One-shot listener: the first scroll-state change tells the host via onNavBarScrolled and
      // then unregisters itself.
      this.recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);

          if (pdfReaderViewListeners != null) {
            pdfReaderViewListeners.onNavBarScrolled();
          }

          //Remove this listener, to prevent execute this call every time the recycler scrolls
          navigationRecyclerView.removeOnScrollListener(this);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
        }
      };

      navigationRecyclerView.addOnScrollListener(recyclerScrollListener);
    } else {
      navigationRecyclerView.setVisibility(GONE);
    }

    // Fed from onTouchEvent, so taps and flings on this view reach BottomSheetGestureListener.
    bottomPullDetector = new androidx.core.view.GestureDetectorCompat(view.getContext(), new BottomSheetGestureListener());
    bottomBar = view.findViewById(R.id.bottom_bar);
    bottomBar.setReadingMode(ReadMode.PDF);
    bottomBar.setElements(true,
        CalnovoPro.INSTANCE.sdk().getPreferences().isBookmarkEnabled(), true, true);

    // Stored so that refreshNavigationRecyclerView can hand the same click listener to each
    // adapter it rebuilds.
    this.landscapeOverviewListener = this;
    this.portraitOverviewListener = this;
  }

  public PdfReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * This is the inverse of convertPdfIndexToRelativeIndex for landscape spreads: relative 0 is the
   * cover, pdf 1, and relative 2 becomes pdf 2, the spread's first page. Portrait indexes pass
   * through unchanged.
   */
  private int convertRelativeIndexToPdfIndex(int index) {
    return (UIUtilsSDK.isLandscape(getContext())) ? Math.max(index, 1) : index;
  }

  /**
   * In landscape the cover stands alone and then two pdf pages form one spread, as the landscape
   * adapter shows them, so this maps both pages of a spread to one relative index: pdf 1 gives 0,
   * 2 and 3 give 2, 4 and 5 give 4. In portrait the index is unchanged. Any negative result is
   * clamped to 0.
   */
  public int convertPdfIndexToRelativeIndex(int index) {
    // Java's remainder keeps the sign, so -1 % 2 is -1. A negative odd index therefore skips the
    // decrement and is clamped to 0 below.
    if (UIUtilsSDK.isLandscape(getContext()) && (index % 2 == 1)) {
      index--;
    }

    return index < 0 ? 0 : index;
  }

  private void hideBottomNavigationAnimated() {
    if (enableThumbnailsNavigation) {
      // Removes the one-shot scroll listener so the host gets no onNavBarScrolled once the bar has
      // been hidden.
      if (this.recyclerScrollListener != null) {
        navigationRecyclerView.removeOnScrollListener(recyclerScrollListener);
      }
    }

    // Slides the bar down by its own height, which moves it just off its resting position.
    bottomBar.animate()
        .translationY(bottomBar.getHeight())
        .setInterpolator(new AccelerateInterpolator(2))
        .start();
  }

  private void initRecycler(List<ThumbnailItem> thumbnailItems, boolean isRightToLeft) {
    this.isRightToLeft = isRightToLeft;
    // Horizontal list whose direction follows the issue's right-to-left setting;
    // syncNavBarPageIndexWithPdfCtrlPageIndex later reads this same manager.
    layoutManager = new LinearLayoutManagerRTLSupport(getContext(),
        LinearLayoutManagerRTLSupport.HORIZONTAL, isRightToLeft);
    navigationRecyclerView.setLayoutManager(layoutManager);

    if (enableThumbnailsNavigation) {
      navigationRecyclerView.addItemDecoration(
          new ItemOffsetDecoration(getContext(), R.dimen.zsdk_item_margin));
      // A zero change duration lets notifyItemChanged from thumbnailGeneratedResponseEvent swap in
      // a new thumbnail without a change animation.
      navigationRecyclerView.getItemAnimator().setChangeDuration(0);

      // Landscape gets spread thumbnails and portrait gets single pages; the portrait adapter also
      // takes the sheet state, which starts as collapsed.
      if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
        navigationAdapter =
            new PagesLandscapeOverviewAdapter(getContext(), thumbnailItems,
                R.layout.zsdk_bottom_navigation_thumbnail_item_landscape, this,
                isRightToLeft, currentTheme, true);
      } else {
        navigationAdapter =
            new PagesPortraitOverviewAdapter(getContext(), thumbnailItems,
                R.layout.zsdk_bottom_navigation_thumbnail_item_portrait, currentTheme,
                true, this, BottomSheetBehavior.STATE_COLLAPSED);
      }

      navigationRecyclerView.setHasFixedSize(false);
      navigationRecyclerView.setAdapter(navigationAdapter);
    }

    // Without this registration, page changes, clicks and scale events from the renderer would not
    // reach this view or the host.
    pdfReaderControl.setPdfCtrlListeners(this);
  }

  private void initializeBottomSheet() {
    // Set up lazily from resume. onFling dereferences this behavior, so resume must have run
    // before a fling can be handled.
    bottomSheetBehavior = BottomSheetBehavior.from(pdfNavigationBottomSheetContainer);
    bottomSheetBehavior.setPeekHeight(BOTTOM_SHEET_HEADER_HEIGHT_COLLAPSED);
    bottomSheetBehavior.setHideable(true);
    bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(View bottomSheet, int newState) {
        switch (newState) {
          case BottomSheetBehavior.STATE_COLLAPSED:
            // A collapsed sheet rebuilds the strip with the collapsed layout state.
            refreshNavigationRecyclerView(BottomSheetBehavior.STATE_COLLAPSED);
            break;
          case BottomSheetBehavior.STATE_DRAGGING:
            break;
          case BottomSheetBehavior.STATE_EXPANDED:
            if (enableExpandedState) {
              refreshNavigationRecyclerView(BottomSheetBehavior.STATE_EXPANDED);
            }
            break;
          case BottomSheetBehavior.STATE_HIDDEN:
            break;
          case BottomSheetBehavior.STATE_SETTLING:
            break;
        }
      }

      @Override
      public void onSlide(View bottomSheet, float slideOffset) {

      }
    });
  }

  private void openCurrentIssue() {
    // The control's result means a page could be opened. While it is false the view keeps waiting
    // and leaves the spinner up.
    waitingForFirstPage = !pdfReaderControl.openCurrentIssue();
    if (!waitingForFirstPage) {
      hideLoading();
    }
  }

  /**
   * Builds a fresh adapter for the current orientation and sheet state, then reselects the current
   * page on it.
   */
  private void refreshNavigationRecyclerView(int sheetStatus) {
    if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
      navigationAdapter =
          new PagesLandscapeOverviewAdapter(getContext(), listThumbnailItems,
              R.layout.zsdk_bottom_navigation_thumbnail_item_landscape, landscapeOverviewListener,
              isRightToLeft, currentTheme, true);
    } else {
      navigationAdapter =
          new PagesPortraitOverviewAdapter(getContext(), listThumbnailItems,
              R.layout.zsdk_bottom_navigation_thumbnail_item_portrait, currentTheme,
              true, portraitOverviewListener, sheetStatus);
    }

    navigationRecyclerView.setAdapter(navigationAdapter);
    // Round trip through relative indexes: in landscape, renderer page 3 becomes relative 2 and
    // then renderer page 2. The renderer is therefore moved to the first page of its spread.
    setCurrentPage(getCurrentPage());

    // The container stays invisible until onPageChanged reaches a live listener and shows it
    // again.
    pdfNavigationBottomSheetContainer.setVisibility(View.INVISIBLE);
  }

  private void waitForFirstPage() {
    if (waitingForFirstPage) {
      showLoading();
    } else {
      hideLoading();
    }
  }

  /**
   * Actions to perform on destroying Activity/Fragment.
   */
  public void destroy() {
    if (pdfReaderControl != null) {
      pdfReaderControl.destroy();
    }
  }

  /**
   * Notifies the pdf view of a download response.
   *
   * @param responseCode a response code from the download manager.
   */
  public void downloaderResponseEvent(final int responseCode) {
    // Response code 0 while still waiting triggers a retry of opening the issue.
    if (waitingForFirstPage && responseCode == 0) {
      // Posted to the handler created in the constructor, so the open runs later on that handler's
      // looper rather than inside this call.
      handler.post(() -> openCurrentIssue());
    }

    // The renderer receives every response code, whether or not a retry was scheduled.
    pdfReaderControl.downloaderResponseEvent(responseCode);
  }

  public int getCurrentPage() {
    // Returns the strip's relative index, not the renderer's page number; in landscape, page 5
    // reads as 4.
    return convertPdfIndexToRelativeIndex(pdfReaderControl.getCurrentPage());
  }

  public ReaderTheme getCurrentReaderTheme() {
    return currentTheme;
  }

  public int getCurrentVisiblePage() {
    return currentVisiblePage;
  }

  /**
   * Updates the current page showed on the navigation bar without translation
   *
   * @param currentPage Current page desired
   */
  public void setCurrentPageWithoutTranslation(final int currentPage) {
    // Passes the same number as both relative and renderer index, which skips the landscape spread
    // mapping.
    setCurrentPage(currentPage, currentPage);
  }

  public void hideBottomNavigation(boolean enableTextMode) {
    // Sets visibility first, then always starts the slide-down animation.
    bottomBar.setVisibility(enableTextMode ? View.VISIBLE : View.INVISIBLE);
    hideBottomNavigationAnimated();
  }

  /**
   * Hide the error view
   */
  public void hideErrorView() {
    errorView.setVisibility(GONE);
    // Re-applies the loading state: the spinner returns if no page has been shown yet.
    waitForFirstPage();
  }

  public void hideLoading() {
    progressLoading.setVisibility(GONE);
    pdfReaderControl.setVisibility(View.VISIBLE);
    bottomBar.setVisibility(View.VISIBLE);
  }

  public void hideProgressBar() {
    bottomBar.hideProgressBar();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Always returns true, which consumes every touch so the detector sees the whole gesture from
    // down to up or fling.
    bottomPullDetector.onTouchEvent(event);
    return true;
  }

  @Override
  public void onBeginPageChange() {
    if (pdfCtrlListeners != null) {
      // The weak reference may already be cleared, so both the reference and its target are
      // null-checked before forwarding.
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onBeginPageChange();
      }
    }
  }

  @Override
  public void onBlankDocCreated() {
    // A blank document counts as the first page, which ends the wait and shows the content.
    waitingForFirstPage = false;
    hideLoading();
  }

  @Override
  public void onClickThumbnailItem(int relativeIndex, int absoluteIndex) {
    // Navigates with the relative index but reports the absolute index to the host.
    pdfReaderControl.setPdfPageByRelativePosition(relativeIndex);
    pdfReaderControl.onPageClicked();

    if (pdfReaderViewListeners != null) {
      pdfReaderViewListeners.onThumbnailPressed(absoluteIndex);
    }
  }

  public void onDownloadError() {
    // The error view replaces the spinner only while no page has been shown; a download error
    // after that leaves the open document on screen.
    if (waitingForFirstPage) {
      progressLoading.setVisibility(GONE);
      errorView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onHyperLinkClicked(String url) {
    if (pdfCtrlListeners != null) {
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onHyperLinkClicked(url);
      }
    }
  }

  @Override
  public void onMailToLinkClicked(String email) {
    if (pdfCtrlListeners != null) {
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onMailToLinkClicked(email);
      }
    }
  }

  /**
   * Updates the current page showed on the navigation bar
   *
   * @param index Actual page selected
   */
  @Override
  public void onPageChanged(int index) {
    int relativeIndex = convertPdfIndexToRelativeIndex(index);
    // The strip is synced before the host hears of the change; the host still receives the raw
    // renderer index.
    syncNavBarPageIndexWithPdfCtrlPageIndex(relativeIndex);
    if (pdfCtrlListeners != null) {
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onPageChanged(index);
        pdfNavigationBottomSheetContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onPageClicked() {
    if (pdfCtrlListeners != null) {
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onPageClicked();
      }
    }
  }

  @Override
  public void onScale(float scale, float originalScale, double ratio) {
    if (pdfCtrlListeners != null) {
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onScale(scale, originalScale, ratio);
      }
    }
  }

  @Override
  public void onScaleEnd() {
    if (pdfCtrlListeners != null) {
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onScaleEnd();
      }
    }
  }

  @Override
  public void onSwipeUp() {
    if (pdfCtrlListeners != null) {
      PdfControlListener listeners = pdfCtrlListeners.get();
      if (listeners != null) {
        listeners.onSwipeUp();
      }
    }
  }

  @Override
  public void onClickThumbnailItem(int position) {
    pdfReaderControl.setPdfPageByRelativePosition(position);
    pdfReaderControl.onPageClicked();

    if (pdfReaderViewListeners != null) {
      // Reports a 1-based number: position 0 is sent as 1.
      pdfReaderViewListeners.onThumbnailPressed(position + 1);
    }
  }

  public void openIssue(IssueInformation issue, List<ThumbnailItem> thumbnailItems) {
    errorView.setVisibility(GONE);
    // Creates the adapter before listThumbnailItems is assigned. Later rebuilds in
    // refreshNavigationRecyclerView reuse this same list.
    initRecycler(thumbnailItems, issue.isRightToLeft());
    listThumbnailItems = thumbnailItems;
    bottomBar.setViewModeVisibility(issue.isAllowHtml());
    bottomBar.setTableOfContentVisibility(issue.isAllowHtml());
    // A completed download opens directly. Otherwise the control tries the pages present so far,
    // and the view waits if none can be opened yet.
    if (issue.isPdfDownloadCompleted()) {
      pdfReaderControl.openIssue(issue);
      hideLoading();
    } else {
      pdfReaderControl.setIssue(issue);
      waitingForFirstPage = !pdfReaderControl.openCurrentIssue();
      waitForFirstPage();
    }

    try {
      pdfReaderControl.setRightToLeftLanguage(issue.isRightToLeft());
    } catch (PDFNetException e) {
      // A failed right-to-left setting is only logged; the issue stays open with the control's
      // previous direction.
      Log.e(TAG, "Error with right to left config: " + e.getMessage());
    }
  }

  /**
   * Actions to perform on pausing Activity/Fragment.
   */
  public void pause() {
    if (pdfReaderControl != null) {
      pdfReaderControl.pause();
    }
  }

  /**
   * Clean up memory from zoomed pages.
   */
  public void purgeMemory() {
    if (pdfReaderControl != null) {
      pdfReaderControl.purgeMemory();
    }
  }

  /**
   * Actions to perform on resuming Activity/Fragment.
   */
  public void resume() {
    // The sheet's callback is added once, on the first resume.
    if (bottomSheetBehavior == null) {
      initializeBottomSheet();
    }
    if (pdfReaderControl != null) {
      pdfReaderControl.resume();
      // Retries opening only when still waiting and the renderer reports at least one page on
      // disk.
      if (waitingForFirstPage && pdfReaderControl.existAtLeastOnePage()) {
        openCurrentIssue();
      }
    }
  }

  public void setBookmarkStatus(boolean isBookmarked) {
    bottomBar.setBookmarkStatus(isBookmarked);
  }

  public void setBottomBarListeners(ReaderBottomBar.BottomBarListeners listeners) {
    bottomBar.setElementsListeners(listeners);
  }

  public void setCurrentPage(int relativeIndex) {
    // In landscape mode the relative index is translated to the pdf index.
    int pdfIndex = convertRelativeIndexToPdfIndex(relativeIndex);
    // Landscape relative index 0 becomes renderer page 1 (the cover), while relative 4 stays 4.
    setCurrentPage(relativeIndex, pdfIndex);
  }

  public void setCurrentTheme(ReaderTheme theme) {
    this.currentTheme = theme;
    bottomBar.setCurrentTheme(currentTheme);

    if (enableThumbnailsNavigation) {
      // Requires openIssue to have created the adapter whenever thumbnails are enabled.
      navigationAdapter.updateCurrentTheme(theme);
    }
  }

  public void setDownloadProgress(int downloadPercentage) {
    bottomBar.setDownloadProgress(downloadPercentage);
  }

  public void setFileSystemRepository(FileSystemRepository fileSystemRepository) {
    pdfReaderControl.setFileSystemRepository(fileSystemRepository);
  }

  public void setPdfBackground(int background) {
    if (pdfReaderControl != null) {
      // The argument is a color resource id, resolved against the stored context.
      pdfReaderControl.setBackgroundColor(ContextCompat.getColor(context, background));
    }
  }

  public void setPdfCtrlListeners(PdfControlListener listeners) {
    if (listeners != null) {
      // A null argument clears the listener, which stops all forwarding.
      this.pdfCtrlListeners = new WeakReference<>(listeners);
    } else {
      this.pdfCtrlListeners = null;
    }
  }

  public void setPdfNavigationBottomSheetColorMode(int background) {
    if (pdfNavigationBottomSheetContainer != null) {
      pdfNavigationBottomSheetContainer.setBackgroundColor(ContextCompat.getColor(context, background));
    }
  }

  public void setPdfReaderViewListeners(PdfReaderViewListeners pdfReaderViewListeners) {
    this.pdfReaderViewListeners = pdfReaderViewListeners;
  }

  public void setReadingProgress(float percentage) {
    bottomBar.setReadingProgress(percentage);
  }

  public void setSwitchToTextEnable(boolean mEnabled) {
    //No Call
  }

  public void showBottomNavigation() {
    bottomBar.setVisibility(View.VISIBLE);
    bottomBar.animate()
        .translationY(0)
        .setInterpolator(new DecelerateInterpolator(2))
        .start();
  }

  public void showLoading() {
    progressLoading.setVisibility(View.VISIBLE);
    // Loading and content visibility are mutually exclusive; hideLoading reverses these three
    // settings.
    pdfReaderControl.setVisibility(View.INVISIBLE);
    bottomBar.setVisibility(View.INVISIBLE);
  }

  public void showProgressBar() {
    bottomBar.showProgressBar();
  }

  /**
   * Translate the positions on the pdf screen to the nav-bar container.
   */
  public void syncNavBarPageIndexWithPdfCtrlPageIndex(int currentIndex) {
    // Maps a relative index to an adapter position. Landscape relative 4 becomes position 2, one
    // spread per item; portrait page 1 becomes position 0, because portrait pages are 1-based
    // here.
    int translatedIndex = UIUtilsSDK.isLandscape(getContext()) ? currentIndex / 2 : currentIndex - 1;
    // Recorded even when no item is fully visible and the strip is left unscrolled.
    currentVisiblePage = currentIndex;
    RecyclerView.LayoutManager layout = navigationRecyclerView.getLayoutManager();
    // Uses layoutManager from initRecycler, so this needs openIssue to have run first.
    View leftView =
        layout.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());

    if (enableThumbnailsNavigation && leftView != null) {
      int halfSizeLeftView = leftView.getWidth() / 2;
      WindowManager windowManager = (WindowManager) getContext().getSystemService(
          Context.WINDOW_SERVICE);
      int halfSizeScreen = windowManager.getDefaultDisplay().getWidth() / 2;
      // Offset that centers the target item. On a 1080 px screen with 200 px items, 540 - 100 =
      // 440 px from the leading edge.
      int left = halfSizeScreen - halfSizeLeftView;

      ((LinearLayoutManager) layout).scrollToPositionWithOffset(translatedIndex, left);
      navigationAdapter.setCurrentVisiblePage(currentVisiblePage);
    }
  }

  /**
   * Method to be called on download a pdf page thumbnail.
   *
   * @param thumbnailPageIndex the pdf page index.
   */
  public void thumbnailGeneratedResponseEvent(int thumbnailPageIndex) {
    if (enableThumbnailsNavigation) {
      // The page index is converted for the current orientation so the right thumbnail cell is
      // redrawn.
      navigationAdapter.notifyItemChanged(
          PagesBaseOverviewAdapter.convertRelativeIndexToAdapterIndex(thumbnailPageIndex,
              getResources().getConfiguration().orientation));
    }
  }

  private void setCurrentPage(int relativeIndex, int absoluteIndex) {
    // The renderer gets the absolute page, and the strip highlight gets the relative index.
    pdfReaderControl.setCurrentPage(absoluteIndex);
    currentVisiblePage = relativeIndex;

    if (enableThumbnailsNavigation) {
      navigationAdapter.setCurrentVisiblePage(currentVisiblePage);
    }
  }

  public void toggleTextModeButton(boolean disallowHtmlMode) {
    bottomBar.setViewModeVisibility(!disallowHtmlMode);
  }

  /**
   * Callbacks to the host: one nav-bar scroll notice per registration, and the page number behind
   * each thumbnail tap.
   */
  public interface PdfReaderViewListeners {
    void onNavBarScrolled();

    void onPageSelected(int pageNumber);

    void onThumbnailPressed(int position);
  }

  private class BottomSheetGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public void onLongPress(MotionEvent e) {
      // No call
    }

    @Override
    public boolean onDown(MotionEvent e) {
      // Returning true from onDown is what lets the detector go on to report taps and flings.
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // A tap on this view is treated like a tap on a page and forwarded to the host.
      onPageClicked();
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // No call
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
      // No call
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean result = false;

      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(metrics);
      int height = metrics.heightPixels;

      // Detached slide up from hidden state when position is on the bottomBar
      if (e1.getY() > e2.getY()
          && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN
          && e1.getY() > height - bottomBar.getHeight()) {
        // Collapsing fires the sheet callback, which rebuilds the strip; the container is kept
        // invisible until the next page change shows it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        pdfNavigationBottomSheetContainer.setVisibility(View.INVISIBLE);
        result = true;
      }

      return result;
    }
  }
}
