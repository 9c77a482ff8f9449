/*
 * Shows a reservoir result as a time-series table in a frame. buildContent queues the work on the
 * Swing event thread. There it sets the title from tableId, replaces the content with a new
 * TimeSeriesPanel and calls setFixedSize before showing the frame, whereas TimeSeriesFrameAlt
 * sizes itself to its parent.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 *
 *  TimeSeriesFrame3 displays time-series results for a results element.
 *
 *
 */

public class TimeSeriesFrame3 extends TimeSeriesFrame {

  //---------------------------------------------------------------------
  public TimeSeriesFrame3(ComputeBase project, String variant,
                         String scenario, String point) {
    super(project, variant, scenario, point);
  }

  //---------------------------------------------------------------------
  @Override
  public void buildContent() {

    //  Run the dialog initialization in the GUI thread
    SwingUtilities.invokeLater(() -> {
      String biz = MessageFormat.format(Messages.getText("ResTS_Title"), tableId);
      setTitle(biz);

      final Container contentPane = getContentPane();
      contentPane.removeAll();

      content = new TimeSeriesPanel(TimeSeriesFrame3.this, project, label, keyName, tableId);

      contentPane.add(content);
      setFixedSize();

      setVisible(true);
      getContentPane().setVisible(true);
    });
  }
}
