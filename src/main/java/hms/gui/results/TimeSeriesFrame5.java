/*
 * Top-level frame version of the time-series summary window. buildContent fills it with a
 * SummaryTablePanel2 for the given table id, applies a fixed size and shows it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class TimeSeriesFrame5 extends TimeSeriesFrame {

    public TimeSeriesFrame5( ComputeBase project, String label, String keyName, String tableId ) {
        super( project, label, keyName, tableId );
    }

    /**
     * Builds the window contents on the event thread and shows the window.
     */
    @Override
    public void buildContent() {
        SwingUtilities.invokeLater(
                () -> {
                    // The title is the SubTS_Title pattern with tableId substituted by
                    // MessageFormat. removeAll clears earlier content so that rebuilding does not
                    // stack panels.
                    setTitle( MessageFormat.format( Messages.getText( "SubTS_Title" ), tableId ) );
                    Container contentPane = getContentPane();
                    contentPane.removeAll();
                    content = new SummaryTablePanel2( this, project, label, keyName, tableId );
                    contentPane.add( content );
                    setFixedSize();
                    setVisible( true );
                    getContentPane().setVisible( true );
                } );
    }
}
