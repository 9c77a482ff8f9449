/*
 * Relays change events from one basin element to an editor panel: a property change sets the
 * panel's element name, a text change sets its description, and an element-type event schedules a
 * refresh and refreshes the downstream selection. After onUpdate clears the target panel, each
 * handler's NullPointerException is caught and ignored, so later events do nothing.
 */
package hms.gui.basin;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.ComponentEventAdapter;

class BasinElementAdapter extends ComponentEventAdapter
{
	private ElementEditorPanel owner;

	final ElementEditorPanel panel;

	public BasinElementAdapter(final ElementEditorPanel outerPanel,
			final ElementEditorPanel targetPanel, final BasinElement2 element)
	{
		super(element);
		panel = outerPanel;
		owner = targetPanel;
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();
		owner = null;
	}

	@Override
	public void onPropertyChanged(final String oldName, final String newName)
	{
		try
		{
			owner.setElementName(newName);
		} catch (NullPointerException ignored)
		{
		}

	}

	@Override
	public void onTextChanged(final String text)
	{
		try
		{
			owner.setDescription(text);
		} catch (NullPointerException ignored)
		{
		}

	}

	@Override
	public void onElement(final BasinElementType elementType)
	{
		try
		{
			owner.scheduleRefresh();
			owner.refreshDownstreamSelection(false);
		} catch (NullPointerException ignored)
		{
		}

	}
}
