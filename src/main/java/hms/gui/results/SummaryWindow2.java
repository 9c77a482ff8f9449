/*
 * Wraps a SummaryPanel5 in a window: buildContent queues work on the Swing event thread that
 * titles the window from the table id, replaces any earlier content with a new panel, sizes the
 * frame and shows it.
 */
package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ComputeBase;

/**
 * Window wrapper around subbasin summary table.
 */
public class SummaryWindow2 extends SummaryFrame2 {

    public SummaryWindow2(ComputeBase eventController, String label, String keyName, String tableId) {
        super(eventController, label, keyName, tableId);
    }

    @Override
    public void buildContent() {
        // The work runs later on the event thread, so content is still unset when buildContent
        // returns.
        SwingUtilities.invokeLater(() -> {
            String title = Messages.getText("SubSum_Title");
            setTitle(MessageFormat.format(title, tableId));
            Container contentPane = getContentPane();
            // Clearing first means a repeated buildContent call replaces the panel rather than
            // adding a second one.
            contentPane.removeAll();
            content = new SummaryPanel5(this, project, label, keyName, tableId);
            contentPane.add(content);
            packAtLeastWidth();
            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
