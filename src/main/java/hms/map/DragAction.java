package hms.map;

import java.awt.Point;

/**
 * Describe all the actions that must support dragging and dropping features in a basin on the map
 */
interface DragAction
{
	/**
	 * Called when the user is dragging the mouse over a map.
	 * @param point java.awt.Point the user moved the mouse to.
	 * @param map MapPanel the mouse was over.
	 */
	public void drag(Point point, MapPanel map);
	/**
	 * Called when the user finishes dragging the mouse over a map.
	 * @param point java.awt.Point where the user released the mouse.
	 * @param map MapPanel the user was dragging over.
	 */
	public void release(Point point, MapPanel map);
	/**
	 * Returns whether the mouse is currently over an object which 
	 * can be dragged with the mouse.
	 * 
	 * @param pt java.awt.Point where the mouse is located.
	 * @param map MapPanel which is being dragged.
	 * @return boolean indicating whether the mouse is over a valid 
	 * drag target.
	 */
	public boolean hitTest(Point pt, MapPanel map);

	/**
	 * Returns the target of the drag.
	 * @return Object which is being dragged.
	 */
	public Object getTarget();
}
