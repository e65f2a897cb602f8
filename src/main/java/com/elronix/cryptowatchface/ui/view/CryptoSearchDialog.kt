/*
 * A search dialog on BaseSearchDialogCompat that shows a title, a search box with a hint, and a
 * list of items that match the search. The constructor stores the title, hint and listener, and
 * getView later copies them into the layout, so the setters change nothing already on screen. Each
 * filter result tags the adapter with the typed text and replaces its items. The base class finds
 * the layout, list and search box through the three id getters.
 */
package com.elronix.cryptowatchface.ui.view

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Filter
import android.widget.TextView

import com.elronix.cryptowatchface.R

import ir.mirrajabi.searchdialog.adapters.SearchDialogAdapter
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat
import ir.mirrajabi.searchdialog.core.SearchResultListener
import ir.mirrajabi.searchdialog.core.Searchable

class CryptoSearchDialog<T : Searchable?>(
    context: Context, title: String, searchHint: String,
    filter: Filter?, items: ArrayList<T>, searchResultListener: SearchResultListener<T>,
) : BaseSearchDialogCompat<T>(context, items, filter, null, null) {
    /**
     * These are held here until getView copies them into the views or the adapter.
     */
    private var mTitle: String? = null
    private var mSearchHint: String? = null

    private var mSearchResultListener: SearchResultListener<T>? = null

    init {
        init(title, searchHint, searchResultListener)
    }

    private fun init(title: String, searchHint: String, searchResultListener: SearchResultListener<T>) {
        mTitle = title
        mSearchHint = searchHint
        mSearchResultListener = searchResultListener
    }


    override fun getView(view: View) {
        setContentView(view)
        // The window background is made transparent, so only the layout's own background shows.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(true)

        /**
         *Modify Here Dialog Searching View
         **/
        val dialogTitle = view.findViewById<View>(R.id.txt_title) as TextView
        // searchBoxId comes from getSearchBoxId, which points to R.id.txt_search.
        val searchBox = view.findViewById<View>(searchBoxId) as EditText

        dialogTitle.text = mTitle
        searchBox.hint = mSearchHint

        // Swallows clicks on the background so they do nothing
        view.findViewById<View>(R.id.dummy_background)!!.setOnClickListener { }

        // The adapter lists the base class's items, using a platform row with a single line of
        // text.
        val adapter = SearchDialogAdapter<T>(
            context,
            android.R.layout.simple_list_item_1, items
        )

        /**
         * Implement the SearchBox with adapter
         */
        adapter.setSearchResultListener(mSearchResultListener)
        adapter.setSearchDialog(this)

        // On each filter pass, the search tag is set from the current box text before the filtered
        // items are assigned.
        this.setFilterResultListener { items -> adapter.setSearchTag(searchBox.text.toString()).also { adapter.items = items } }

        setAdapter(adapter)
    }


    /**
     * Returns the dialog for chaining; the new title is shown only when getView next runs.
     */
    fun setTitle(title: String): CryptoSearchDialog<*> {
        mTitle = title
        return this
    }

    fun setSearchHint(searchHint: String): CryptoSearchDialog<*> {
        mSearchHint = searchHint
        return this
    }

    /**
     * The adapter takes the listener only inside getView, so a later change does not reach an
     * adapter that already exists.
     */
    fun setSearchResultListener(searchResultListener: SearchResultListener<T>): CryptoSearchDialog<T> {
        mSearchResultListener = searchResultListener
        return this
    }

    /**
     * Mapped the search box layout
     * This Layout can be modified in the search_dialog_compat.xml layout
     */
    override fun getLayoutResId(): Int {
        return R.layout.search_dialog_compat
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_items
    }

    override fun getSearchBoxId(): Int {
        return R.id.txt_search
    }

}
