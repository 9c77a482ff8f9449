package hms.gui.forecast;

/**
 * The element no longer has an override: the override table is rebuilt, which unchecks its row.
 */
class OverrideChangedTask implements Runnable
{
	final ParamEditorPanel panel;
	final String elementName;

	OverrideChangedTask(ParamEditorPanel panel, String elementName)
	{
		this.panel = panel;
		this.elementName = elementName;
	}

	@Override
	public void run()
	{
		panel.refreshOverrideTable();
	}
}
