package hms.map;

import hms.map.layer.CentroidLayer;
import hms.model.basin.BasinElement2;
import hms.task.ElementPositionTask;
import hms.util.EventBus;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.concurrent.Callable;

/**
 * Determines what happens when an user drags a basin element other than a reach on the MapPanel.
 */
final class ElementTargetDragAction implements DragAction
{
	// data
	private final BasinElement2 element;

	// helpers
	final MapMouseTool tool;

	ElementTargetDragAction(MapMouseTool mouse, BasinElement2 element)
	{
		tool = mouse;
		this.element = element;
	}

	/* (non-Javadoc)
	 * @see hms.map.DragAction#drag(java.awt.Point, hms.map.MapPanel)
	 */
	@Override
	public void drag(Point point, MapPanel map)
	{
		// Move the element icon as the user drags it; only the centroid layer is redrawn.
		Point2D newPosition = map.toViewPoint((int) point.getX(), (int) point.getY(), (Point2D) null);
		element.getBasinInfo().setCanvasPosition(newPosition.getX(), newPosition.getY());
		map.getLayerManager().setLabel(CentroidLayer.class.getName());
		map.repaint();
	}

	/* (non-Javadoc)
	 * @see hms.map.DragAction#release(java.awt.Point, hms.map.MapPanel)
	 */
	@Override
	public void release(Point point, MapPanel map)
	{
		// The final position is recorded through a task on the event bus, as other moves are.
		Point2D newPosition = map.toViewPoint((int) point.getX(), (int) point.getY(), (Point2D) null);
		ElementPositionTask task = new ElementPositionTask(element.getName());
		task.setPosition(newPosition.getX(), newPosition.getY());
		EventBus.submit((Callable) task);
	}

	/* (non-Javadoc)
	 * @see hms.map.DragAction#hitTest(java.awt.Point, hms.map.MapPanel)
	 */
	@Override
	public boolean hitTest(Point pt, MapPanel map)
	{
		BasinElement2 found = map.findElementAt(pt);
		return found != null && found.equals(element);
	}

	/* (non-Javadoc)
	 * @see hms.map.DragAction#getTarget()
	 */
	@Override
	public Object getTarget()
	{
		return element;
	}
}
