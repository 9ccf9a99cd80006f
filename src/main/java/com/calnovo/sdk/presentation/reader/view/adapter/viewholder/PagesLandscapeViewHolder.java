/*
 * Binds one landscape row of two thumbnail slots plus a folio label. A row can show a single page
 * in one slot with the other cleared, or two pages with a combined folio label.
 */
package com.calnovo.sdk.presentation.reader.view.adapter.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnovo.sdk.R;
import com.calnovo.sdk.domain.model.ThumbnailItem;

public class PagesLandscapeViewHolder extends PagesBaseViewHolder {

  public ImageView ivThumbnailLeft;
  public ImageView ivThumbnailRight;
  public LinearLayout llThumbNailsCont;

  public PagesLandscapeViewHolder(View itemView) {
    super(itemView);

    setTvFolioNumber(itemView.findViewById(R.id.tv_folio_number));
    ivThumbnailLeft = itemView.findViewById(R.id.iv_thumbnail_left);
    ivThumbnailRight = itemView.findViewById(R.id.iv_thumbnail_right);
    llThumbNailsCont = itemView.findViewById(R.id.ll_landsc_thumbnails_cont);
  }

  /**
   * Removes any image left from an earlier bind and paints the slot black, so a recycled holder
   * never shows a stale page in the empty half.
   */
  private void bindBlankPage(ImageView imageView) {
    // clean up old values
    imageView.setImageDrawable(null);
    imageView.setBackgroundColor(Color.BLACK);
  }

  public void bindLeftPage(ThumbnailItem pageItem) {
    Context context = itemView.getContext();

    // The unused right slot is blanked first, because this holder may have shown a two-page spread
    // before.
    bindBlankPage(ivThumbnailRight);
    bindContentPage(context, ivThumbnailLeft, pageItem);
    getTvFolioNumber().setText(pageItem.getFolioNumber());
  }

  public void bindRightPage(ThumbnailItem pageItem) {
    Context context = itemView.getContext();

    bindBlankPage(ivThumbnailLeft);
    bindContentPage(context, ivThumbnailRight, pageItem);
    getTvFolioNumber().setText(pageItem.getFolioNumber());
  }

  /**
   * Fills both slots and formats the label from the zsdk_overview_folios_two_pages string with the
   * left folio first, then the right.
   */
  public void bindTwoPages(ThumbnailItem leftPageItem, ThumbnailItem rightPageItem) {
    Context context = itemView.getContext();

    bindContentPage(context, ivThumbnailLeft, leftPageItem);
    bindContentPage(context, ivThumbnailRight, rightPageItem);
    getTvFolioNumber()
        .setText(
            context
                .getString(R.string.zsdk_overview_folios_two_pages,
                    leftPageItem.getFolioNumber(), rightPageItem.getFolioNumber()));
  }
}
