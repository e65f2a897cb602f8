/*
 * Configures a Compressor request with the library's default constraints, then sets the given file
 * as the output destination.
 */
package com.elronix.cryptowatchface.ui.view

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination

import java.io.File

internal class CompressImageAction(private val imageFile: File): (Compression)->Unit {

    override fun invoke(compression: Compression) {
        compression.apply {
            default()
            destination(imageFile)
        }
    }
}
