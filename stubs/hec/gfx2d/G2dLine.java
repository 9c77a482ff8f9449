// Stand-in for hec.gfx2d.G2dLine (outside library, not served): the x/y points of one curve and how they are drawn (Java2D).
package hec.gfx2d;

import hec.geometry.Axis;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;

import rma.util.RMAConst;
import rma.util.RmaSymbol;

public class G2dLine {
    protected final String name;
    protected G2dLineProperties properties;
    protected double[] xdata = new double[0];
    protected double[] ydata = new double[0];
    protected int count;

    public G2dLine(String name, G2dLineProperties properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public G2dLineProperties getProperties() {
        return properties;
    }

    public void setLineData(double[] x, double[] y, int n) {
        xdata = x == null ? new double[0] : x;
        ydata = y == null ? new double[0] : y;
        count = Math.min(n, Math.min(xdata.length, ydata.length));
    }

    double[] getX() {
        return xdata;
    }

    double[] getY() {
        return ydata;
    }

    int getCount() {
        return count;
    }

    static boolean missing(double v) {
        return RMAConst.isUndefinedValue(v);
    }

    /** Draws the curve into the plot rectangle r against the axes x and y. */
    void draw(Graphics2D g, Rectangle r, Axis x, Axis y) {
        G2dLineProperties p = properties;
        Path2D.Double path = new Path2D.Double();
        boolean open = false;
        double lastX = 0;
        double lastY = 0;
        for (int i = 0; i < count; i++) {
            if (missing(ydata[i]) || missing(xdata[i])) {
                open = open && p.getInterpolateMissing();
                continue;
            }
            double px = r.x + x.fraction(xdata[i]) * r.width;
            double py = r.y + r.height - y.fraction(ydata[i]) * r.height;
            if (!open) {
                path.moveTo(px, py);
                open = true;
            } else if (p.getLineStepStyle() == 1) {
                path.lineTo(px, lastY);
                path.lineTo(px, py);
            } else if (p.getLineStepStyle() >= 2) {
                path.lineTo(lastX, py);
                path.lineTo(px, py);
            } else {
                path.lineTo(px, py);
            }
            lastX = px;
            lastY = py;
        }
        if (p.getFillType() != 0 && count > 0) {
            Path2D.Double area = new Path2D.Double(path);
            area.lineTo(lastX, r.y + r.height);
            double firstX = r.x + x.fraction(xdata[0]) * r.width;
            area.lineTo(firstX, r.y + r.height);
            area.closePath();
            g.setColor(p.getFillColor());
            g.fill(area);
        }
        if (p.getDrawLine()) {
            float w = Math.max(p.getLineWidth(), 0.5f);
            float[] dash = p.getLinePattern();
            float[] scaled = null;
            if (dash.length > 0) {
                scaled = new float[dash.length];
                for (int i = 0; i < dash.length; i++) {
                    scaled[i] = dash[i] * w;
                }
            }
            g.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, scaled, 0f));
            g.setColor(p.getLineColor());
            g.draw(path);
        }
        if (p.getDrawPoints()) {
            float size = Math.max(p.getSymbolSize(), 1f);
            int skip = Math.max(p.getSkipPoints(), 0) + 1;
            double lastPx = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < count; i += skip) {
                if (missing(ydata[i]) || missing(xdata[i])) {
                    continue;
                }
                double px = r.x + x.fraction(xdata[i]) * r.width;
                if (p.getAutoSkipPoints() && px - lastPx < 2 * size) {
                    continue;
                }
                lastPx = px;
                double py = r.y + r.height - y.fraction(ydata[i]) * r.height;
                RmaSymbol.draw(g, (int) Math.round(px), (int) Math.round(py), p.getSymbolType(), p.getSymbolLineColor(),
                        p.getSymbolFillColor(), size / 2f);
            }
        }
    }
}
