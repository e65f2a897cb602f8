// Replacement for uCrop's crop screen: takes the largest centred part of the picked image with
// the asked aspect ratio, scales it down within the max size, writes it as JPEG to the
// destination and returns the destination as the result.
package com.yalantis.ucrop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import kotlin.math.min
import kotlin.math.roundToInt

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        val destination: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        val image = source?.let { contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
        if (image == null || destination == null) {
            // uCrop reports UCrop.RESULT_ERROR with an error extra here; this stub gives
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        val ratio = if (ratioX > 0f && ratioY > 0f) ratioX / ratioY else image.width.toFloat() / image.height
        val cropWidth = min(image.width.toFloat(), image.height * ratio).roundToInt()
        val cropHeight = min(image.height.toFloat(), image.width / ratio).roundToInt()
        var result = Bitmap.createBitmap(image, (image.width - cropWidth) / 2, (image.height - cropHeight) / 2, cropWidth, cropHeight)
        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0)
        if (maxWidth > 0 && maxHeight > 0 && (cropWidth > maxWidth || cropHeight > maxHeight)) {
            val scale = min(maxWidth.toFloat() / cropWidth, maxHeight.toFloat() / cropHeight)
            result = Bitmap.createScaledBitmap(result, (cropWidth * scale).roundToInt(), (cropHeight * scale).roundToInt(), true)
        }
        contentResolver.openOutputStream(destination)!!.use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Only the output URI is returned; uCrop also adds the crop's aspect ratio, size and
        // offsets.
        setResult(RESULT_OK, intent.putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
        finish()
    }
}
