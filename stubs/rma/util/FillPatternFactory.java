// Stand-in for rma.util.FillPatternFactory (outside library, not served): makes a solid or hatched Paint for filling areas.
package rma.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

public final class FillPatternFactory {
    private FillPatternFactory() {
    }

    /**
     * 0 solid; 1 horizontal, 2 vertical, 3 forward diagonal, 4 backward diagonal, 5 cross, 6 diagonal cross hatching;
     * any other style a dotted fill.
     */
    public static Paint createFillPattern(int style, Color color) {
        if (style <= 0) {
            return color;
        }
        int n = 8;
        BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        switch (style) {
            case 1 -> g.drawLine(0, n / 2, n, n / 2);
            case 2 -> g.drawLine(n / 2, 0, n / 2, n);
            case 3 -> g.drawLine(0, n - 1, n - 1, 0);
            case 4 -> g.drawLine(0, 0, n - 1, n - 1);
            case 5 -> {
                g.drawLine(0, n / 2, n, n / 2);
                g.drawLine(n / 2, 0, n / 2, n);
            }
            case 6 -> {
                g.drawLine(0, n - 1, n - 1, 0);
                g.drawLine(0, 0, n - 1, n - 1);
            }
            default -> g.fillRect(n / 2 - 1, n / 2 - 1, 2, 2);
        }
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, n, n));
    }
}
