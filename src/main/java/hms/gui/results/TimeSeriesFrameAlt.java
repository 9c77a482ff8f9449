/*
 * Builds a time-series results frame on top of TimeSeriesInternalFrame. Its buildContent runs on
 * the Swing event thread and titles the frame with tableId. It replaces the content pane's
 * children with a TimeSeriesPanel for this frame's project, label, keyName and tableId, then calls
 * sizeToParent and shows the frame.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 *
 *  TimeSeriesFrameAlt displays time-series results for a results element.
 *
 *
 */

public class TimeSeriesFrameAlt extends TimeSeriesInternalFrame {

    //---------------------------------------------------------------------
    public TimeSeriesFrameAlt(ComputeBase project, String variant,
                                    String scenario, String point) {
        super(project, variant, scenario, point);
    }

    @Override
    public void buildContent() {

        //  Run the dialog initialization in the GUI thread
        SwingUtilities.invokeLater(() -> {

            String biz = MessageFormat.format(Messages.getText("ResTS_Title"), tableId);
            setTitle(biz);

            final Container contentPane = getContentPane();
            // Clearing first keeps a second buildContent call from leaving the old table beside
            // the new one.
            contentPane.removeAll();

            content = new TimeSeriesPanel(TimeSeriesFrameAlt.this, project, label, keyName, tableId);

            contentPane.add(content);

            sizeToParent();

            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
