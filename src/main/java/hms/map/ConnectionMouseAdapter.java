package hms.map;

import hms.map.paint.Drawable;
import hms.model.ElementLocation;
import hms.model.basin.BasinElement2;
import hms.task.BasinElementTask;
import hms.util.EventBus;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Map tool that joins the element it was started from to the element clicked next: a line
 * follows the cursor from the element, a left click on another element submits the
 * connection, and any other button or a click on empty map gives up. Either way the map goes
 * back to the ordinary map tool. While active it hosts the map's overlays.
 */
public abstract class ConnectionMouseAdapter extends BaseMapMouseAdapter implements OverlayHost, Drawable {

    private static Logger logger = Logger.getLogger(ConnectionMouseAdapter.class.getName());

    private final List<MapOverlay> overlays = new ArrayList<>();
    private BasinElement2 source;
    private Point cursor;
    private MapPanel map;

    protected void setSource(BasinElement2 element) {
        this.source = element;
    }

    /**
     * Fills the task with the link from the source element to the target.
     */
    protected abstract BasinElementTask createTask(BasinElement2 source, BasinElement2 target);

    @Override
    public void addOverlay(MapOverlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    @Override
    public void removeOverlay(MapOverlay overlay) {
        overlays.remove(overlay);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (e.getSource() instanceof MapPanel) {
            cursor = e.getPoint();
            map = (MapPanel) e.getSource();
            map.repaint();
        }
        super.mouseMoved(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!(e.getSource() instanceof MapPanel)) {
            return;
        }
        MapPanel map = (MapPanel) e.getSource();
        BasinElement2 target = e.getButton() == MouseEvent.BUTTON1 ? map.findElementAt(e.getPoint()) : null;
        if (source != null && target != null && target != source) {
            EventBus.submit(createTask(source, target));
            map.removeBasinLayers();
        }
        source = null;
        cursor = null;
        map.setMouseTool(new MapMouseTool());
        map.repaint();
    }

    /**
     * Draws the hosted overlays, then the line from the source element to the cursor.
     */
    @Override
    public void paint(Graphics g) {
        for (MapOverlay overlay : new ArrayList<>(overlays)) {
            try {
                overlay.paint(g);
            } catch (Exception ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }
        if (source == null || cursor == null || map == null || source.getRoutingSettings() == null) {
            return;
        }
        ElementLocation loc = source.getRoutingSettings();
        Point start = map.modelToScreen(loc.getCanvasX(), loc.getCanvasY(), null);
        g.setColor(Color.BLACK);
        g.drawLine(start.x, start.y, cursor.x, cursor.y);
    }
}
