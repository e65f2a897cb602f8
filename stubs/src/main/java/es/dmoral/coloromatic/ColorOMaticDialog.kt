// Replacement for the Color-O-Matic colour picker library (es.dmoral.coloromatic), which no
// registry here serves: a dialog with one slider per RGB channel, a preview of the colour and its
// hex code; OK hands the colour to the listener.
package es.dmoral.coloromatic

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import es.dmoral.coloromatic.colormode.ColorMode

fun interface OnColorSelectedListener {
    fun onColorSelected(color: Int)
}

enum class IndicatorMode { HEX }

class ColorOMaticDialog : DialogFragment() {

    private var color = Color.GRAY
    private var showIndicator = false
    private var listener: OnColorSelectedListener? = null
    private val sliders = ArrayList<SeekBar>()

    class Builder {
        private val dialog = ColorOMaticDialog()

        fun initialColor(color: Int): Builder = apply { dialog.color = color }
        // Ignored here: the sliders are always red, green and blue, while Color-O-Matic builds
        // them from the given mode.
        fun colorMode(colorMode: ColorMode): Builder = this
        // Ignored too: the code always shows as hex, while Color-O-Matic can also show decimal
        // values.
        fun indicatorMode(indicatorMode: IndicatorMode): Builder = this
        fun onColorSelected(listener: OnColorSelectedListener): Builder = apply { dialog.listener = listener }
        fun showColorIndicator(show: Boolean): Builder = apply { dialog.showIndicator = show }
        fun create(): ColorOMaticDialog = dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val preview = TextView(context).apply { minHeight = 96 }
        fun update() {
            color = Color.rgb(sliders[0].progress, sliders[1].progress, sliders[2].progress)
            preview.setBackgroundColor(color)
            preview.text = if (showIndicator) String.format("#%06X", color and 0xFFFFFF) else ""
            preview.setTextColor(if (Color.red(color) + Color.green(color) + Color.blue(color) > 382) Color.BLACK else Color.WHITE)
        }
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(preview) }
        sliders.clear()
        listOf(Color.red(color), Color.green(color), Color.blue(color)).forEach { value ->
            sliders.add(SeekBar(context).apply {
                max = 255
                progress = value
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = update()
                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
            })
            layout.addView(sliders.last())
        }
        update()
        return AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onColorSelected(color) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
