// Replacement for the searchdialog library (ir.mirrajabi.searchdialog), which no registry here
// serves: an item the search dialog lists and filters by its title.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
