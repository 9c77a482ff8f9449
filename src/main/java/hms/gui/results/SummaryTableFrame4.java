/*
 * JFrame that shows a depth-area summary table for one analysis; showTable and close hand their
 * work to the event dispatch thread, while closeWindow runs at once when the user closes the
 * window. Both close paths act only while the frame is visible, so a repeated close does nothing,
 * and both unregister the frame from the dialog manager before disposing it.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.DialogClient;
import hms.gui.GraphOwner;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SummaryTableFrame4 extends JFrame implements GraphOwner, DialogClient {
  protected SummaryPanel          panel;
  protected DepthAreaAnalysis graph;

  public SummaryTableFrame4(final DepthAreaAnalysis analysis) {
    super();
    setIconImage(IconStore.getIcon("EX_SummaryTable").getImage());
    setResizable(true);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    graph = analysis;
  }

  @Override
  public void processWindowEvent(final WindowEvent event) {
    // The closing event is not passed to super; with DO_NOTHING_ON_CLOSE set, closeWindow hides
    // and disposes the frame itself.
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      closeWindow();
    } else {
      super.processWindowEvent(event);
    }
  }

  @Override
  public void close() {
    SwingUtilities.invokeLater(new CloseWindowTask(this, this));
  }

  public void closeWindow() {
    if (isVisible()) {
      setVisible(false);
      // panel is set only by ShowSummaryTableTask, so closeWindow expects showTable to have run
      // first.
      panel.dispose();
      panel = null;
      Hms.hmsDialogManager().unregister((DialogClient) this);
      this.dispose();
    }
  }

  // methods required by the graph owner interface
  @Override
  public String getTableId() {
    return "";
  }

  @Override
  public String getSubtitle() {
    return "";
  }

  @Override
  public String getLabel() {
    return "";
  }

  @Override
  public String getProjectKey() {
    return graph.getName();
  }

  public String getAnalysisName() {
    return graph.getName();
  }

  @Override
  public ComputeType getProject() {
    return graph.getType();
  }

  /**
   * Builds and shows the summary table on the event dispatch thread.
   */
  public void showTable() {
    SwingUtilities.invokeLater(new ShowSummaryTableTask(this, this));
  }

  @Override
  public String getKeyName() {
    return getSubtitle();
  }
}
