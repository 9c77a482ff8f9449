package hms.gui.basin;

import hec.heclib.dss.DssDataType;
import hms.gui.table.editor.ColumnFlags;
import hms.gui.table.editor.ValueTableModel;

/**
 * Executes to enable and disable editing in the displayed table.
 */

class UpdateEditorStateRunnable implements Runnable
{
	/** The panel with the table to be refreshed. */
	final GageTablePanel owner;
	/** True when the table is locked. */
	final boolean tableLocked;
	/** The family of data types that apply to the time-series being edited. */
	final DssDataType dataType;

	/** Initializes the runnable.
	 * @param tablePane The panel with the table to refresh.
	 * @param tableLocked True if the table should be locked.
	 * @param family The data family that applies to the table values.
	 */
	UpdateEditorStateRunnable(GageTablePanel tablePane, boolean tableLocked, DssDataType family)
		{
		this.owner = tablePane;
		this.tableLocked = tableLocked;
		this.dataType = family;
		}

	/** Update the editing state of the table. */
	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return; // do nothing
			}
		// When locked, both columns are read-only.
		if (this.tableLocked)
			{
			ColumnFlags columns = (ColumnFlags) this.owner.table.getModel();
			columns.setColumnEditable(false, 0);
			columns.setColumnEditable(false, 1);
			this.owner.table.setInsertRowEnabled(false);
			this.owner.table.setDeleteRowEnabled(false);
			this.owner.table.setAppendRowEnabled(false);
			}
		else
			{
			ColumnFlags columns = (ColumnFlags) this.owner.table.getModel();
			// The time column is never editable. Rows can never be inserted, deleted or appended
			// in either branch, so the row count follows the time window only.
			columns.setColumnEditable(false, 0);
			columns.setColumnEditable(true, 1);
			// For PER_CUM and PER_AVER data, the range (0, 1) is set not editable; for all other
			// families it is set editable.
			if (this.dataType.equals(DssDataType.PER_CUM) || this.dataType.equals(DssDataType.PER_AVER))
				{
				((ValueTableModel)this.owner.table.getModel()).setRangeEditable(false, 0, 1);
				}
			else
				{
				((ValueTableModel)this.owner.table.getModel()).setRangeEditable(true, 0, 1);
				}
			this.owner.table.setInsertRowEnabled(false);
			this.owner.table.setDeleteRowEnabled(false);
			this.owner.table.setAppendRowEnabled(false);
			}
		// revalidate and repaint make the changed editing state visible.
		this.owner.revalidate();
		this.owner.repaint();
		} // run

	} // UpdateEditorStateRunnable
