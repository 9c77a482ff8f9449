/*
 * Runnable that fills an uncertainty sample frame: it titles the frame with the simulation's name,
 * swaps in a new sample panel for the frame's simulation, element and statistic, sizes it against
 * its parent and shows it. The frame's simulation must still be set, so this has to run before the
 * close runnable clears it.
 */
package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.GraphOwner;

class FrameShowRunnable implements Runnable {

    final GraphOwner owner;
    final UncertStatSampleFrame frame;

    FrameShowRunnable(UncertStatSampleFrame frame, GraphOwner owner) {
        this.frame = frame;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Set title of this frame
        String title = Messages.getText("UncertStatSample_Title");
        Object[] array = new Object[1];
        array[0] = frame.simulation.getName();
        frame.setTitle(MessageFormat.format(title, array));

        // Set the content pane
        Container contentPane = frame.getContentPane();
        contentPane.removeAll();

        // Create sample panel
        frame.samplePanel = new UncertStatSamplePanel(owner, frame.simulation,
                frame.element, frame.statistic);
        contentPane.add(frame.samplePanel);

        // Calculate the good height and width of this frame
        int frameWidth = 600;
        // Width is 65% of the parent, so a 1000 px parent gives 650. With no parent the
        // NullPointerException is swallowed and 600 stays; height works the same way at 85%.
        try {
            frameWidth = (int) ((0.65) * (frame.getParent().getWidth()));
        } catch (NullPointerException npe) {
        }
        int frameHeight = 600;
        try {
            frameHeight = (int) ((0.85) * (frame.getParent().getHeight()));
        } catch (NullPointerException npe) {
        }
        frame.setSize(frameWidth, frameHeight);

        // Show the finished frame
        frame.setVisible(true);
        frame.getContentPane().setVisible(true);
    }
}
