package hms.gui.forecast;

import hms.gui.table.editor.CachedTableModel;
import hms.model.ModelParameter;
import hms.model.data.DataUtil;

/**
 * Writes a new value into the override cell of one parameter in the row of one element; the cell
 * takes it as its stored value, so it does not count as an edit.
 */
class CellUpdateTask implements Runnable
{
	final ParamEditorPanel panel;
	final ModelParameter param;
	final String elementName;
	final String text;

	CellUpdateTask(ParamEditorPanel panel, ModelParameter param, String elementName, String text)
	{
		this.panel = panel;
		this.param = param;
		this.elementName = elementName;
		this.text = text;
	}

	@Override
	public void run()
	{
		int index = panel.indexOfParam(param);
		if (index < 0) return;
		// The override cell of parameter index sits at column 2 + 2*index + 1, beside its base value.
		int column = 2 + index * 2 + 1;
		CachedTableModel model = (CachedTableModel) panel.subbasinTable.getModel();
		for (int row = 0; row < model.getRowCount(); ++row)
		{
			if (DataUtil.getInstance().equals(elementName, (String) model.getValueAt(row, 1)))
			{
				model.setOriginalValueAt(text, row, column);
				model.setValueAt(text, row, column);
				break;
			}
		}
		panel.subbasinTable.repaint();
	}
}
