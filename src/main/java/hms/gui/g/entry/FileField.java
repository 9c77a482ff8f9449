package hms.gui.g.entry;

import hms.gui.dsspath.ValueField;

/**
 * Text field holding the path of a grid's data file: the path forms of the value field's text
 * methods. The initial path is the baseline that isPathModified compares against.
 */
class FileField extends ValueField {

  FileField(int columns) {
    super(columns);
  }

  /** Shows the path as the unmodified text. */
  void setInitialPath(String path) {
    setInitialText(path);
  }

  /** The path as typed. */
  String getEnteredPath() {
    return getEnteredText();
  }

  /** True when the typed path differs from the initial one. */
  boolean isPathModified() {
    return isModified();
  }
}
