package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Displays the summary results of a junction element. The summary can be
 * shown in U.S. Customary or SI Metric units.
 */

public class ElementSummaryDialog extends SummaryInternalFrame
{
	public ElementSummaryDialog( ComputeBase compute, String project, String element, String item )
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
		// the summary instead of stacking panels. The title pattern takes tableId as its only
		// argument.
		SwingUtilities.invokeLater( () -> {
			String title = Messages.getText( "JctSum_Title" );
			this.setTitle( MessageFormat.format( title, new Object[] { this.tableId } ) );


			// add these components to the frame
			Container panel = this.getContentPane();
			panel.removeAll();
			this.content = new SummaryPanel3( this, project, label, keyName, tableId );

			panel.add( this.content );
	        // Sizing happens after the panel is added so it fits the new content.
	        sizeToParent();
	        this.setVisible(true);
	        getContentPane().setVisible(true);
		});
	}
}
