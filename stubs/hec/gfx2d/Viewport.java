// Stand-in for hec.gfx2d.Viewport (outside library, not served): one plotting area of a G2dPanel; draws its curves and markers with Java2D against a shared x axis and two y axes.
package hec.gfx2d;

import hec.geometry.Axis;
import hec.geometry.Scale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class Viewport extends JPanel implements G2dComponent {
    private static final Logger LOGGER = Logger.getLogger(Viewport.class.getName());
    private final G2dPanel panel;
    private final Axis xAxis;
    private final Axis y1 = new Axis("Y1");
    private final Axis y2 = new Axis("Y2");
    private final Vector<Scale> scales = new Vector<>();
    private final Vector<G2dGlyph> glyphs = new Vector<>();
    private final List<G2dMarkerPoint> _markerPoints = new ArrayList<>();
    private final List<G2dMarkerLine> axisMarkers = new ArrayList<>();
    private final Map<String, AxisLabel> axisLabels = new HashMap<>();
    private final Map<String, AxisTics> axisTics = new HashMap<>();
    private ViewportDrawProp properties = new ViewportDrawProp();
    private MouseAdapter mouseAdapter;

    public Viewport(G2dPanel panel, String name, Axis xAxis) {
        this.panel = panel;
        this.xAxis = xAxis;
        setName(name);
        setOpaque(false);
        scales.add(new Scale(xAxis, y1));
        scales.add(new Scale(xAxis, y2));
        axisLabels.put("y1", new AxisLabel(panel, 2));
        axisLabels.put("y2", new AxisLabel(panel, 3));
        axisTics.put("y1", new AxisTics(panel, this, y1, 2));
        axisTics.put("y2", new AxisTics(panel, this, y2, 3));
    }

    /** "X1", "Y1" or "Y2" (any case), or an axis name. */
    public Axis getAxis(String name) {
        if (name.equalsIgnoreCase("X1") || name.equals(xAxis.getName())) {
            return xAxis;
        }
        if (name.equalsIgnoreCase("Y1") || name.equals(y1.getName())) {
            return y1;
        }
        if (name.equalsIgnoreCase("Y2") || name.equals(y2.getName())) {
            return y2;
        }
        return null;
    }

    /** "x1", "y1" or "y2"; null for an axis the viewport does not have. */
    public AxisLabel getAxisLabel(String name) {
        return name.equalsIgnoreCase("x1") ? panel.getXAxisLabel() : axisLabels.get(name.toLowerCase());
    }

    public AxisTics getAxisTics(String name) {
        return name.equalsIgnoreCase("x1") ? panel.getXAxisTics() : axisTics.get(name.toLowerCase());
    }

    public Vector<G2dGlyph> getGlyphVector() {
        return glyphs;
    }

    public Vector<Scale> getScaleVector() {
        return scales;
    }

    public void addG2dObject(G2dObject object, G2dLineProperties props) {
        addG2dObject(object, props, scales.get(0));
    }

    /** Adds one curve per data column of the object, drawn with props against scale (the y1 scale when null). */
    public void addG2dObject(G2dObject object, G2dLineProperties props, Scale scale) {
        Scale s = scale == null ? scales.get(0) : scale;
        G2dLineProperties p = props == null ? new G2dLineProperties() : props;
        double[] x = object.getXValues();
        for (int c = 0; c < object.getCurveCount(); c++) {
            String name = c == 0 ? object.getName() : object.getName() + " " + (c + 1);
            G2dLine line = object.isTimeSeries() ? new G2dTimeSeriesLine(name, p) : new G2dLine(name, p);
            double[] y = object.getYValues(c);
            line.setLineData(x, y, Math.min(x.length, y == null ? 0 : y.length));
            glyphs.add(new G2dGlyph(object, line, s));
        }
        panel.dataChanged();
    }

    public void removeGlyph(G2dGlyph glyph) {
        glyphs.remove(glyph);
        panel.dataChanged();
    }

    /** Removes all curves, and the markers too when all is true. */
    public void clearPlot(boolean all) {
        glyphs.clear();
        if (all) {
            axisMarkers.clear();
            _markerPoints.clear();
        }
        panel.dataChanged();
    }

    public void addAxisMarker(G2dMarkerProperties props) {
        axisMarkers.add(new G2dMarkerLine(props));
        repaint();
    }

    public List<G2dMarkerLine> getAxisMarkers() {
        return axisMarkers;
    }

    public void deleteAllMarkerLines() {
        axisMarkers.clear();
        repaint();
    }

    public void addAxisPointMarker(G2dMarkerPointProperties props) {
        _markerPoints.add(new G2dMarkerPoint(props));
        repaint();
    }

    public ViewportDrawProp getProperties() {
        return properties.copy();
    }

    public void setProperties(ViewportDrawProp p) {
        properties = p.copy();
        repaint();
    }

    public void setBackground(String color) {
        properties.background = G2dColors.parse(color, properties.background);
        repaint();
    }

    public void setBackgroundVisible(boolean visible) {
        properties.backgroundVisible = visible;
        repaint();
    }

    public void setBorderColor(String color) {
        properties.border = G2dColors.parse(color, properties.border);
        repaint();
    }

    @Override
    public void setMouseAdapter(String adapterClassName) {
        try {
            MouseAdapter a = (MouseAdapter) Class.forName(adapterClassName).getDeclaredConstructor().newInstance();
            if (mouseAdapter != null) {
                removeMouseListener(mouseAdapter);
                removeMouseMotionListener(mouseAdapter);
                removeMouseWheelListener(mouseAdapter);
            }
            mouseAdapter = a;
            addMouseListener(a);
            addMouseMotionListener(a);
            addMouseWheelListener(a);
        } catch (ReflectiveOperationException | ClassCastException e) {
            LOGGER.log(Level.WARNING, "Mouse adapter {0} is not available", adapterClassName);
        }
    }

    /** Sets the y axes to the range of their curves; returns the x range as {min, max}. */
    double[] updateRanges() {
        double[] x = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        double[][] y = {{Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY}, {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY}};
        for (G2dGlyph glyph : glyphs) {
            G2dLine line = glyph.getLine();
            double[] yr = glyph.getScale().getAxis(1) == y2 ? y[1] : y[0];
            for (int i = 0; i < line.getCount(); i++) {
                double xv = line.getX()[i];
                double yv = line.getY()[i];
                if (G2dLine.missing(xv) || G2dLine.missing(yv)) {
                    continue;
                }
                x[0] = Math.min(x[0], xv);
                x[1] = Math.max(x[1], xv);
                yr[0] = Math.min(yr[0], yv);
                yr[1] = Math.max(yr[1], yv);
            }
        }
        for (G2dMarkerLine m : axisMarkers) {
            if (m.getProperties().drawOnAxis == 1) {
                y[0][0] = Math.min(y[0][0], m.getProperties().markerValue);
                y[0][1] = Math.max(y[0][1], m.getProperties().markerValue);
            }
        }
        y1.setDataRange(y[0][0] <= y[0][1] ? y[0][0] : Double.NaN, y[0][0] <= y[0][1] ? y[0][1] : Double.NaN);
        y2.setDataRange(y[1][0] <= y[1][1] ? y[1][0] : Double.NaN, y[1][0] <= y[1][1] ? y[1][1] : Double.NaN);
        return x;
    }

    boolean usesY2() {
        for (G2dGlyph g : glyphs) {
            if (g.getScale().getAxis(1) == y2) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle r = new Rectangle(0, 0, getWidth() - 1, getHeight() - 1);
        if (properties.backgroundVisible) {
            g.setColor(properties.background);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(new Color(225, 225, 225));
        for (double v : AxisTics.ticValues(xAxis, panel.isTimeAxis())) {
            int px = (int) Math.round(r.x + xAxis.fraction(v) * r.width);
            g.drawLine(px, r.y, px, r.y + r.height);
        }
        for (double v : AxisTics.ticValues(y1, false)) {
            int py = (int) Math.round(r.y + r.height - y1.fraction(v) * r.height);
            g.drawLine(r.x, py, r.x + r.width, py);
        }
        g.clip(new Rectangle(0, 0, getWidth(), getHeight()));
        for (G2dGlyph glyph : new ArrayList<>(glyphs)) {
            glyph.getLine().draw(g, r, xAxis, glyph.getScale().getAxis(1));
        }
        for (G2dMarkerLine m : axisMarkers) {
            drawMarker(g, r, m.getProperties());
        }
        for (G2dMarkerPoint m : _markerPoints) {
            G2dMarkerPointProperties p = m.getProperties();
            int px = (int) Math.round(r.x + xAxis.fraction(p.xValue) * r.width);
            int py = (int) Math.round(r.y + r.height - y1.fraction(p.yValue) * r.height);
            g.setColor(p.color);
            g.fillOval(px - 3, py - 3, 7, 7);
            g.drawString(p.label, px + 5, py - 5);
        }
        g.setStroke(new BasicStroke(1f));
        g.setColor(properties.border);
        g.drawRect(r.x, r.y, r.width, r.height);
        g.dispose();
    }

    private void drawMarker(Graphics2D g, Rectangle r, G2dMarkerProperties p) {
        float[] dash = p.linePattern.length == 0 ? null : p.linePattern;
        g.setStroke(new BasicStroke(Math.max(p.lineWidth, 0.5f), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        g.setFont(p.labelFont);
        FontMetrics fm = g.getFontMetrics();
        if (p.drawOnAxis == 0) {
            int px = (int) Math.round(r.x + xAxis.fraction(p.markerValue) * r.width);
            if (p.drawLine) {
                g.setColor(p.lineColor);
                g.drawLine(px, r.y, px, r.y + r.height);
            }
            if (p.drawLabel && p.markerLabel != null) {
                g.setColor(p.labelColor);
                int y = p.labelPosition == 0 ? r.y + r.height - 4 : r.y + fm.getAscent() + 2;
                g.drawString(p.markerLabel, px + 3, y);
            }
        } else {
            int py = (int) Math.round(r.y + r.height - y1.fraction(p.markerValue) * r.height);
            if (p.drawLine) {
                g.setColor(p.lineColor);
                g.drawLine(r.x, py, r.x + r.width, py);
            }
            if (p.drawLabel && p.markerLabel != null) {
                g.setColor(p.labelColor);
                int x = p.labelPosition == 0 ? r.x + 4 : r.x + r.width - 4 - fm.stringWidth(p.markerLabel);
                g.drawString(p.markerLabel, x, py - 3);
            }
        }
    }
}
