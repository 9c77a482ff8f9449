package hms.gui.forecast;

import javax.swing.JComboBox;

import hms.gui.table.editor.ComponentCellEditor;

/**
 * The flow gages changed (oldName empty: added; newName empty: removed): the gage choices of the
 * reach table are rebuilt and every row is refreshed from its reach.
 */
class UpdateTask implements Runnable
{
	final InitialReachOutflowPanel owner;
	final String newName;
	final String oldName;

	UpdateTask(InitialReachOutflowPanel owner, String newName, String oldName)
	{
		this.owner = owner;
		this.newName = newName;
		this.oldName = oldName;
	}

	@Override
	public void run()
	{
		if (owner.table == null) return;
		ComponentCellEditor editor = (ComponentCellEditor) owner.table.getColumnModel().getColumn(1).getCellEditor();
		((JComboBox<String>) editor.getEditorComponent()).setModel(owner.createGageModel());
		for (int row = 0; row < owner.table.getRowCount(); row++)
			owner.updateRow(row);
	}
}
