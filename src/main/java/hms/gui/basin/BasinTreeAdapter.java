/*
 * Keeps an editor panel in step with a basin model: a basin rename updates the panel's basin name
 * text, and element additions, removals and named events only schedule a refresh. detach first
 * detaches the superclass listener and then drops the target panel reference. After that, every
 * handler hits a NullPointerException that it catches and ignores, so late events have no effect.
 */
package hms.gui.basin;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Forwards basin events to the owning editor panel. Additions, removals and renames of elements
 * only schedule a refresh.
 */
class BasinTreeAdapter extends BasinListenerAdapter3
{
	/**
	 * The panel that receives the events; detach sets it to null while the outer panel reference
	 * in panel is kept.
	 */
	private ElementEditorPanel owner;

	final ElementEditorPanel panel;

	public BasinTreeAdapter(final ElementEditorPanel outerPanel,
			final ElementEditorPanel targetPanel, final BasinModel2 basin)
	{
		super(basin);
		panel = outerPanel;
		owner = targetPanel;
	}

	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}

	@Override
	public void onNameChanged(final String name)
	{
		try
		{
			owner.setBasinNameText(name);
		} catch (NullPointerException ignored)
		{
		}

	}

	@Override
	public void onElementAdded(final BasinElement2 element)
	{
		try
		{
			owner.scheduleRefresh();
		} catch (NullPointerException ignored)
		{
		}

	}

	@Override
	public void onElementRemoved(final BasinElement2 element)
	{
		try
		{
			owner.scheduleRefresh();
		} catch (NullPointerException ignored)
		{
		}

	}

	@Override
	public void onNamedEvent(final String oldName, final String newName)
	{
		try
		{
			owner.scheduleRefresh();
		} catch (NullPointerException ignored)
		{
		}

	}
}
