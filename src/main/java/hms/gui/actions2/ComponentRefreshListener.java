/*
 * Re-lays out the main frame whenever the component it listens to is resized or moved; show and
 * hide events are received but change nothing.
 */
package hms.gui.actions2;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ComponentRefreshListener implements ComponentListener
{
	final MainFrame panel;
	
	ComponentRefreshListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void componentResized(ComponentEvent evt)
	{
		panel.refreshLayout();
    }
	
	@Override
	public void componentMoved(ComponentEvent evt)
	{
		panel.refreshLayout();
    }
	
	@Override
	public void componentShown(ComponentEvent evt)
	{
		
	}
	
	@Override
	public void componentHidden(ComponentEvent evt)
	{
		
	}
}
