package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ComputeBase;

/**
 * Time series displays for divert component
 *
 */
public class TimeSeriesFrame2 extends TimeSeriesFrame {

    /**
     * Create time series frame
     * @param project        project
     * @param label          element label
     * @param keyName        element key
     * @param tableId        element name
     */
    public TimeSeriesFrame2(ComputeBase project, String label, String keyName, String tableId) {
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
            String title = Messages.getText("DivTS_Title");
            // The element name fills the title placeholder. This runs on the event dispatch
            // thread, because Swing components must only be changed there.
            setTitle(MessageFormat.format(title, tableId));

            // add the content panel
            Container contentPane = getContentPane();
            // Emptying the pane first stops a repeated initContent from adding a second panel.
            contentPane.removeAll();
            content = new DivTimeSeriesPanel(this, project, label, keyName, tableId);
            contentPane.add(content);

            // Size is fixed after the panel is added and before the frame is shown.
            setFixedSize();

            // prepare the frame
            setVisible(true);
            getContentPane().setVisible(true);

        });

    }
}
