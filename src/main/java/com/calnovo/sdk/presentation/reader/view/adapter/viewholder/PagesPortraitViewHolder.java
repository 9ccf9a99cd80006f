/*
 * Binds a single page thumbnail for the portrait overview. It reuses the iv_thumbnail_left id for
 * its only image. It hands the requested size, together with the image and its container, to the
 * base setImageSize before setting the folio label.
 */
package com.calnovo.sdk.presentation.reader.view.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnovo.sdk.R;
import com.calnovo.sdk.domain.model.ThumbnailItem;

public class PagesPortraitViewHolder extends PagesBaseViewHolder {

  public ImageView ivThumbnail;
  public CardView thumbNailContainer;
  public ConstraintLayout pagesPortraitContainer;
  public ConstraintLayout pageThumbnailContainer;

  public PagesPortraitViewHolder(View itemView) {
    super(itemView);
    setTvFolioNumber(itemView.findViewById(R.id.tv_folio_number));
    ivThumbnail = itemView.findViewById(R.id.iv_thumbnail_left);
    thumbNailContainer = itemView.findViewById(R.id.thumbnail_overview_cont);
    pagesPortraitContainer = itemView.findViewById(R.id.pages_portrait_container);
    pageThumbnailContainer =
        itemView.findViewById(R.id.page_thumbnail_container);
  }

  public void bind(Context context, ThumbnailItem thumbnailItem, int imageSize) {
    bindContentPage(context, ivThumbnail, thumbnailItem);
    setImageSize(context, imageSize, pageThumbnailContainer, ivThumbnail);
    getTvFolioNumber().setText(thumbnailItem.getFolioNumber());
  }
}
