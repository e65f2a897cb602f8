/*
 * A dialog confirmation callback that ignores the dialog and runs the activity's
 * sendUpdateToWatchAction.
 */
package com.elronix.cryptowatchface.ui.view

import com.afollestad.materialdialogs.MaterialDialog

internal class SendUpdateConfirmAction(private val activity: MainActivity): (MaterialDialog)->Unit {

    override fun invoke(dialog: MaterialDialog) {
        activity.sendUpdateToWatchAction()
    }
}
