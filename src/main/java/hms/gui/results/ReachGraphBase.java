package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.GraphOwner;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base frame for graphing a project's results. It supplies the title, subtitle, note and project
 * to the graph as its GraphOwner, and unregisters itself from the dialog manager when closed.
 */
public abstract class ReachGraphBase extends AbstractGraphDialog implements GraphOwner, DialogClient {
  protected ComputeBase project;
  protected String      title;
  protected String      subtitle;
  protected String      note;

  /**
   * Instantiates a new graph window for the given project and labels.
   *
   * @param proj    the project whose results are graphed
   * @param titl    the graph title
   * @param subtitl the graph subtitle
   * @param nt      the graph note
   */
  public ReachGraphBase(final ComputeBase proj,
                        final String titl,
                        final String subtitl,
                        final String nt) {
    super();
    setIconImage(IconStore.getIcon("EX_Graph").getImage());
    setResizable(true);
    // The default close is disabled and window events are enabled so that a click on the 'x'
    // reaches processWindowEvent and runs the cleanup, instead of just hiding the frame.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    project  = proj;
    title    = titl;
    subtitle = subtitl;
    note     = nt;
  }

  /**
   * Closes the window when the user clicks the 'x' in the top border.
   */
  @Override
  public void processWindowEvent(final WindowEvent event) {
    // WINDOW_CLOSING is not passed to super; closeNow hides and disposes the window
    // itself.
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      closeNow();
    } else {
      super.processWindowEvent(event);
    }
  }

  /**
   * Hides and disposes the window on the event dispatch thread.
   */
  @Override
  public void close() {
    // This runs later on the event dispatch thread. The isVisible check makes repeated calls do
    // nothing once the window is hidden.
    SwingUtilities.invokeLater(() -> {
      if (isVisible()) {
        setVisible(false);
        graphPanel.refresh();
        graphPanel = null;
        project    = null;
        Hms.hmsDialogManager().unregister((DialogClient) this);
        this.dispose();
      }
    });
  }

  /**
   * Closes the graph panel and disposes the window.
   */
  public void closeNow() {
    // graphPanel is closed before it is cleared, so it must be set whenever the window is visible.
    if (isVisible()) {
      setVisible(false);
      // ElementGraph2.refresh hides the graph and detaches its listeners.
      graphPanel.refresh();
      graphPanel = null;
      Hms.hmsDialogManager().unregister((DialogClient) this);
      this.dispose();
    }
  }

  protected void applyDefaultSize() {
    setSize(600, 500);
  }

  public void print() {
    PrintManager.print(graphPanel, true);
  }

  // accessor methods for the graph owner
  @Override
  public String getTableId() {
    return note;
  }

  @Override
  public String getSubtitle() {
    return subtitle;
  }

  @Override
  public String getLabel() {
    return title;
  }

  @Override
  public String getProjectKey() {
    // project is null after close() has run, so this holds only while the window is open.
    return project.getName();
  }

  @Override
  public ComputeType getProject() {
    return project.getType();
  }

  /**
   * Builds a fixed, vertical toolbar with two toggle buttons, pointer and zoom, and the pointer
   * selected.
   */
  protected javax.swing.JToolBar createToolBar() {
    JToolBar tb = new JToolBar();
    tb.setFloatable(false);
    tb.setOrientation(SwingConstants.VERTICAL);
    // Create and configure Pointer Button
    JToggleButton t_TbPointerButton = new JToggleButton();
    t_TbPointerButton.setIcon(IconStore.getIcon("TOOLBAR_Pointer_Default"));
    t_TbPointerButton.setRolloverIcon(IconStore.getIcon("TOOLBAR_Pointer_MouseOver"));
    t_TbPointerButton.setPressedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
    t_TbPointerButton.setSelectedIcon(IconStore.getIcon("TOOLBAR_Pointer_Selected"));
    t_TbPointerButton.setBorderPainted(false);
    t_TbPointerButton.setFocusPainted(false);
    t_TbPointerButton.setContentAreaFilled(false);
    // Minimum, maximum and preferred sizes are all 26x26 so the toolbar layout cannot stretch the
    // button.
    t_TbPointerButton.setMinimumSize(new Dimension(26, 26));
    t_TbPointerButton.setMaximumSize(new Dimension(26, 26));
    t_TbPointerButton.setPreferredSize(new Dimension(26, 26));
    t_TbPointerButton.setToolTipText(Messages.getText("ElemGraph_Arrow_TT"));
    t_TbPointerButton.addActionListener(new ButtonActionListener(this));
    // Create and configure Zoom Button
    JToggleButton t_TbZoomButton = new JToggleButton();
    t_TbZoomButton.setIcon(IconStore.getIcon("TOOLBAR_Zoom_Default"));
    t_TbZoomButton.setRolloverIcon(IconStore.getIcon("TOOLBAR_Zoom_MouseOver"));
    t_TbZoomButton.setPressedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
    t_TbZoomButton.setSelectedIcon(IconStore.getIcon("TOOLBAR_Zoom_Selected"));
    t_TbZoomButton.setBorderPainted(false);
    t_TbZoomButton.setFocusPainted(false);
    t_TbZoomButton.setContentAreaFilled(false);
    t_TbZoomButton.setMinimumSize(new Dimension(26, 26));
    t_TbZoomButton.setMaximumSize(new Dimension(26, 26));
    t_TbZoomButton.setPreferredSize(new Dimension(26, 26));
    t_TbZoomButton.setToolTipText(Messages.getText("ElemGraph_Zoom_TT"));
    // graphPanel is read at click time, not when the button is built.
    t_TbZoomButton.addActionListener(e -> graphPanel.useZoomAdapter());
    // Add buttons to button group - isolates the selected button
    ButtonGroup t_TbButtonGroup = new ButtonGroup();
    t_TbButtonGroup.add(t_TbPointerButton);
    t_TbButtonGroup.add(t_TbZoomButton);
    // Select the default button
    t_TbPointerButton.setSelected(true);
    // Add buttons to toolbar
    tb.add(t_TbPointerButton);
    tb.add(t_TbZoomButton);
    return tb;
  }

  @Override
  public String getKeyName() {
    return getSubtitle();
  }

  /** Gives the window its size once the content is in place, before it is shown. */
  public void finishLayout() {
    setSize(600, 500);
    setLocationRelativeTo(getOwner());
  }

  /** The pointer button's action: the graph goes back to the pointer mouse mode. */
  public void refreshView() {
    graphPanel.usePointerAdapter();
  }
}
