// Stand-in for rma.util.RmaSymbol (outside library, not served): draws a point symbol (square, circle, triangle ...) with Java2D.
package rma.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public final class RmaSymbol {
    private RmaSymbol() {
    }

    /**
     * Draws symbol (taken modulo 8: square, circle, triangle, diamond, down triangle, plus, cross, star) centred at
     * (x, y) with half-size radius, filled with fill (when not null) and outlined with outline.
     */
    public static void draw(Graphics2D g, int x, int y, int symbol, Color outline, Color fill, float radius) {
        Shape s = shape(symbol, x, y, radius);
        Color old = g.getColor();
        Stroke oldStroke = g.getStroke();
        int kind = Math.floorMod(symbol, 8);
        if (fill != null && kind < 5) {
            g.setColor(fill);
            g.fill(s);
        }
        if (outline != null) {
            g.setColor(outline);
            g.setStroke(new BasicStroke(1f));
            g.draw(s);
        }
        g.setColor(old);
        g.setStroke(oldStroke);
    }

    private static Shape shape(int symbol, double x, double y, double r) {
        Path2D.Double p = new Path2D.Double();
        switch (Math.floorMod(symbol, 8)) {
            case 0:
                return new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
            case 1:
                return new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
            case 2:
                p.moveTo(x, y - r);
                p.lineTo(x + r, y + r);
                p.lineTo(x - r, y + r);
                p.closePath();
                return p;
            case 3:
                p.moveTo(x, y - r);
                p.lineTo(x + r, y);
                p.lineTo(x, y + r);
                p.lineTo(x - r, y);
                p.closePath();
                return p;
            case 4:
                p.moveTo(x - r, y - r);
                p.lineTo(x + r, y - r);
                p.lineTo(x, y + r);
                p.closePath();
                return p;
            case 5:
                p.moveTo(x - r, y);
                p.lineTo(x + r, y);
                p.moveTo(x, y - r);
                p.lineTo(x, y + r);
                return p;
            case 6:
                p.moveTo(x - r, y - r);
                p.lineTo(x + r, y + r);
                p.moveTo(x - r, y + r);
                p.lineTo(x + r, y - r);
                return p;
            default:
                for (int i = 0; i < 4; i++) {
                    double a = Math.PI * i / 4;
                    p.moveTo(x - r * Math.cos(a), y - r * Math.sin(a));
                    p.lineTo(x + r * Math.cos(a), y + r * Math.sin(a));
                }
                return p;
        }
    }
}
