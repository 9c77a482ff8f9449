package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Displays the time-series results of a junction element.
 *
 */

public class JunctionTimeSeriesFrame extends TimeSeriesFrame
{
	public JunctionTimeSeriesFrame( ComputeBase compute, String project, String element, String item )
	{
		super( compute, project, element, item );
	}

	/**
	 * Builds and connects all of the components, then displays the
	 * frame.
	 */
	@Override
	public void buildContent()
	{
		// Runs on the Swing event thread. Clearing the content pane lets repeated calls replace
		// the table instead of stacking panels. The title pattern takes tableId as its only
		// argument.
		SwingUtilities.invokeLater( () -> {
			String title = Messages.getText( "JctTS_Title" );
			this.setTitle( MessageFormat.format( title, new Object[] { this.tableId } ) );


			// add these components to the frame
			Container panel = this.getContentPane();
			panel.removeAll();
			this.content = new ResultsPanelFactory( this, project, label, keyName, tableId );
			panel.add( this.content );
        	// Sizing happens after the panel is added so it applies to the new content.
        	setFixedSize();
			this.setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
