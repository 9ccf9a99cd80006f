/*
 * A base view holder for page thumbnails. It keeps a folio-number label that is set through its
 * setter, not found in the constructor. bindContentPage loads a thumbnail into any image view it
 * is given through Glide. setImageSize resizes that view to a page shape and has the container lay
 * out again.
 */
package com.calnovo.sdk.presentation.reader.view.adapter.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calnovo.sdk.domain.model.ThumbnailItem;

public class PagesBaseViewHolder extends RecyclerView.ViewHolder {

  private TextView tvFolioNumber;

  public PagesBaseViewHolder(View itemView) {
    super(itemView);
  }

  public TextView getTvFolioNumber() {
    return tvFolioNumber;
  }

  public void setTvFolioNumber(TextView tvFolioNumber) {
    this.tvFolioNumber = tvFolioNumber;
  }

  /**
   * Shows the page's thumbnail from the device when it is there, else from its URL.
   */
  public void bindContentPage(Context context, ImageView imageView, ThumbnailItem thumbnailItem) {
    imageView.setBackgroundColor(Color.WHITE);
    // The local file wins only when it is non-null and exists on disk; otherwise Glide gets the
    // URL.
    Object source = thumbnailItem.getLocalThumbnail() != null && thumbnailItem.getLocalThumbnail().exists()
        ? thumbnailItem.getLocalThumbnail() : thumbnailItem.getThumbnailUrl();
    Glide.with(context).load(source).into(imageView);
  }

  /**
   * The thumbnail is imageSize pixels high, in the proportions of a page (3:4).
   */
  public void setImageSize(Context context, int imageSize, ConstraintLayout container, ImageView imageView) {
    ViewGroup.LayoutParams params = imageView.getLayoutParams();
    params.height = imageSize;
    // Width is truncated: imageSize 401 gives 1203 / 4 = 300 pixels wide, as 400 does.
    params.width = imageSize * 3 / 4;
    imageView.setLayoutParams(params);
    // Asks the container to measure again so the new size takes effect.
    container.requestLayout();
  }
}
