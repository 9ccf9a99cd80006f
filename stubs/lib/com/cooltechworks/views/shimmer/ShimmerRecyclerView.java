/*
 * Stand-in for ShimmerRecyclerView (com.github.sharish:ShimmerRecyclerView, on JitPack, not served
 * here): a plain RecyclerView; the shimmer placeholder is not drawn, so showing and hiding it
 * leave the list as it is.
 */
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmerAdapter() {
    }

    public void hideShimmerAdapter() {
    }
}
