/*
 * Results graph shown as an internal frame, with the same queued life cycle as the graph dialog.
 * initialize queues InitFrameTask to create the ResultsGraph and show the frame, setDataInfo
 * queues one task per data item, and display queues the panel's initialize. The methods that
 * forward to graphPanel need the panel to exist, so they work only between its creation and
 * disposal.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Internal frame that shows a results graph.
 */
public class GraphInternalFrame2 extends JInternalFrame implements GraphOwner, Refreshable, HelpAware
{
  protected GraphPanelBase graphPanel;

  public GraphInternalFrame2()
  {
    super();
    this.setFrameIcon( IconStore.getIcon( "EX_Graph" ));
    this.setClosable( true );
    this.setMaximizable( true );
    this.setIconifiable( true );
    this.setResizable( true );
    // The main frame is notified of this frame's events, and FrameCloseListener handles closing,
    // since the default close operation does nothing.
    this.addInternalFrameListener( Hms.hmsFrame() );
    this.addInternalFrameListener( new FrameCloseListener(this) );
    this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

  }

  public void createGraph()
  {
    SwingUtilities.invokeLater(new InitFrameTask(this, this));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close()
  {
    // Queued task that hides and disposes the frame but does not call dispose on the panel.
    SwingUtilities.invokeLater(new CloseFrameTask(this));
  }

  public void disposeGraph() {
    // Only a visible frame is torn down, so a repeated close does nothing.
    if( this.isVisible() )
    {
      this.setVisible( false );
      graphPanel.dispose();
      graphPanel = null;
      this.dispose();
    }
  }

  @Override
  public String getTableId()
  {
    return "";
  }

  @Override
  public String getSubtitle()
  {
    return "";
  }

  @Override
  public String getLabel()
  {
    return "";
  }

  @Override
  public String getProjectKey()
  {
    return "";
  }

  @Override
  public ComputeType getProject()
  {
    return null;
  }

  public void updateGraph() {
    graphPanel.usePointerAdapter();
  }

  public void activateZoom() {
    graphPanel.useZoomAdapter();
  }

  public void resetGraph() {
    graphPanel.initGraph();
  }

  @Override
  public void printContent() {
    PrintManager.print( graphPanel, true );
  }


  public void displayData(List<DataDisplayInfo> list)
  {
    for (DataDisplayInfo di : list)
    {
      // Each item is added later on the event thread, after earlier queued work; the panel must be
      // a ResultsGraph.
      SwingUtilities.invokeLater(() ->
              ((ResultsGraph)(graphPanel)).addDisplayInfo(di));
    }

  }


  public void refreshGraphPanel()
  {
    SwingUtilities.invokeLater(() -> graphPanel.initialize());
  }

  @Override
  public String getKeyName() {
    return getSubtitle();
  }

  /** Builds the graph panel and shows the frame (queued on the event thread). */
  public void initialize()
  {
    createGraph();
  }

  /** Queues each data item for display in the graph. */
  public void setDataInfo(List<DataDisplayInfo> list)
  {
    displayData(list);
  }

  /** Queues the final refresh of the graph after the data items. */
  public void display()
  {
    refreshGraphPanel();
  }
}
