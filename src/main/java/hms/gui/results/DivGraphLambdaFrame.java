package hms.gui.results;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ComputeBase;

/**
 * Graph divert frame
 *
 */
public class DivGraphLambdaFrame extends BaseResultFrame {

    /**
     * Construct graph frame
     * @param project        project
     * @param label          element label
     * @param keyName        element key
     * @param tableId        element name
     */
    public DivGraphLambdaFrame(ComputeBase project, String label, String keyName, String tableId) {
        super(project, label, keyName, tableId);
    }

    @Override
    public void initContents() {

        // Swing components must only be changed on the event dispatch thread, so all building is
        // queued there. This method returns before the frame is filled.
        SwingUtilities.invokeLater(() -> {

            // set the title bar
            String title = Messages.getText("DivGraph_Title");
            setTitle(MessageFormat.format(title, description));

            // remove anything in the content pane
            Container contentPane = getContentPane();
            // Emptying the pane first keeps a repeated call from stacking a second graph panel.
            contentPane.removeAll();

            // create the panel and add it to the frame
            panel = new GraphPanel(this, project, name, shortName, description);
            contentPane.setLayout(new BorderLayout());
            contentPane.add(panel, BorderLayout.CENTER);
            // Sized after the panel is added, and before initialize and setVisible.
            sizeToParent();

            // perform additional initialization
            panel.initialize();

            // prepare the frame for display
            setVisible(true);
            getContentPane().setVisible(true);

        });

    }
}
