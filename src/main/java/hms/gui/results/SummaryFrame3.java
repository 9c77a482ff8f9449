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
public class SummaryFrame3 extends SummaryFrame2 {

    /**
     * Create a summary frame for an element
     * @param project        project
     * @param label          element label
     * @param keyName        element key
     * @param tableId        element name
     */
    public SummaryFrame3(ComputeBase project, String label, String keyName, String tableId) {

        // Construction only stores state. The frame is filled later, when buildContent runs.
        super(project, label, keyName, tableId);

    }

    /**
     * Create the dialog content; panel
     */
    @Override
    public void buildContent() {

        // put construction on the event queue thread
        SwingUtilities.invokeLater(() -> {

            // reset the frame
            String title = Messages.getText("DivSum_Title");
            // The element name fills the title placeholder. All of this runs on the event dispatch
            // thread, because Swing components must only be changed there.
            setTitle(MessageFormat.format(title, tableId));

            // add the content panel
            Container contentPane = getContentPane();
            // Emptying the pane first lets buildContent run again without leaving two summary
            // panels in the frame.
            contentPane.removeAll();
            content = new SummaryPanel2(this, project, label, keyName, tableId);
            // The panel is added before packAtLeastWidth so the frame is sized to the panel's
            // contents.
            contentPane.add(content);

            // size the frame to the panel
            packAtLeastWidth();

            // prepare the frame for display
            setVisible(true);
            getContentPane().setVisible(true);

        });

    }
}
