package com.solsarix.parcel.tracker.util

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Draws the given drawable between the rows of a vertical list.
 */
class DividerDecoration(context: Context, @DrawableRes drawableRes: Int) :
        DividerItemDecoration(context, LinearLayoutManager.VERTICAL) {

    init {
        ContextCompat.getDrawable(context, drawableRes)?.let { setDrawable(it) }
    }
}
