/*
 * Renders the path column, colouring its text by the state of that row's editor and showing the
 * editor's tooltip.
 */
package hms.gui.datasource;

import hms.gui.table.editor.AlignedCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

class StatusCellRenderer extends AlignedCellRenderer {
  final DataSourceTable owner;

  StatusCellRenderer(DataSourceTable table) {
    this.owner = table;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
        row, column);

    // View indices are converted so a sorted or reordered table still reads the matching model row
    // and column.
    int modelRow = table.convertRowIndexToModel(row);
    int modelColumn = table.convertColumnIndexToModel(column);

    // The cast holds only for the path column, whose values are FileChooserCellEditor objects.
    FileChooserCellEditor cellEditor = (FileChooserCellEditor) owner.getFilterModel()
        .getValueAt(modelRow, modelColumn);

    // First match wins: red for the project file, orange when isFieldValid reports true, blue when
    // the entry differs from its source, else the default colour; a changed path pointing at the
    // project file shows red.
    if (cellEditor.isProjectFile()) { // path points to the project file
      component.setForeground(Color.RED);
    } else if (cellEditor.isFieldValid()) {
      component.setForeground(Color.ORANGE);
    } else if (cellEditor.isValueValid()) { // if value has been modified, turn link blue
      component.setForeground(Color.BLUE);
    } else {
      component.setForeground(UIManager.getColor("Table.foreground"));
    }
    if (component instanceof JComponent) {
      ((JComponent) component).setToolTipText(cellEditor.getTooltip());
    }

    return component;
  }

}
