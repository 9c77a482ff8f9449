/*
 * Draws a reach with two clicks on a MapPanel. The first left release records the start point.
 * Later mouse moves draw a rubber-band line from it in XOR mode. The second left release turns
 * both points into map coordinates and opens NewElementDialog for a reach, then clears the points.
 * Other buttons beep when sound warnings are on and leave the state unchanged.
 */
package hms.map;

import hec.map.WorldPt;

import hms.Hms;
import hms.gui.actions2.MainFrame;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

public class ReachMouseAdapter extends BaseMapMouseAdapter {

    private static Logger logger = Logger.getLogger(ReachMouseAdapter.class.getName());

    /**
     * Null while waiting for the first click; set until the second click completes the reach.
     */
    protected Point firstPoint = null;
    /**
     * End of the rubber-band line now on screen. It is kept so the line can be erased by drawing
     * it again.
     */
    protected Point lastPoint = null;


    public ReachMouseAdapter() {
        super();
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getSource() instanceof MapPanel) {
            MapPanel mapView = (MapPanel) e.getSource();

            if (e.getButton() != MouseEvent.BUTTON1) {
                if (ProjectDataRegistry.getSettings().isUseSoundForWarning()) {
                    beep();
                }
                return;
            }

            if (firstPoint == null) {
                // A copy is kept rather than the event's own point.
                firstPoint = new Point(e.getPoint());
            } else {
                Point2D pt1 = mapView.toMapPoint(firstPoint.x, firstPoint.y, (Point2D) null);
                WorldPt ptStart = new WorldPt(pt1.getX(), pt1.getY());

                // pt1 is passed in only after its coordinates have been copied into ptStart, so
                // the start is fixed even if the call writes into pt1.
                Point2D pt2 = mapView.toMapPoint(e.getX(), e.getY(), pt1);
                WorldPt ptEnd = new WorldPt(pt2.getX(), pt2.getY());

                BasinModel2 basin = mapView.getBasin();
                MainFrame frame = Hms.hmsFrame();
                // The dialog receives the end point before the start point.
                NewElementDialog dialog = new NewElementDialog(frame, basin, ElementType.REACH, ptEnd, ptStart);

                dialog.setLocationRelativeTo(mapView);
                dialog.initDialog();

                // Both points are cleared so the next click begins a new reach.
                firstPoint = null;
                lastPoint = null;

                // The repaint removes the XOR line left on screen.
                mapView.repaint();
                mapView.requestFocusInWindow();
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (e.getSource() instanceof MapPanel) {
            MapPanel mapView = (MapPanel) e.getSource();

            if (firstPoint != null) {
                Graphics2D g2 = (Graphics2D) mapView.getGraphics();
                // In XOR mode, drawing the same line twice restores the pixels, which is how the
                // previous segment is erased.
                g2.setXORMode(Color.white);

                // On the first move after a click there is no line to erase yet.
                if (lastPoint != null) {
                    g2.drawLine(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y);
                }

                lastPoint = e.getPoint();
                g2.drawLine(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y);

                g2.dispose();
            }

            // The base handler adds the coordinate tooltip and cursor only when the source is a
            // MapView2.
            super.mouseMoved(e);
        }
    }
}
