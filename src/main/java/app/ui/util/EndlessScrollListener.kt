/*
 * Requests the next page when a list laid out by a LinearLayoutManager is scrolled near its end.
 * Each scroll first reports the last visible position to the optional callback and then compares
 * the item count with the last count seen. A smaller count resets the page. The loading flag lets
 * onLoadMore fire once per page, until the adapter's count grows.
 */
package app.ui.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val loadMoreCallback: ((Int) -> Unit)?
) : RecyclerView.OnScrollListener() {

    private var previousTotalItemCount = 1
    private var visibleThreshold = 2
    private var currentPage = 1
    private val startingPage: Int = 1
    private var loading = true
    private val baseOffset: Int = 1

    abstract fun onLoadMore(page: Int, totalItemCount: Int, view: RecyclerView)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        // Reports the last visible position on every scroll
        loadMoreCallback?.invoke(layoutManager.findLastVisibleItemPosition())

        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount

        totalItemCount.takeIf { it < previousTotalItemCount }?.let {
            currentPage = startingPage
            previousTotalItemCount = it
            if (it == 0) loading = true
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // Fires when the last visible position is within the threshold of the end. With 20 items,
        // position 19 gives 21 > 20 and requests the next page, while position 18 gives 20 and
        // does not.
        if (!loading &&
            (lastVisibleItemPosition + visibleThreshold) > totalItemCount
        ) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }
}
