/*
 * DssPathField whose modified state comes from the entry's isChanged rather than from typed text;
 * text and int argument go to the superclass.
 */
package hms.gui.datasource;

import hms.gui.table.DssPathField;

class PathTextField extends DssPathField {

  final DataSourceEntry dataSource;
  final FileChooserCellEditor owner;

  PathTextField(FileChooserCellEditor editor, String text, int i, DataSourceEntry entry) {
    super(text, i);
    this.owner = editor;
    this.dataSource = entry;
  }

  @Override
  public boolean isModified() {
    return dataSource.isChanged();
  }
}
