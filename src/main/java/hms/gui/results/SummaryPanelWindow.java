package hms.gui.results;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.project.ComputeBase;

/**
 * Subbasin Summary window to contain the summary.
 */
public class SummaryPanelWindow extends SummaryInternalFrame {

    public SummaryPanelWindow(ComputeBase eventController, String label, String keyName, String tableId) {
        super(eventController, label, keyName, tableId);
    }

    /**
     * Builds the window content on the GUI thread.
     */
    @Override
    public void buildContent() {
        SwingUtilities.invokeLater(() -> {
            String title = Messages.getText("SubSum_Title");
            setTitle(MessageFormat.format(title, tableId));
            Container contentPane = getContentPane();
            // Old content is removed so that repeated calls replace the summary panel rather than
            // stacking panels.
            contentPane.removeAll();
            // content holds summary panel, passes this window as the parent window
            content = new SummaryPanel5(this, project, label, keyName, tableId);
            contentPane.add(content);
            // This internal window sizes itself to its parent instead of packing to its content.
            sizeToParent();
            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
