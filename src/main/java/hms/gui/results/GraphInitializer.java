/*
 * Rebuilds a graph frame's contents on the event thread: sets a title from the model name, swaps
 * in a fresh convergence graph, then sizes and shows the frame; frame.model must be set.
 */
package hms.gui.results;

import hms.gui.GraphOwner;

import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;

class GraphInitializer implements Runnable {

    final GraphOwner owner;
    final GraphInternalFrame frame;

    GraphInitializer(GraphInternalFrame frame, GraphOwner owner) {
        this.frame = frame;
        this.owner = owner;
    }

    @Override
    public void run() {

        {
            String strTitle = Messages.getString("OptConvergeStatGraph_Title");
            frame.setTitle(MessageFormat.format(strTitle, frame.model.getName()));
            Container container = frame.getContentPane();
            container.removeAll();
            frame.graphPanel = new ConvergenceGraph(owner, frame.model);
            container.add(frame.graphPanel);
            int width = 600;
            try {
                // Width is 65% of the parent's, e.g. 1000 gives 650; with no parent the call
                // throws and 600 stays.
                int parentWidth = frame.getParent().getWidth();
                width = (int) (0.65 * parentWidth);
            } catch (NullPointerException e) {
                // do nothing for a null parent
            }
            // Height is 0.8333 of width, truncated: 650 gives 541.
            frame.setSize(width, (int) (0.8333 * width));
            frame.setVisible(true);
            frame.getContentPane().setVisible(true);
        }
    }
}
