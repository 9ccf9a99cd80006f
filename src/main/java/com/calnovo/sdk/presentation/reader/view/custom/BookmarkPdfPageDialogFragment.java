/*
 * Dialog showing two PDF page thumbnails that the user taps to toggle bookmarks. newInstance
 * stores the items in the arguments, and setThemePalette adds title and background colour
 * resources to those same arguments. Both must happen before the view is created, because
 * onCreateView reads all three. Each tap flips the item's flag, updates the container's selected
 * state and reports the page to the listener. The dialog dismisses itself on pause.
 */
package com.calnovo.sdk.presentation.reader.view.custom;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import image.loading.ImageLoadingKt;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calnovo.sdk.R;
import com.calnovo.sdk.presentation.reader.model.PdfToBookmarkViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarkPdfPageDialogFragment extends ImmersiveDialogFragment {

  public static final String TAG = BookmarkPdfPageDialogFragment.class.getSimpleName();
  public static final String ARG_PDF_TO_BOOKMARK = "arg_pdf_to_bookm";

  private OnClickPdfToBookmarkItemListener onClickPdfToBookmarkItemListener;

  public BookmarkPdfPageDialogFragment() {
    // Required empty public constructor
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Title removal is requested on the fresh dialog, before any content is set on its window.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  private void toggleBookmark(PdfToBookmarkViewItem pdfPageItem, FrameLayout container, View v) {
    // The item flipped here is the instance captured by the click listener, so repeated taps
    // toggle it back and forth.
    pdfPageItem.setBookmark(!pdfPageItem.isBookmark());
    updateThumbnailState(container, pdfPageItem);

    // The listener must be set through setOnClickPdfToBookmarkItemListener before the user taps.
    onClickPdfToBookmarkItemListener.onPdfBookmarkFromDialogClicked(pdfPageItem.getPage());
  }

  private int getCornerRadius() {

    Resources r = getResources();
    float px = r.getDimension(R.dimen.zsdk_bookmark_pdf_page_corner_radius);
    // The dimension is converted to pixels and truncated, so 8.7 becomes 8.
    return (int) px;
  }

  private void loadThumbnail(FrameLayout container, ImageView pageThumb,
                             PdfToBookmarkViewItem pdfPageItem) {
    // Selection is set before loading, so the bookmark state shows even while the image is still
    // loading.
    updateThumbnailState(container, pdfPageItem);

    // A local thumbnail file is preferred when it exists; otherwise the image is fetched from the
    // item's URL.
    if (pdfPageItem.getLocalThumbnail().exists()) {
      ImageLoadingKt.loadLocalSource(pageThumb,
          new File(pdfPageItem.getLocalThumbnail().getPath()),
          new RoundedCorners(getCornerRadius()));
    } else {
      ImageLoadingKt.loadRemoteSource(pageThumb,
          pdfPageItem.getThumbnailUrl(),
          new RoundedCorners(getCornerRadius()));
    }
  }

  public static BookmarkPdfPageDialogFragment newInstance(List<PdfToBookmarkViewItem> items) {
    BookmarkPdfPageDialogFragment fragment = new BookmarkPdfPageDialogFragment();
    Bundle args = new Bundle();
    // The list is copied into an ArrayList because the Bundle stores parcelable lists in that
    // type.
    ArrayList<PdfToBookmarkViewItem> pdfToBookmarks =
        new ArrayList<PdfToBookmarkViewItem>(items);

    args.putParcelableArrayList(ARG_PDF_TO_BOOKMARK, pdfToBookmarks);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View baseView = inflater.inflate(R.layout.zsdk_bookmarks_pdf_page_dialog, container, false);

    // Colour resource ids come from setThemePalette; a key that was never set reads as 0.
    baseView.setBackgroundColor(
        ContextCompat.getColor(baseView.getContext(),
            getArguments().getInt("ARGUMENT_DIALOG_BACKGROUND_COLOR_RESOURCE")));

    ((TextView) baseView.findViewById(R.id.tv_title))
        .setTextColor(
            ContextCompat.getColor(baseView.getContext(),
                getArguments().getInt("ARGUMENT_DIALOG_TITLE_COLOR_RESOURCE")));

    ((TextView) baseView.findViewById(R.id.tv_sub_title))
        .setTextColor(
            ContextCompat.getColor(baseView.getContext(),
                getArguments().getInt("ARGUMENT_DIALOG_TITLE_COLOR_RESOURCE")));

    FrameLayout ivThumbLeftContainer = baseView.findViewById(R.id.iv_thumbnail_left_container);
    FrameLayout ivThumbRightContainer = baseView.findViewById(R.id.iv_thumbnail_right_container);

    ImageView ivThumbLeft = baseView.findViewById(R.id.iv_thumbnail_left);
    ImageView ivThumbRight = baseView.findViewById(R.id.iv_thumbnail_right);

    List<PdfToBookmarkViewItem> pdfsToBookmark =
        getArguments().getParcelableArrayList(ARG_PDF_TO_BOOKMARK);

    // Only the first two items are bound, as left and right pages; with fewer than two, the
    // thumbnails stay empty and cannot be clicked.
    if (pdfsToBookmark != null && pdfsToBookmark.size() > 1) {
      PdfToBookmarkViewItem pdfPageItemLeft = pdfsToBookmark.get(0);
      PdfToBookmarkViewItem pdfPageItemRight = pdfsToBookmark.get(1);

      setThumbnailClickListener(ivThumbLeftContainer, ivThumbLeft, pdfPageItemLeft);
      setThumbnailClickListener(ivThumbRightContainer, ivThumbRight, pdfPageItemRight);

      loadThumbnail(ivThumbLeftContainer, ivThumbLeft, pdfPageItemLeft);
      loadThumbnail(ivThumbRightContainer, ivThumbRight, pdfPageItemRight);
    }

    return baseView;
  }

  private void setThumbnailClickListener(FrameLayout container, ImageView pageThumb,
                                         final PdfToBookmarkViewItem pdfPageItem) {
    pageThumb.setOnClickListener(v -> toggleBookmark(pdfPageItem, container,
        v));
  }

  @Override
  public void onPause() {
    super.onPause();
    // The dialog does not survive a pause, so it is never left open across backgrounding or a
    // configuration change.
    dismiss();
  }

  /**
   * The window width comes from a dimension and the height wraps the content; they are applied
   * before super.onResume.
   */
  @Override
  public void onResume() {
    Dialog dialog = getDialog();
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

    params.width = (int) getResources().getDimension(R.dimen.zsdk_pdf_bookmarks_pages_dialog_width);
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;

    dialog.getWindow().setAttributes(params);
    super.onResume();
  }

  public void setOnClickPdfToBookmarkItemListener(
      OnClickPdfToBookmarkItemListener onClickPdfToBookmarkItemListener) {
    this.onClickPdfToBookmarkItemListener = onClickPdfToBookmarkItemListener;
  }

  public void setThemePalette(
      int titleColorResourceId,
      int backgroundColorResourceId) {
    // Writes into the arguments set by newInstance, so it must be called after newInstance and
    // before the view is created.
    Bundle args = getArguments();

    args.putInt("ARGUMENT_DIALOG_TITLE_COLOR_RESOURCE", titleColorResourceId);
    args.putInt("ARGUMENT_DIALOG_BACKGROUND_COLOR_RESOURCE", backgroundColorResourceId);

    setArguments(args);
  }

  /**
   * The container's selected state mirrors the item's bookmark flag.
   */
  private void updateThumbnailState(FrameLayout container, PdfToBookmarkViewItem pdfPageItem) {
    container.setSelected(pdfPageItem.isBookmark());
  }
}
