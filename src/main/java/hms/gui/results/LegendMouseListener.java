/*
 * Mouse handler for a legend panel. A click refreshes the legend items, then queues selection of
 * the item at the click point, and a popup trigger opens the item's popup menu. On any other
 * component it throws IllegalArgumentException.
 */
package hms.gui.results;

import hec.geometry.LocalPt;
import hec.gfx2d.LegendPanel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class LegendMouseListener extends MouseAdapter
{
	@Override
	public void mouseClicked( MouseEvent e_ )
	{
		final Component component = e_.getComponent();
		final LocalPt pt = new LocalPt( e_.getX(), e_.getY() );

		if ( component instanceof LegendPanel )
		{
			((LegendPanel)component).refreshLegendItems();
			// Selection is queued to run on the event thread after this handler returns, passing
			// the extended modifiers for any keys held during the click.
			SwingUtilities.invokeLater( () -> ((LegendPanel)component).objectSelect( pt, e_.getModifiersEx() ));
		}
		else throw new IllegalArgumentException( "Component must be a LegendPanel" );
	}

	@Override
	public void mousePressed( MouseEvent e_ )
	{
		// Platforms differ in whether the popup trigger comes on press or on release, so both are
		// checked.
		mouseReleased( e_ );
	}

	@Override
	public void mouseReleased( MouseEvent e_ )
	{
		// Only popup-trigger presses or releases open the menu; other events are ignored.
		if ( e_.isPopupTrigger() )
		{
			final Component component = e_.getComponent();
			final LocalPt pt = new LocalPt( e_.getX(), e_.getY() );

			if ( component instanceof LegendPanel )
			{
				((LegendPanel)component).objectPopupMenu( pt, e_.getModifiersEx() );
			}
			else throw new IllegalArgumentException( "Component must be a LegendPanel" );
		}
	}
}
