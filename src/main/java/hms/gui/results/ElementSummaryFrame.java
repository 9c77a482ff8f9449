package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ComputeBase;

/**
 * Summary for divert element viewer
 *
 */
public class ElementSummaryFrame extends SummaryInternalFrame {

    /**
     * Create a summary frame for an element
     * @param project        project
     * @param label          element label
     * @param keyName        element key
     * @param tableId        element name
     */
    public ElementSummaryFrame(ComputeBase project, String label, String keyName, String tableId) {

        // Construction only stores state. The frame content is built later, in buildContent.
        super(project, label, keyName, tableId);

    }

    /**
     * Create the frame content; panel
     */
    @Override
    public void buildContent() {

        // put construction on the event queue thread
        SwingUtilities.invokeLater(() -> {

            // reset the frame
            String title = Messages.getText("DivSum_Title");
            // The element name fills the title placeholder. Work is queued on the event dispatch
            // thread, because Swing components must only be changed there.
            setTitle(MessageFormat.format(title, tableId));

            // add the content panel
            Container contentPane = getContentPane();
            // Emptying the pane first keeps repeated calls from stacking summary panels.
            contentPane.removeAll();
            content = new SummaryPanel2(this, project, label, keyName, tableId);
            // The panel is in place before sizeToParent and before the frame is shown.
            contentPane.add(content);

            // size the frame
            sizeToParent();

            // prepare the frame for display
            setVisible(true);
            getContentPane().setVisible(true);

        });

    }
}
