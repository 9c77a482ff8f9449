/*
 * Mouse adapter for the map zoom tool. A left press starts a drag, and each drag event erases the
 * previous rubber-band rectangle and draws the new one in XOR mode. The release discards a
 * rectangle under 3 pixels in either direction. Otherwise it converts the rectangle's corners to
 * world coordinates and stores them as the basin run settings' last view. A right press instead
 * doubles the current view's width and height about its center, clipped to the region extents. The
 * dragging flag, pressPoint and lastRect carry state from press through drag to release.
 */
package hms.map;

import hec.map.WorldPt;
import hec.map.WorldRect;
import hms.IconStore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class ZoomMouseAdapter extends BaseMapMouseAdapter {
	private static Logger logger = Logger.getLogger(ZoomMouseAdapter.class
			.getName());

	/** Is true if a drag is in progress, is false otherwise. */
	protected boolean dragging = false;

	/** The press event's point in screen units. */
	protected Point pressPoint = new Point();

	/** The point currently updated during a mouse drag. */
	protected Point currentPoint = new Point();

	/** The drag rectangle. */
	protected Rectangle dragRect = new Rectangle();

	/** The previous drag rectangle. */
	protected Rectangle lastRect = new Rectangle();

	protected Cursor zoomCursor;

	/** Constructor. */
	public ZoomMouseAdapter() {
		// load the cursor
		ImageIcon icon = IconStore.getIcon("MAP_Cursor_Zoom");
		// The cursor's hotspot is pixel (5,5) of the icon image.
		zoomCursor = Toolkit.getDefaultToolkit().createCustomCursor(
				icon.getImage(), new Point(5, 5), "ZoomIn Cursor");

	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		if (!(evt.getSource() instanceof MapPanel)) {
			return;
		}

		MapPanel mapView = (MapPanel) evt.getSource();

		// flag, drag in progress?
		if (!dragging) {
			return;
		}

		// get drag rectangle
		currentPoint = evt.getPoint();

		// Starting from a zero-size rectangle at the press point and adding the current point
		// gives a normalized rectangle for any drag direction. For example, press (50,40) and
		// release (20,60) yield x 20, y 40, width 30 and height 20.
		dragRect.setLocation(pressPoint);
		dragRect.setSize(0, 0);
		dragRect.add(currentPoint);
		// A drag narrower or shorter than 3 pixels changes no view. Drawing the last XOR rectangle
		// once more erases it from the screen.
		if ((dragRect.getWidth() < 3) || (dragRect.getHeight() < 3)) {
			Graphics g = mapView.getGraphics();
			g.setXORMode(new Color(255, 255, 255));
			if ((lastRect.getHeight() != 0) && (lastRect.getWidth() != 0)) {

				g.drawRect((int) lastRect.getX(), (int) lastRect.getY(),
						(int) lastRect.getWidth(), (int) lastRect.getHeight());
			}
			g.setPaintMode();
			g.dispose();
		} else {
			if (mapView != null) {
				// Both corners go through toWorldPoint; init followed by grow yields the world
				// rectangle spanning them.
				WorldPt p1 = toWorldPoint(evt, pressPoint);
				WorldPt p2 = toWorldPoint(evt, currentPoint);
				WorldRect r = new WorldRect();
				r.init(p1);
				r.grow(p2);
				mapView.getBasin().getRunSettings().setLastView(r);
			}
		}
		dragging = false;
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		if (!(evt.getSource() instanceof MapPanel)) {
			return;
		}

		MapPanel mapView = (MapPanel) evt.getSource();
		mapView.resetDragState();

		if (evt.getButton() == MouseEvent.BUTTON1) {
			// start drag
			pressPoint = evt.getPoint();
			// lastRect starts empty at the press point, and only non-empty rectangles are drawn,
			// so the first drag event has nothing to erase.
			lastRect.setLocation(pressPoint);
			lastRect.setSize(0, 0);
			dragging = true;
		} else if (evt.getButton() == MouseEvent.BUTTON3) {
			if (mapView != null) {
				WorldRect newRect = new WorldRect(mapView.getMapView()
						.getWorldRect());
				// Adding half the width and height on each side doubles the extent about the same
				// center. A view from w=0 to e=100 that is 40 tall becomes w=-50 to e=150 and 80
				// tall. The intersection with the region extents then keeps the view inside the
				// region.
				double width = Math.abs(newRect.w - newRect.e);
				double height = Math.abs(newRect.n - newRect.s);
				newRect.n = newRect.n + 0.5 * height;
				newRect.s = newRect.s - 0.5 * height;
				newRect.w = newRect.w - 0.5 * width;
				newRect.e = newRect.e + 0.5 * width;

				WorldRect wr = mapView.getRegionExtents().getIntersection(
						newRect);
				mapView.getBasin().getRunSettings().setLastView(wr);
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		if (!(evt.getSource() instanceof MapPanel)) {
			return;
		}

		MapPanel mapView = (MapPanel) evt.getSource();

		if (mapView == null) {
			return;
		}

		// flag, is a drag in progress?
		if (!dragging) {
			return;
		}

		// get current points
		Graphics g = mapView.getGraphics();
		g.setXORMode(new Color(255, 255, 255));
		currentPoint = evt.getPoint();

		// compute the drag rectangle (bounds can be 0)
		dragRect.setLocation(pressPoint);
		dragRect.setSize(0, 0);
		dragRect.add(currentPoint);

		// undraw the previous xor rectangle
		if ((lastRect.getHeight() != 0) && (lastRect.getWidth() != 0)) {
			g.drawRect((int) lastRect.getX(), (int) lastRect.getY(), (int) lastRect.getWidth(),
					(int) lastRect.getHeight());
		}

		// redraw the drag rectangle
		if ((dragRect.getHeight() != 0) && (dragRect.getWidth() != 0)) {
			g.drawRect((int) dragRect.getX(), (int) dragRect.getY(), (int) dragRect.getWidth(),
					(int) dragRect.getHeight());
		}
		g.setPaintMode();
		g.dispose();

		// update the previous xor rectangle
		lastRect.setBounds(dragRect);
	}

	@Override
	public Cursor getCursor() {
		if (zoomCursor == null) {
			return Cursor.getDefaultCursor();
		} else {
			return zoomCursor;
		}
	}

}
