package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * An internal frame showing the global summary panel of a compute.
 */
public class GlobalSummaryInternalFrame
extends JInternalFrame
implements GraphOwner, Refreshable, HelpAware
{

/**
 * The compute whose results are summarized.
 */
  protected ComputeBase project;
  protected List<String> names;

/**
 * The frame's subtitle.
 */
  protected String title;
  protected String filterText;

/**
 * A reference to the managed panel that is displaying the data.
 */
  protected ElementSummaryPanel contentPanel;

/**
 * INTERNAL -- Creates an instance of GlobalSummaryInternalFrame.
 *
 * @param project The compute object for which to load the data.
 * @param basinNames The names handed to the summary panel.
 * @param frameTitle The subtitle handed to the summary panel.
 * @param filter The filter text handed to the summary panel.
 */
  public GlobalSummaryInternalFrame(ComputeBase project, List<String> basinNames, String frameTitle, String filter)
    {super();

    // Setup the frame and add to the desktop.
    setFrameIcon(IconStore.getIcon("EX_GlobalSummaryTable"));

    setClosable(true);
    setMaximizable(true);
    setIconifiable(true);
    setResizable(true);

    // The main frame listens to this frame's events.
    addInternalFrameListener(Hms.hmsFrame());

    // This constructor uses GlobalSummaryInternalFrameListener, the other one
    // GlobalSummaryFrameCloseHandler; both call dismiss.
    addInternalFrameListener(new GlobalSummaryInternalFrameListener(this));
    // Closing goes through the listener's dismiss, which disposes the panel before the frame.
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

    this.project = project;
    names = basinNames;

    this.filterText = filter;
    this.title = frameTitle;

    return;
  }

/**
 * Constructor that only accepts the project and name list, defaulting in the name filter and the
 * title to be empty.
 *
 * @param project The project on which all calculations are made.
 * @param basinNames The names handed to the summary panel.
 */
  public GlobalSummaryInternalFrame(ComputeBase project, List<String> basinNames)
    {super();

    setFrameIcon(IconStore.getIcon("EX_GlobalSummaryTable"));
    setClosable(true);
    setMaximizable(true);
    setIconifiable(true);
    setResizable(true);
    addInternalFrameListener(Hms.hmsFrame());
    addInternalFrameListener(new GlobalSummaryFrameCloseHandler(this));
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

    this.project = project;
    names = basinNames;

    filterText = "";
    title = "";

    return;
  }

/**
 * Disposes of the frame and associated data resources.
 */
  @Override
  public void close()
    {final Runnable task = () ->
    {
      // The panel is released and dropped, and project is cleared, so getDescription and
      // getProject fail afterwards.
      if (isVisible()) {
          setVisible(false);
        contentPanel.refresh();
        contentPanel = null;
            project = null; // don't want to retain the objects!

            Hms.hmsDialogManager().unregister(this);
        this.dispose();
      }};

      SwingUtilities.invokeLater(task);

    return;
  }

/**
 * Closes this frame, releasing the reference being held as the object is disposed.
 */
  public void dismiss()
    {
    // Needs contentPanel to be set, so populateContent must have run; if it is null this throws.
    if (isVisible())
      {setVisible(false);

      contentPanel.refresh();
        contentPanel = null;

            Hms.hmsDialogManager().unregister(this);
      this.dispose();
    }

    return;
  }

/**
 * GlobalSummaryInternalFrame -- Passes the content panel to the PrintManager.
 */
  @Override
  public void printContent()
    {PrintManager.print(contentPanel, true);

    return;
  }

/**
 * GlobalSummaryInternalFrame -- There is no help key for this frame.
 *
 * @return String An empty string.
 */
  @Override
  public String getTableId()
  {
    return "";
  }

/**
 * GlobalSummaryInternalFrame -- Returns the subtitle.
 *
 * @return The subtitle given to the constructor.
 */
  @Override
  public String getSubtitle()
  {
    return title;
  }

/**
 * GlobalSummaryInternalFrame -- Returns the filter text.
 *
 * @return String The filter text given to the constructor.
 */
  @Override
  public String getLabel()
  {
    return filterText;
  }

/**
 * GlobalSummaryInternalFrame -- Returns the name of the compute.
 *
 * @return String The compute name.
 */
  @Override
  public String getProjectKey()
  {
    return project.getName();
  }

/**
 * GlobalSummaryInternalFrame -- Returns the compute type.
 *
 * @return The compute type of the project.
 */
  @Override
  public ComputeType getProject()
  {
    return project.getComputeType();
  }

/**
 * Used to create the layout(s) associated with this frame and to render the final summary.
 */
  public void populateContent()
    {final Runnable task = new GlobalSummaryInitTask(this, this);

      SwingUtilities.invokeLater(task);

    return;
  }

  @Override
  public String getKeyName() {
    return getSubtitle();
  }
}
