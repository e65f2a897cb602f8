// Replacement for the Color-O-Matic library's colour mode: the dialog picks RGB colours.
package es.dmoral.coloromatic.colormode

enum class ColorMode { RGB }
