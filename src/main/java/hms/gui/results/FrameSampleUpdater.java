/*
 * Runnable that rebuilds a summary table frame: it titles the frame with the model's name,
 * replaces the content with a new sample panel built from the frame's model, title source and
 * table data, then sizes and shows it.
 */
package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.GraphOwner;

class FrameSampleUpdater implements Runnable {

    final GraphOwner element;
    final SummaryTableFrame5 frame;

    FrameSampleUpdater(SummaryTableFrame5 frame, GraphOwner element) {
        this.frame = frame;
        this.element = element;
    }

    @Override
    public void run() {
        // Set title of this frame
        String title = Messages.getText("UncertStatSample_Title");
        Object[] array = new Object[1];
        array[0] = frame.model.getName();
        frame.setTitle(MessageFormat.format(title, array));

        Container contentPane = frame.getContentPane();
        // Clearing first makes a repeated run replace the old panel instead of stacking a second
        // one beside it.
        contentPane.removeAll();

        // Create sample panel
        frame.tablePanel = new UncertStatSamplePanel(element,
                frame.model, frame.titleSource, frame.tableData);
        contentPane.add(frame.tablePanel);
        frame.setSize(600, 800);
        frame.setVisible(true);
        frame.getContentPane().setVisible(true);
    }
}
