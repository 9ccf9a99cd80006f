package com.calnovo.baseapplication.common.presentation.common.view.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that knows the context its rows are built in.
 */
abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract fun getContext(): Context
}
