/*
 * Shows one thumbnail per dataset item and reports a tap with that item's adapter position. The
 * thumbnail height is fixed at construction from the bottom sheet's state and held in a final
 * field, so a later state change needs a new adapter. The current page's folio is drawn in the
 * accent colour and the others in grey.
 */
package com.calnovo.sdk.presentation.reader.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.calnovo.sdk.R;
import com.calnovo.sdk.domain.model.ThumbnailItem;
import com.calnovo.sdk.presentation.reader.view.adapter.viewholder.PagesPortraitViewHolder;
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

/**
 * One page a thumbnail, larger while the bottom sheet is expanded.
 */
public class PagesPortraitOverviewAdapter extends PagesBaseOverviewAdapter<PagesPortraitViewHolder> {

  public interface OnClickThumbnailItemListener {
    void onClickThumbnailItem(int position);
  }

  private final OnClickThumbnailItemListener onClickThumbnailItemListener;
  private final int imageSize;

  public PagesPortraitOverviewAdapter(Context context, List<ThumbnailItem> dataset, int layoutRes,
                                      ReaderTheme currentTheme, boolean showPages,
                                      OnClickThumbnailItemListener onClickThumbnailItemListener, int sheetState) {
    super(context, dataset, layoutRes, currentTheme, showPages);
    this.onClickThumbnailItemListener = onClickThumbnailItemListener;
    // Only STATE_EXPANDED picks the larger dimension; any other state gets the normal height.
    this.imageSize = context.getResources().getDimensionPixelSize(sheetState == BottomSheetBehavior.STATE_EXPANDED
        ? R.dimen.zsdk_thumbnail_height_expanded : R.dimen.zsdk_thumbnail_height);
  }

  @Override
  public int getItemCount() {
    return dataset.size();
  }

  @Override
  public PagesPortraitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new PagesPortraitViewHolder(constructView(parent));
  }

  @Override
  public void onBindViewHolder(PagesPortraitViewHolder holder, int position) {
    holder.bind(context, dataset.get(position), imageSize);
    // Positions are 0-based and pages 1-based: position 4 is highlighted when the current page is
    // 5.
    holder.getTvFolioNumber().setTextColor(ContextCompat.getColor(context,
        isCurrentPage(position + 1) ? R.color.zsdk_colorAccent : R.color.zsdk_reader_gray));
    // The position is captured at bind time and refreshed on each rebind, such as after
    // notifyDataSetChanged.
    holder.itemView.setOnClickListener(v -> onClickThumbnailItemListener.onClickThumbnailItem(position));
    // super runs last, so the base's folio visibility applies after this binding.
    super.onBindViewHolder(holder, position);
  }
}
