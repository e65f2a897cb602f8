// Replacement for the lovelyLoading progress popup library, which no registry here serves: a
// dialog with a spinner, built per activity and shown and hidden statically.
package com.gk.emon.lovelyLoading

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class LoadingPopup private constructor(private val context: Context) {

    private var dialog: Dialog? = null

    fun defaultLovelyLoading(): LoadingPopup = this

    fun build(): LoadingPopup = apply {
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
        }
    }

    companion object {
        private var instance: LoadingPopup? = null

        @JvmStatic
        fun getInstance(context: Context): LoadingPopup = LoadingPopup(context).also { instance = it }

        @JvmStatic
        fun showLoadingPopUp() {
            instance?.dialog?.show()
        }

        @JvmStatic
        fun hideLoadingPopUp() {
            instance?.dialog?.dismiss()
        }
    }
}
