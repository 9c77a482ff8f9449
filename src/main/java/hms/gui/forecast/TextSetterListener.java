package hms.gui.forecast;

import hms.gui.dsspath.DescribedComboBox;
import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentEventAdapter;

/**
 * Keeps the description shown for one computation point in the point selector up to date, and
 * refreshes the point list when the element is renamed.
 */
class TextSetterListener extends ComponentEventAdapter
{
	private ZoneConfigPanel owner;
	final DescribedComboBox<String> selector;

	TextSetterListener(ZoneConfigPanel owner, DescribedComboBox<String> selector, BasinElement2 element)
	{
		super(element);
		this.owner = owner;
		this.selector = selector;
	}

	@Override
	public void unregister()
	{
		super.unregister();
		owner = null;
	}

	@Override
	public void onDescriptionChanged(String description)
	{
		if (owner != null && getElement() != null)
			selector.replaceDescription(getElement().getName(), description);
	}

	@Override
	public void onPropertyChanged(String oldName, String newName)
	{
		if (owner != null) owner.scheduleUpdate();
	}
}
