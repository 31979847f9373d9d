/*
 * Shrinks the main screen's floating button once the first list item has scrolled out of view. It
 * extends the button again whenever that first item is visible.
 */
package com.solsarix.parcel.tracker.ui.main

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollPositionListener internal constructor(private val manager: LinearLayoutManager, private val activity: MainActivity): RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // An empty list reports NO_POSITION (-1), which is not above 0, so the button extends.
        if (manager.findFirstVisibleItemPosition() > 0) {
            activity.shrinkFab()
        } else {
            activity.extendFab()
        }
    }
}
