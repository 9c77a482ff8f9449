/*
 * Fills a summary internal frame with a FlowSummaryPanel on the Swing event thread, titling it
 * from the SnkSum_Title message with tableId and sizing it to its parent before showing it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class SummaryFrame extends SummaryInternalFrame
{
    public SummaryFrame(ComputeBase project, String runName, String tableTitleKey,
                        String tableTitleArg)
    {
        super(project, runName, tableTitleKey, tableTitleArg);
    }

    @Override
    public void buildContent()
    {
        SwingUtilities.invokeLater(() ->
        {
            String heading = Messages.get("SnkSum_Title");

            setTitle(MessageFormat.format(heading, new Object[]{tableId}));

            Container contentPane = getContentPane();

            // Clearing first means a repeated buildContent call leaves only the newest panel in
            // the content pane.
            contentPane.removeAll();

            content = new FlowSummaryPanel(this, project, label, keyName, tableId);
            contentPane.add(content);

            sizeToParent();
            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
