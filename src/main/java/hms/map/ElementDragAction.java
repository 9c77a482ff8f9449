package hms.map;

import hms.map.layer.CentroidLayer;
import hms.model.basin.layer.BasinInfo;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Determines what happens when an user drags an element on the MapPanel.
 */
final class ElementDragAction implements DragAction
{
	// data
	private BasinInfo feature;
	
	// helpers
	final MapMouseTool tool;
	
	ElementDragAction(MapMouseTool mouse, BasinInfo reach)
	{
		tool = mouse;
		this.feature = reach;
	}
	
	/* (non-Javadoc)
	 * @see hms.map.DragAction#drag(java.awt.Point, hms.map.MapPanel)
	 */
	@Override
	public void drag(Point point, MapPanel map)
	{
		// Move the element as the user drags it
		Point2D newPosition = map.toViewPoint((int) point.getX(), (int) point.getY(), (Point2D) null);
		// Coordinates change on every drag event so the element follows the mouse; only the
		// centroid layer is flagged for redraw.
		feature.setCoordinates(newPosition.getX(), newPosition.getY());
		// Mark the layer in the cache as needing to be updated
		map.getLayerManager().setLabel(CentroidLayer.class.getName());
		map.repaint();
	}

	/* (non-Javadoc)
	 * @see hms.map.DragAction#release(java.awt.Point, hms.map.MapPanel)
	 */
	@Override
	public void release(Point point, MapPanel map)
	{
		// Only the release records the final position through the basin's spatial properties.
		Point2D newPosition = map.toViewPoint((int) point.getX(), (int) point.getY(), (Point2D) null);
		map.getBasin().getSpatialProperties().setBreakPointRange(feature.getName(), newPosition.getX(), newPosition.getY());
	}
	
	/* (non-Javadoc)
	 * @see hms.map.DragAction#hitTest(java.awt.Point, hms.map.MapPanel)
	 */
	@Override
	public boolean hitTest(Point pt, MapPanel map)
	{
		BasinInfo sb = map.findReachAt(pt);

		// Hit only when the reach under the point is this handler's feature; a press anywhere else
		// pans.
		return sb != null && sb.equals(feature);
	}
	
	/* (non-Javadoc)
	 * @see hms.map.DragAction#getTarget()
	 */
	@Override
	public Object getTarget()
	{
		return feature;
	}
}
