/*
 * Stand-alone results graph window. createContent queues the build of a ResultsGraph with a
 * vertical pointer and zoom toolbar. Data items are then queued one by one with setDataInfo and
 * drawn by display, which queues initialize on the panel. Because all of these are queued with
 * invokeLater, they run in call order on the event thread, which lets the data tasks find
 * graphPanel already created. Closing the window goes through closeDialog instead of the default
 * handling, and the identity getters return empty strings and a null project.
 */
package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog that shows a results graph.
 */
public class GraphDialog extends AbstractGraphDialog implements GraphOwner, HelpAware
{

  public GraphDialog( )
  {
    super();
    setIconImage( IconStore.getIcon( "EX_Graph" ).getImage() );
    setResizable( true );
    // Window events are enabled so that processWindowEvent receives them, and the default close
    // does nothing, so a user close goes through closeDialog.
    enableEvents( AWTEvent.WINDOW_EVENT_MASK );
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close()
  {
    // Queued on the event thread, with this dialog as both the window to close and the entry
    // removed from the dialog manager. Unlike closeDialog, the task clears graphPanel without
    // calling its dispose.
    SwingUtilities.invokeLater(new CloseDialogTask(this, this));

  }

  /**
   * Start "Teardown process for this dialog".
   */
  public void closeDialog()
  {
    // Only a visible dialog is torn down, so a second call does nothing.
    if( isVisible() )
    {
      this.setVisible( false );
      this.graphPanel.dispose();
      this.graphPanel = null;
      Hms.hmsDialogManager().removeDialog( (HelpAware) this );
      this.dispose();
    }
  }

  /**
   * Override 'processWindowEvent' in order to detect
   * when window is closing.
   */
  @Override
  public void processWindowEvent( WindowEvent e )
  {

    switch( e.getID() )
    {
      // The closing event is handled here and not passed to the superclass, so the window is torn
      // down by closeDialog.
      case WindowEvent.WINDOW_CLOSING:

        closeDialog();

        // Don't allow superclass to process event.
        break;

      default:
        // Allow superclass to handle any unknown events.
        super.processWindowEvent( e );
    }
  }


  public void print()
  {
    PrintManager.print(this.graphPanel, true);
  }

  /**
   * Set up and show the graph dialog.
   */
  @Override
  public void createContent()
  {

    // The whole build runs later on the event thread, so graphPanel is still null when this method
    // returns.
    SwingUtilities.invokeLater(() -> {

      // Set title.
      setTitle( Messages.getString( "Graph_Title" ) );

      // Get this dialog's content pane.
      Container contentPane = getContentPane();

      // Remove all components.
      contentPane.removeAll();

      // Construct graph panel.
      graphPanel = new ResultsGraph(GraphDialog.this);

      contentPane.setLayout( new BorderLayout() );
      contentPane.add( graphPanel, BorderLayout.CENTER );
      // refreshGraph queues initialize on the panel, so it runs after this task finishes.
      refreshGraph();
      contentPane.add(createToolBar(), BorderLayout.WEST);

      // Set initial size in pixels
      setSize( 600, 500 );

      // Places the dialog at the main frame's top-left corner, or at 250, 250 when there is no
      // main frame.
      int x = 250;
      int y = 250;
      if( Hms.hmsFrame() != null )
      {
        Point p = Hms.hmsFrame().getLocation();
        x = p.x;
        y = p.y;
      }
      setLocation( x, y );

      // Show dialog.
      setVisible( true );
      getContentPane().setVisible( true );

    }); // invokeLater

  }  // createContent


  /**
   * The identity values are empty for this dialog, and getKeyName returns the same empty subtitle.
   */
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

  /**
   * One task is queued per item, so items are added in list order after any work already queued,
   * such as the build from createContent.
   */
  public void displayData(List<DataDisplayInfo> list)
  {
    for (DataDisplayInfo di : list)
    {
      SwingUtilities.invokeLater(new DisplayDataTask(this, di));
    }

  }


  public void refreshGraph()
  {
    // Queued, so it runs after earlier data tasks; graphPanel must be set by the time it runs.
    SwingUtilities.invokeLater(() -> graphPanel.initialize());
  }

  protected JToolBar createToolBar()
  {
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable( false );
    toolBar.setOrientation( SwingConstants.VERTICAL );

    JToggleButton btnArrowTool = new JToggleButton();
    btnArrowTool.setIcon( IconStore.getIcon( "TOOLBAR_Pointer_Default" ) );
    btnArrowTool.setRolloverIcon( IconStore.getIcon( "TOOLBAR_Pointer_MouseOver" ) );
    btnArrowTool.setPressedIcon( IconStore.getIcon( "TOOLBAR_Pointer_Selected" ) );
    btnArrowTool.setSelectedIcon( IconStore.getIcon( "TOOLBAR_Pointer_Selected" ) );
    btnArrowTool.setBorderPainted( false );
    btnArrowTool.setFocusPainted( false );
    btnArrowTool.setContentAreaFilled( false );
    // Both buttons show icons only, with no border or fill, at a fixed 26 by 26 pixels.
    btnArrowTool.setMinimumSize( new Dimension( 26, 26 ) );
    btnArrowTool.setMaximumSize( new Dimension( 26, 26 ) );
    btnArrowTool.setPreferredSize( new Dimension( 26, 26) );
    btnArrowTool.setToolTipText( Messages.getString( "Graph_Arrow_TT" ) );
    btnArrowTool.addActionListener( new ArrowToolListener( this ) );

    JToggleButton btnZoomTool = new JToggleButton();
    btnZoomTool.setIcon( IconStore.getIcon( "TOOLBAR_Zoom_Default" ) );
    btnZoomTool.setRolloverIcon( IconStore.getIcon( "TOOLBAR_Zoom_MouseOver" ) );
    btnZoomTool.setPressedIcon( IconStore.getIcon( "TOOLBAR_Zoom_Selected" ) );
    btnZoomTool.setSelectedIcon( IconStore.getIcon( "TOOLBAR_Zoom_Selected" ) );
    btnZoomTool.setBorderPainted( false );
    btnZoomTool.setFocusPainted( false );
    btnZoomTool.setContentAreaFilled( false );
    btnZoomTool.setMinimumSize( new Dimension( 26, 26 ) );
    btnZoomTool.setMaximumSize( new Dimension( 26, 26) );
    btnZoomTool.setPreferredSize( new Dimension( 26, 26) );
    btnZoomTool.setToolTipText( Messages.getString( "Graph_Zoom_TT" ) );
    btnZoomTool.addActionListener( new ZoomToolListener( this ) );

    // The arrow and zoom buttons share a ButtonGroup, so only one is selected at a time; the arrow
    // starts selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add( btnArrowTool );
    bg.add( btnZoomTool );
    btnArrowTool.setSelected( true );

    toolBar.add( btnArrowTool );
    toolBar.add( btnZoomTool );
    return toolBar;
  }

  @Override
  public String getKeyName() {
    return getSubtitle();
  }

  /** Takes the line-style and legend-placement items off the View menu. */
  protected void removeViewMenuItems()
  {
    removeGraphViewMenuItems();
  }

  /** Queues each data item for display in the graph. */
  public void setDataInfo(List<DataDisplayInfo> list)
  {
    displayData(list);
  }

  /** Queues the final refresh of the graph after the data items. */
  public void display()
  {
    refreshGraph();
  }
}
