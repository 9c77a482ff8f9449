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
 * An internal frame displaying a time-series table.
 */
public class TimeSeriesTableFrame
  extends JInternalFrame
  implements GraphOwner, Refreshable, HelpAware
{
/**
 * The table panel shown in this frame.
 */
  protected TimeSeriesTablePanel table;

/**
 * Creates an instance of TimeSeriesTableFrame.
 */
  public TimeSeriesTableFrame ()
  {super();
    // Setup the frame and add to the desktop.
    setFrameIcon (IconStore.getIcon ("EX_TimeSeriesTable"));

    setClosable (true);
    setMaximizable (true);
    setIconifiable (true);
    setResizable(true);

    // The main frame listens to every table frame's internal frame events.
    addInternalFrameListener(Hms.hmsFrame());

    addInternalFrameListener(new TimeSeriesFrameCloseListener(this));
    // Closing is left to the close listener, so the frame is not hidden before disposeFrame has
    // released the table.
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
    return;
  }

/**
 * An invokable method used to set the TimeSeriesTablePanel component as the contents of the frame.
 */
  public void showTable()
    {final Runnable task = new TimeSeriesFrameInitTask(this, this);
    // Queued on the event thread, so the table is built after this call returns; queue later tasks
    // after this one.
    SwingUtilities.invokeLater(task);
    return;
  }

/**
 * Start the process of releasing the components in this frame, and dispose of the frame.
 */
  @Override
  public void close()
    {final Runnable task = new TimeSeriesFrameDisposeTask(this);
    SwingUtilities.invokeLater(task);
    return;
  }

/**
 * Dispose of all resources this frame uses.
 */
  public void disposeFrame()
    {
    // The visibility check makes a second call a no-op, so closing twice does not touch a table
    // already set to null.
    if (this.isVisible())
      {this.setVisible(false);
      table.dispose();
      table = null;
      this.dispose();
    }
    return;
  }

/**
 * Passes the table panel to the PrintManager.
 */
  @Override
  public void printContent()
  {
    // prints the table panel
    PrintManager.print(table, true);

    return;
  }

/**
 * TimeSeriesTableFrame -- There is no help key for this frame.
 *
 * @return String An empty string.
 */
  @Override
  public String getTableId()
  {
    return "";
  }

/**
 * TimeSeriesTableFrame -- There is no subtitle available for this frame. Use empty string.
 *
 * @return An empty string.
 */
  @Override
  public String getSubtitle()
  {
    return "";
  }

/**
 * TimeSeriesTableFrame -- There is no filename for this property.
 *
 * @return String An empty string.
 */
  @Override
  public String getLabel()
  {
    return "";
  }

/**
 * TimeSeriesTableFrame -- There is no description for this property.
 *
 * @return String An empty string.
 */
  @Override
  public String getProjectKey()
  {
    return "";
  }

/**
 * TimeSeriesTableFrame -- There is no compute type for this frame.
 *
 * @return Always null.
 */
  @Override
  public ComputeType getProject()
  {
    return null;
  }

/**
 * Add the table data from each DataDisplayInfo object currently defined in the List.
 *
 * @param datalist The List of DataDisplayInfo objects to add to the table.
 */
  public void addDisplayInfos (List<DataDisplayInfo> datalist)
    {Runnable task = null;

    // One task per entry, queued in list order, so columns are added in list order; an empty list
    // queues nothing.
    for (DataDisplayInfo displayInfo : datalist)
      {task = new DisplayInfoTask(this, displayInfo);
      SwingUtilities.invokeLater (task);
    }
    return;
  }

/**
 * Invokes the final refresh for the TimeSeriesTablePanel.
 */
  public void refreshTable()
  {final Runnable runner = new RefreshTask(this);
    SwingUtilities.invokeLater(runner);
    return;
  }

  @Override
  public String getKeyName() {
    return getSubtitle();
  }

/**
 * Queues the building of the table panel.
 */
  public void initialize()
  {
    showTable();
  }

/**
 * Queues the table data from each DataDisplayInfo object in the List.
 */
  public void setDataInfo(List<DataDisplayInfo> datalist)
  {
    addDisplayInfos(datalist);
  }

/**
 * Queues the final refresh of the table after the data.
 */
  public void display()
  {
    refreshTable();
  }
}
