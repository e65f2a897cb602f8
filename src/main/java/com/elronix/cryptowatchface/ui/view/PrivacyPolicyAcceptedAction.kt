/*
 * A dialog callback that saves privacy policy acceptance in the session preferences and then
 * continues the activity's add-coin action.
 */
package com.elronix.cryptowatchface.ui.view

import com.afollestad.materialdialogs.MaterialDialog
import com.elronix.cryptowatchface.utils.SessionPrefs

internal class PrivacyPolicyAcceptedAction(val activity: MainActivity): (MaterialDialog)->Unit {

    override fun invoke(dialog: MaterialDialog) {
        SessionPrefs.get(activity.applicationContext).privacyPolicyAccepted = true

        activity.callActionsButtonAddCoin()
    }

}
