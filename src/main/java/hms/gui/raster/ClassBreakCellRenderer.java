package hms.gui.raster;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ClassBreakCellRenderer extends DefaultTableCellRenderer {

	final ClassBreakPanel owner;

	ClassBreakCellRenderer(ClassBreakPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected, boolean hasFocus, int row, int col) {
		// Show the cell value
		setValue(value);

		// Custom part: change color of cell depending on editable status
		setForeground(owner.editableColumns[col] ? table.getForeground() : Color.GRAY.darker());

		return this;
	}
}
