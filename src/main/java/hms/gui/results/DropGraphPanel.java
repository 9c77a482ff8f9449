/*
 * Base graph panel that places the graph in the centre of a border layout and registers itself as
 * a drop target for its own area. During a drag it accepts only copy actions and rejects all
 * others. The drop itself is left to subclasses, since drop is not implemented here. initGraph
 * opens a plot properties dialog for the graph, and onClose clears the plot and queues a redraw.
 */
package hms.gui.results;

import hec.gfx2d.PlotPropertiesDialog;

import hms.Hms;
import hms.gui.GraphOwner;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Graph panel that accepts copy drops.
 */
public abstract class DropGraphPanel extends GraphPanelBase implements DropTargetListener {
  ArrayList<DataDisplayInfo> displayInfos;

  protected DropGraphPanel( GraphOwner owner_ )
  {
    super( owner_ );
    mode = 0;
    this.graph.setIgnorePopupPlotEvents( true );

    this.setLayout( new BorderLayout() );
    this.add( graph, BorderLayout.CENTER );
    this.displayInfos = new ArrayList<>();

    // The DropTarget registers itself with this component, so the new object does not need to be
    // kept.
    new DropTarget( this, this );
  }

  @Override
  public void initGraph()
  {
    PlotPropertiesDialog dialog = new PlotPropertiesDialog( Hms.hmsFrame(), true );
    dialog.setTitle("Graph Properties");
    dialog.setG2dPanel( graph );
    dialog.pack();
    dialog.setVisible( true );
  }

  void onClose()
  {
    clearPlot();
    // The redraw is queued on the event thread, so it runs after the clear.
    SwingUtilities.invokeLater(this::redrawPlot);
  }
  //======================= Drag/Drop Methods =========================
  private void acceptDropAction(DropTargetDragEvent event)
  {
    // Called on enter, over and action change, so the decision follows the user's current action.
    // For example, switching from copy to move during the drag makes it rejected.
    int action = event.getDropAction();
    if (action == DnDConstants.ACTION_COPY)
    {
      event.acceptDrag(action);
    }
    else
    {
      event.rejectDrag();
    }
  }

  @Override
  public void dragEnter(DropTargetDragEvent event_)
  {
    acceptDropAction(event_);
  }

  @Override
  public void dragExit(DropTargetEvent event_)
  {
  }

  @Override
  public void dragOver(DropTargetDragEvent event_)
  {
    acceptDropAction(event_);
  }

  @Override
  public void dropActionChanged(DropTargetDragEvent event_)
  {
    acceptDropAction(event_);
  }
//====================================================================
}
