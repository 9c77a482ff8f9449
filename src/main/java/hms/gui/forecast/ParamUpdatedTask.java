package hms.gui.forecast;

import hms.model.ModelParameter;

/**
 * An element override changed: the override table is rebuilt so its row shows it.
 */
class ParamUpdatedTask implements Runnable
{
	final ParamEditorPanel panel;
	final ModelParameter param;
	final String elementName;

	ParamUpdatedTask(ParamEditorPanel panel, ModelParameter param, String elementName)
	{
		this.panel = panel;
		this.param = param;
		this.elementName = elementName;
	}

	@Override
	public void run()
	{
		panel.refreshOverrideTable();
	}
}
