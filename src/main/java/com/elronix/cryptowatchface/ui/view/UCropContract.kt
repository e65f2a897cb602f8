/*
 * An activity result contract that opens a square uCrop screen from a pair of URIs and returns the
 * URI of the cropped image.
 */
package com.elronix.cryptowatchface.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract

import com.yalantis.ucrop.UCrop

class UCropContract : ActivityResultContract<List<Uri>, Uri>() {
    override fun createIntent(context: Context, input: List<Uri>): Intent {
        // The input must hold at least two URIs, with the source at index 0 and the destination at
        // index 1; the output is 1:1 and at most 450 by 450.
        return UCrop.of(
                input[0],
                input[1]
            )
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(450, 450)
                .getIntent(context)
    }

    /**
     * No result intent, or one without an output (a failed crop), gives Uri.EMPTY.
     */
    override fun parseResult(resultCode: Int, result: Intent?): Uri {
        // The result code is not checked, so only the intent's output URI decides what is
        // returned.
        return if (result != null) {
            UCrop.getOutput(result) ?: Uri.EMPTY
        } else {
            Uri.EMPTY
        }
    }
}
