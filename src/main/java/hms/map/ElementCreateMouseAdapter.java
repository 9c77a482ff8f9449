/*
 * Mouse adapter for placing a new basin element of a fixed type. Releasing the left button over a
 * MapPanel turns the click position into world points and opens a NewElementDialog for that type
 * at that spot. Any other button only beeps, and only when the settings enable beeping.
 */
package hms.map;

import hec.map.WorldPt;
import hms.Hms;
import hms.gui.actions2.MainFrame;
import hms.model.basin.BasinModel2;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

public class ElementCreateMouseAdapter extends BaseMapMouseAdapter {
	private static Logger logger = Logger
			.getLogger(ElementCreateMouseAdapter.class.getName());
	private ElementType elementType;
	private int index;

	public ElementCreateMouseAdapter(ElementType elementType, int index) {
		super();
		this.elementType = elementType;
		this.index = index;
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		openCreateDialog(evt, elementType);
	}

	private void openCreateDialog(MouseEvent evt, ElementType elementType) {
		if (!(evt.getSource() instanceof MapPanel)) {
			return;
		}

		MapPanel win = (MapPanel) evt.getSource();

		// Both world points come from the same mouse position converted to view coordinates; the
		// second conversion is passed the first point. After initDialog, the panel is repainted
		// and focus goes back to it.
		if (evt.getButton() == MouseEvent.BUTTON1) {
			// create a Subbasin, Junction, etc. at the clicked point
			Point2D point0 = win.toViewPoint(evt.getX(), evt.getY(), (Point2D) null);
			WorldPt w0 = new WorldPt(point0.getX(), point0.getY());
			Point2D point1 = win.toViewPoint(evt.getX(), evt.getY(), point0);
			WorldPt w1 = new WorldPt(point1.getX(), point1.getY());

			// create a dialog window for entering the element attributes
			BasinModel2 basin = win.getBasin();
			MainFrame parent = Hms.hmsFrame();
			NewElementDialog d = new NewElementDialog(parent, basin,
					elementType, w0, w1);
			d.setLocationRelativeTo(win);
			d.initDialog();
			win.repaint();
			win.requestFocusInWindow();
		} else {
			if (DataStore.getSettings().isBeepEnabled()) {
				beep();
			}
		}
	}

}
