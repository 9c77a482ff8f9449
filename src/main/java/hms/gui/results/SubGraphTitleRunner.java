/*
 * Rebuilds the contents of a ResultsOpener as a GraphPanel2 with a toolbar on the west side,
 * reading the frame's project, title, subtitle and note fields. run clears the content pane first,
 * so calling it again replaces the earlier graph. The owner passed in, not the frame, becomes the
 * graph's owner. Because it changes Swing components, run belongs on the event dispatch thread.
 */
package hms.gui.results;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

class SubGraphTitleRunner implements Runnable {
    final hms.gui.GraphOwner owner;
    final ResultsOpener frame;

    SubGraphTitleRunner(ResultsOpener frame, hms.gui.GraphOwner owner) {
        this.frame = frame;
        this.owner = owner;
    }

    @Override
    public void run() {
        String title = hms.Messages.getText("SubGraph_Title");
        frame.setTitle(MessageFormat.format(title, new Object[]{frame.note}));
        Container container = frame.getContentPane();
        container.removeAll();
        frame.graphPanel = new GraphPanel2(owner, frame.project, frame.title, frame.subtitle, frame.note);
        BorderLayout rootLayout = new BorderLayout();
        container.setLayout(rootLayout);
        container.add(frame.graphPanel, BorderLayout.CENTER);
        container.add(frame.createToolBar(), BorderLayout.WEST);
        frame.applyDefaultSize();
        frame.graphPanel.initialize();
        frame.finishLayout();
        frame.setVisible(true);
        frame.getContentPane().setVisible(true);
    }
}
