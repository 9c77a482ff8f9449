package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A stand-alone frame showing the global summary panel of a compute.
 */
public class GlobalSummaryFrame
extends JFrame
implements GraphOwner, HelpAware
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
  /**
   * Handed to the summary panel and returned as the file name.
   */
  protected String filterText;

/**
 * A reference to the managed panel that is displaying the data.
 */
  protected ElementSummaryPanel contentPanel;

/**
 * INTERNAL -- Creates an instance of GlobalSummaryFrame.
 *
 * @param project The compute object for which to load the data.
 * @param basinNames The names handed to the summary panel.
 * @param frameTitle The subtitle handed to the summary panel.
 * @param filter The filter text handed to the summary panel.
 */
  public GlobalSummaryFrame(ComputeBase project, List<String> basinNames, String frameTitle, String filter)
    {super();

    setIconImage(IconStore.getIcon("EX_GlobalSummaryTable").getImage());

    setResizable(true);
    // Window events are enabled so processWindowEvent sees the closing event.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // The closing event is handled by dismiss, so the frame is not hidden before its panel is
    // released.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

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
  public GlobalSummaryFrame(ComputeBase project, List<String> basinNames)
    {super();

    setIconImage(IconStore.getIcon("EX_GlobalSummaryTable").getImage());

    setResizable(true);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    this.project = project;
    names = basinNames;

    filterText = "";
    title = "";

    return;
  }

/**
 * A window closing event dismisses the frame; all other window events are handled as usual.
 */
  @Override
    public void processWindowEvent(WindowEvent winEvt)
    {
    // Only closing is taken over; other window events are handled as usual.
    if (winEvt.getID() == WindowEvent.WINDOW_CLOSING)
      {dismiss();
    } else {
      super.processWindowEvent(winEvt);
    }

    return;
  }

/**
 * Disposes of the frame and associated data resources.
 */
  @Override
  public void close ()
    {final Runnable task = () ->
      {if (isVisible()) {
          setVisible(false);
        contentPanel.refresh();
        contentPanel = null;
            // The panel is released before being dropped, as in dismiss; project is cleared, so
            // getDescription and getProject throw NullPointerException afterwards.
            project = null; // don't want to retain the objects!

            Hms.hmsDialogManager().unregister((HelpAware) this);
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
    // Must run with contentPanel set; it is disposed before being dropped. A second call is a
    // no-op.
    if (isVisible())
      {setVisible(false);

      contentPanel.refresh();
        contentPanel = null;

            Hms.hmsDialogManager().unregister((HelpAware) this);
      this.dispose();
    }

    return;
  }

/**
 * GlobalSummaryFrame -- There is no help key for this frame.
 *
 * @return String An empty string.
 */
  @Override
  public String getTableId()
  {
    return "";
  }

/**
 * GlobalSummaryFrame -- Returns the subtitle.
 *
 * @return The subtitle given to the constructor.
 */
  @Override
  public String getSubtitle()
  {
    return title;
  }

/**
 * GlobalSummaryFrame -- Returns the filter text.
 *
 * @return String The filter text given to the constructor.
 */
  @Override
  public String getLabel()
  {
    return filterText;
  }

/**
 * GlobalSummaryFrame -- Returns the name of the compute.
 *
 * @return String The compute name.
 */
  @Override
  public String getProjectKey()
  {
    return project.getName();
  }

/**
 * GlobalSummaryFrame -- Returns the compute type.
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
    {final Runnable task = () ->
      {
      // Set the frame's title.
      String t_title = Messages.getString("GlobalSum_Title");

      // The title pattern gets the compute name as its first argument.
      setTitle(MessageFormat.format(t_title, project.getName()));

      Container contentPane = getContentPane();

      // Clearing first keeps a repeated call from adding a second panel.
      contentPane.removeAll();

      // This frame is the panel's owner; names, title and filter are passed unchanged.
      contentPanel = new ElementSummaryPanel(this, project, names, title, filterText);
      contentPane.add(contentPanel);

      setSize(650, 400);

      setVisible(true);
      getContentPane().setVisible(true);};

      SwingUtilities.invokeLater(task);

    return;
  }

    @Override
    public String getKeyName() {
        return getSubtitle();
    }
}
