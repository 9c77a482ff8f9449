/*
 * Shows a reach's summary in a standalone SummaryFrame2. buildContent queues its work on the Swing
 * event thread, titles the frame from the RchSum_Title pattern with the table id, and swaps in a
 * new ReachSummaryPanel. It then packs the frame to at least its width and makes it visible.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/** This specialized version of SummaryFrame2 displays summary information for a reach feature. */
public class ReachSummaryFrame extends SummaryFrame2 {

  public ReachSummaryFrame(
      ComputeBase project, String variant, String point, String scenario) {
    super(project, variant, point, scenario);
  }

  @Override
  public void buildContent() {
    SwingUtilities.invokeLater(
        () -> {
          String text = Messages.getText("RchSum_Title");
          text = MessageFormat.format(text, new Object[] {tableId});
          setTitle(text);
          Container c = getContentPane();
          // Clearing first means that calling buildContent again replaces the panel instead of
          // stacking a second one.
          c.removeAll();
          content = new ReachSummaryPanel(this, project, label, keyName, tableId);
          c.add(content);
          packAtLeastWidth();
          this.setVisible(true);
          getContentPane().setVisible(true);
        });
  }
}
