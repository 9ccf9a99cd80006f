/*
 * Base for adapters of page thumbnails in the reader. It holds the context, dataset, theme and
 * current page. Subclasses inflate items with constructView and call super.onBindViewHolder to
 * show or hide the folio number. A change of theme or current page redraws every item through
 * notifyDataSetChanged.
 */
package com.calnovo.sdk.presentation.reader.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovo.sdk.domain.model.ThumbnailItem;
import com.calnovo.sdk.presentation.reader.view.adapter.viewholder.PagesBaseViewHolder;
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme;

import java.util.List;

/**
 * The reader's strip of page thumbnails, each item inflated from layoutRes; the current page's
 * folio is highlighted.
 */
public abstract class PagesBaseOverviewAdapter<VH extends PagesBaseViewHolder> extends RecyclerView.Adapter<VH> {

  protected final Context context;
  protected final List<ThumbnailItem> dataset;
  protected ReaderTheme currentTheme;
  private final int layoutRes;
  private final boolean showPages;
  /**
   * Starts at 0, so no 1-based page counts as current until it is set.
   */
  private int currentVisiblePage;

  public PagesBaseOverviewAdapter(Context context, List<ThumbnailItem> dataset, int layoutRes,
                                  ReaderTheme currentTheme, boolean showPages) {
    this.context = context;
    this.dataset = dataset;
    this.layoutRes = layoutRes;
    this.currentTheme = currentTheme;
    this.showPages = showPages;
  }

  /**
   * The adapter position of a pdf page: its spread in landscape (the cover alone), else the page.
   */
  public static int convertRelativeIndexToAdapterIndex(int index, int orientation) {
    // In landscape the index is halved: 5 gives 2, and 2 or 3 give 1. Otherwise it is the 1-based
    // page less one, so page 1 gives 0. A negative result, such as from index 0 in portrait,
    // becomes 0.
    return Math.max(0, orientation == Configuration.ORIENTATION_LANDSCAPE ? index / 2 : index - 1);
  }

  protected View constructView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
  }

  /**
   * Compared as given; PagesPortraitOverviewAdapter passes position + 1, the 1-based page.
   */
  protected boolean isCurrentPage(int index) {
    return index == currentVisiblePage;
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    // Folio numbers are hidden when showPages is false.
    holder.getTvFolioNumber().setVisibility(showPages ? View.VISIBLE : View.GONE);
  }

  public void updateCurrentTheme(ReaderTheme theme) {
    currentTheme = theme;
    notifyDataSetChanged();
  }

  public void setCurrentVisiblePage(int currentVisiblePage) {
    this.currentVisiblePage = currentVisiblePage;
    notifyDataSetChanged();
  }
}
