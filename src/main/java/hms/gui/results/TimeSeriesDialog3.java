/*
 * Internal-frame window showing a subbasin time-series summary table. buildContent replaces any
 * earlier content with a new SummaryTablePanel2 for the table id, sizes the frame to its parent
 * and shows it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class TimeSeriesDialog3 extends TimeSeriesInternalFrame {

    public TimeSeriesDialog3( ComputeBase project, String label, String keyName, String tableId ) {
        super( project, label, keyName, tableId );
    }

    @Override
    public void buildContent() {
        // Posted to the Swing event thread. removeAll runs first so a repeated call replaces the
        // old table instead of adding a second one.
        SwingUtilities.invokeLater(
                () -> {
                    setTitle( MessageFormat.format( Messages.getText( "SubTS_Title" ), tableId ) );
                    Container contentPane = getContentPane();
                    contentPane.removeAll();
                    content = new SummaryTablePanel2( this, project, label, keyName, tableId );
                    contentPane.add( content );
                    sizeToParent();
                    setVisible( true );
                    getContentPane().setVisible( true );
                } );
    }
}
