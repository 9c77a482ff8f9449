/*
 * Opens an internal frame that shows the reservoir result summary for one compute. buildContent
 * defers all Swing work to the event thread. There it titles the frame with tableId, clears the
 * content pane and adds a new SummaryPanel4 built from the frame's project, label, keyName and
 * tableId. It then sizes the frame to its parent and shows it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 *
 *  SummaryFrame4 displays the summary for a results element in a compute
 *
 *
 */

public class SummaryFrame4 extends SummaryInternalFrame {

    //---------------------------------------------------------------------
    public SummaryFrame4(ComputeBase project, String variant,
                        String scenario, String point) {
        super(project, variant, scenario, point);
    }

    //---------------------------------------------------------------------
    @Override
    public void buildContent() {

        //  Run the dialog initialization in the GUI thread
        SwingUtilities.invokeLater(() -> {
            String biz = MessageFormat.format(Messages.getText("ResSum_Title"), tableId);
            setTitle(biz);

            final Container contentPane = getContentPane();
            // Removing the old children lets buildContent run again without leaving a stale
            // summary panel behind the new one.
            contentPane.removeAll();


            content = new SummaryPanel4(this, project, label, keyName, tableId);


            contentPane.add(content);
            sizeToParent();


            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
