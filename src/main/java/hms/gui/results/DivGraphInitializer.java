package hms.gui.results;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import hms.Messages;
import hms.gui.GraphOwner;

/**
 * Initialize the diversion frame
 *
 */
class DivGraphInitializer implements Runnable {

    /**
     * Graph results panel owner
     */
    final GraphOwner parent;

    /**
     * Graph results frame
     */
    final DivGraphFrame frame;

    /**
     * Create initializer
     * @param frame      graph frame
     * @param parent     graph parent
     */
    DivGraphInitializer(DivGraphFrame frame, GraphOwner parent) {
        this.frame = frame;
        this.parent = parent;
    }

    /**
     * Operate on the event queue
     */
    @Override
    public void run() {

        // set the title bar
        String title = Messages.getText("DivGraph_Title");
        // The frame note fills the placeholder in the localized title pattern.
        frame.setTitle(MessageFormat.format(title, frame.note));

        // remove anything in the content pane
        Container contentPane = frame.getContentPane();
        // Emptying the pane first means a repeated run replaces the old graph instead of adding a
        // second one beside it.
        contentPane.removeAll();

        // create the panel and add it to the frame
        frame.graphPanel = new GraphPanel(parent, frame.project, frame.title, frame.subtitle, frame.note);
        contentPane.setLayout(new BorderLayout());
        contentPane.add(frame.graphPanel, BorderLayout.CENTER);
        // The component returned by createToolBar sits on the west side, next to the graph.
        contentPane.add(frame.createToolBar(), BorderLayout.WEST);
        frame.applyDefaultSize();

        // perform additional initialization
        frame.graphPanel.initialize();

        // prepare the frame for display
        frame.setVisible(true);
        frame.getContentPane().setVisible(true);

    }

}
