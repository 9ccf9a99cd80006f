/*
 * Lays out a list of page thumbnails as landscape spreads for the overview list. Item 0 sits alone
 * on row 0, later items are paired two per row, and when the list size is even the last item gets
 * a row of its own. onBindViewHolder picks the cover, pair or back-cover binder from the row
 * number. It then styles the folio label against the current page and wires a click that reports
 * the row and an index. showRightToLeft swaps which half of each spread a page goes to.
 */
package com.calnovo.sdk.presentation.reader.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.calnovo.sdk.R;
import com.calnovo.sdk.domain.model.ThumbnailItem;
import com.calnovo.sdk.presentation.reader.view.adapter.viewholder.PagesLandscapeViewHolder;
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme;

import java.util.List;

public class PagesLandscapeOverviewAdapter
    extends PagesBaseOverviewAdapter<PagesLandscapeViewHolder> {

  public interface OnClickThumbnailItemListener {
    void onClickThumbnailItem(int rowPosition, int thumbIndex);
  }

  /**
   * Receives every row tap; it must be non-null by the time a row is clicked.
   */
  private OnClickThumbnailItemListener onClickThumbnailItemListener;
  private boolean showRightToLeft;

  public PagesLandscapeOverviewAdapter(Context context, List<ThumbnailItem> dataset, int layoutRes,
                                       OnClickThumbnailItemListener onClickThumbnailItemListener,
                                       boolean showRightToLeft, ReaderTheme currentTheme, boolean showPages) {
    super(context, dataset, layoutRes, currentTheme, showPages);
    this.onClickThumbnailItemListener = onClickThumbnailItemListener;
    this.showRightToLeft = showRightToLeft;
  }

  /**
   * Marks the thumbnail container selected and colours the folio text with the accent when
   * selected, otherwise with a grey or sepia colour for the theme; an unmatched theme keeps the
   * previous colour.
   */
  private void changePageNumberStyleLandscape(boolean selectedParent,
      PagesLandscapeViewHolder holder) {
    holder.llThumbNailsCont.setSelected(selectedParent);

    switch (currentTheme) {
      case LIGHT:
        holder.getTvFolioNumber().setTextColor(
            ContextCompat.getColor(context,
                selectedParent ? R.color.zsdk_colorAccent : R.color.zsdk_reader_gray));
        break;
      case SEPIA:
        holder.getTvFolioNumber().setTextColor(
            ContextCompat.getColor(context,
                selectedParent ? R.color.zsdk_colorAccent : R.color.zsdk_reader_toolbar_text_sepia));
        break;
      case GREY:
        holder.getTvFolioNumber().setTextColor(
            ContextCompat.getColor(context,
                selectedParent ? R.color.zsdk_colorAccent : R.color.zsdk_overview_grey_mode_page_text));
        break;
      case DARK:
        holder.getTvFolioNumber().setTextColor(ContextCompat.getColor(context,
            selectedParent ? R.color.zsdk_colorAccent : R.color.zsdk_reader_gray));
        break;
      default:
        break;
    }
  }

  private void dispatchThumbnailClick(final int row, int idx, View v) {
    onClickThumbnailItemListener.onClickThumbnailItem(row, idx);
  }

  @Override
  public int getItemCount() {
    // Counting the lone cover as a full slot turns the row count into ceil((n + 1) / 2), so 4
    // items give 3 rows and 5 items give 3 rows.
    int datasetSize = (dataset.size() + 1); // the cover takes a whole row on its own
    int adapterSize = datasetSize / 2;      // two pages per row
    return datasetSize % 2 == 0 ? adapterSize : adapterSize + 1; // let's see if there is a page left
  }

  @Override
  public PagesLandscapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new PagesLandscapeViewHolder(constructView(parent));
  }

  @Override
  public void onBindViewHolder(PagesLandscapeViewHolder holder, final int position) {
    // Row r holds items 2r - 1 and 2r, so doubling the row gives the right-hand item of a full
    // pair.
    int adjustedPosition = position * 2; // each element in the position is linked with 2 elements (in the dataset)

    if (position == 0) { // cover
      bindCover(holder);
    } else if (adjustedPosition < dataset.size()) { // normal rendering
      // Passing adjustedPosition + 1 makes bindContentPages read items 2r - 1 and 2r; row 2 reads
      // items 3 and 4.
      bindContentPages(holder, adjustedPosition + 1);
    } else { // back cover
      // Reached only when 2r is past the end, which happens for the last row of an even-sized
      // list, e.g. size 4, row 2.
      bindBackCover(holder);
    }

    int folioIdx;
    // Row numbers are never negative, so folioIdx ends up equal to position * 2, e.g. 0 for the
    // cover and 4 for row 2.
    if (adjustedPosition < 0) folioIdx = 0;
    else folioIdx = adjustedPosition;

    boolean isCurrentPageSelected = isCurrentPage(folioIdx);

    changePageNumberStyleLandscape(isCurrentPageSelected, holder);

    // The lambda captures the row and folioIdx from this bind, so a recycled holder reports the
    // values of its latest row.
    holder.itemView.setOnClickListener(v -> dispatchThumbnailClick(position, folioIdx, v));

    // The base binding runs after this class has filled the thumbnails and the label.
    super.onBindViewHolder(holder, position);
  }

  private void bindBackCover(PagesLandscapeViewHolder holder) {
    // The back cover is always the last dataset item.
    int thumbIndex = dataset.size() - 1;
    ThumbnailItem thumbnailRight = dataset.get(thumbIndex);

    // The back cover takes the half opposite to the one bindCover uses for the front cover.
    if (showRightToLeft) {
      holder.bindRightPage(thumbnailRight);
    } else {
      holder.bindLeftPage(thumbnailRight);
    }
  }

  private void bindContentPages(PagesLandscapeViewHolder holder, int adjustedPosition) {
    // The argument is already one past the right item, so subtracting 2 and 1 yields the left and
    // right dataset indexes.
    ThumbnailItem thumbnailLeft = dataset.get(adjustedPosition - 2);
    ThumbnailItem thumbnailRight = dataset.get(adjustedPosition - 1);

    if (showRightToLeft) {
      holder.bindTwoPages(thumbnailRight, thumbnailLeft);
    } else {
      holder.bindTwoPages(thumbnailLeft, thumbnailRight);
    }
  }

  private void bindCover(PagesLandscapeViewHolder holder) {
    ThumbnailItem thumbnailRight = dataset.get(0);

    // In left-to-right mode the front cover goes on the right half, like the first page of an open
    // book.
    if (showRightToLeft) {
      holder.bindLeftPage(thumbnailRight);
    } else {
      holder.bindRightPage(thumbnailRight);
    }
  }
}
