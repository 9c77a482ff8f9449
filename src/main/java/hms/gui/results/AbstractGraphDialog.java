/*
 * Extends the G2dDialog graph dialog with a fixed start-up sequence. initialize has the subclass
 * build its content, queues initGraph on the event thread to hand the graph of graphPanel to the
 * inherited _gfxPanel field, selects the pointer tool and trims the File, Edit and View menus.
 * graphPanel is the state shared with subclasses and helper tasks; initGraph and selectArrowTool
 * check it for null because it may not exist yet or may have been cleared on close.
 */
package hms.gui.results;

import hec.gfx2d.G2dDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public abstract class AbstractGraphDialog extends G2dDialog
{
  protected AbstractGraphDialog( )
  {
    super();
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    super.actionPerformed( e );
    // After the inherited menu handling, the pointer tool is selected again once pending
    // event-thread work has run.
    SwingUtilities.invokeLater( this::selectArrowTool );
  }

  abstract protected void createContent();

  /**
   * Builds the content, then sets up the graph panel and removes
   * unused items from the default menus.
   */
  public void initialize()
  {
    createContent();
    // Queued rather than called, so it runs after any work createContent itself queued, such as
    // creating graphPanel.
    SwingUtilities.invokeLater(this::initGraph);
    // Runs right away; if graphPanel is not set yet, the null check makes this do nothing.
    selectArrowTool();
    removeFileMenuItems();
    removeEditMenuItems();
    removeGraphViewMenuItems();
  }


  private void removeFileMenuItems()
  {
    JPopupMenu fileMenu = getFileMenu().getPopupMenu();

    // Items are gathered first and removed afterwards, because removing while indexing would shift
    // the later indices. Positions 1 to 6 and 8 to 11 go, while 0 and 7 stay. The indices and
    // casts assume the default menu layout built by G2dDialog.
    List<JComponent> itemsToRemove = new ArrayList<>();

    itemsToRemove.add( (JPopupMenu.Separator) fileMenu.getComponents()[1] );
    itemsToRemove.add( (JMenuItem) fileMenu.getComponents()[2] );
    itemsToRemove.add( (JMenuItem) fileMenu.getComponents()[3] );
    itemsToRemove.add( (JMenuItem) fileMenu.getComponents()[4] );
    itemsToRemove.add( (JMenuItem) fileMenu.getComponents()[5] );
    itemsToRemove.add( (JPopupMenu.Separator) fileMenu.getComponents()[6] );
    itemsToRemove.add( (JMenuItem) fileMenu.getComponents()[8] );
    itemsToRemove.add( (JMenuItem) fileMenu.getComponents()[9] );
    itemsToRemove.add( (JMenuItem) fileMenu.getComponents()[10] );
    itemsToRemove.add( (JPopupMenu.Separator) fileMenu.getComponents()[11] );

    for( JComponent component : itemsToRemove )
    {
      fileMenu.remove( component );
    }
  }

  private void removeEditMenuItems()
  {
    JPopupMenu editMenu = getEditMenu().getPopupMenu();

    List<JComponent> itemsToRemove = new ArrayList<>();
    // Removes the separator and the two items at positions 2 to 4 of the default Edit menu;
    // positions 0 and 1 stay.
    itemsToRemove.add( (JPopupMenu.Separator) editMenu.getComponents()[2] );
    itemsToRemove.add( (JMenuItem) editMenu.getComponents()[3] );
    itemsToRemove.add( (JMenuItem) editMenu.getComponents()[4] );

    for( JComponent component : itemsToRemove )
    {
      editMenu.remove( component );
    }
  }

  protected void removeGraphViewMenuItems()
  {
    // View menu items are matched by their displayed text.
    Set<String> menus = new HashSet<>( List.of( "Use Line Styles", "Legend Placement" ) );
    JMenu viewMenu = getViewMenu();
    for( int i = 0; i < viewMenu.getItemCount(); i++ )
    {
      JMenuItem menuItem = viewMenu.getItem( i );
      if( menus.contains( menuItem.getText() ) )
      {
        viewMenu.remove( menuItem );
      }
    }
  }

  public GraphPanelBase graphPanel;

  public void initGraph()
  {
    if( graphPanel != null )
    {
      setGraphPanel( graphPanel );
    }
  }

  void selectArrowTool()
  {
    if( graphPanel != null )
    {
      graphPanel.usePointerAdapter();
    }
  }

  public void setGraphPanel( GraphPanelBase gpb )
  {
    // Hands the panel's graph to the _gfxPanel field inherited from G2dDialog; gpb must not be
    // null.
    _gfxPanel = gpb.getGraph();
  }

}
