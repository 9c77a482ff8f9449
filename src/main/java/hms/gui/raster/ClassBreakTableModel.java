/*
 * Table model whose cells are editable per column by the owning panel's editableColumns flags,
 * whatever the row.
 */
package hms.gui.raster;

import javax.swing.table.DefaultTableModel;

class ClassBreakTableModel extends DefaultTableModel {

	final ClassBreakPanel owner;

	ClassBreakTableModel(ClassBreakPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return owner.editableColumns[col];
	}
}
