// Stand-in for hec.map.MapLabelItem (outside library, not served): a text label placed at a screen point, drawn with Java2D, optionally with a halo.
package hec.map;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class MapLabelItem {
    private final String text;
    private final Font font;
    private final Color color;
    private final Color halo;
    private final List<String> lines = new ArrayList<>();
    private final LocalRect rect;
    private final int ascent;
    private final int lineHeight;

    /**
     * text is placed with its baseline-left corner at (x + offsetX + gap, y + offsetY), the font scaled by scale;
     * wrap puts each word on its own line.
     */
    public MapLabelItem(String text, int x, int y, int offsetX, int offsetY, int gap, float scale, Font font, Color color,
            Color halo, boolean wrap, Graphics g) {
        this.text = text;
        this.font = font.deriveFont(font.getSize2D() * scale);
        this.color = color;
        this.halo = halo;
        if (wrap) {
            for (String w : text.trim().split("\\s+")) {
                lines.add(w);
            }
        } else {
            lines.add(text);
        }
        FontMetrics fm = g.getFontMetrics(this.font);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        ascent = fm.getAscent();
        lineHeight = fm.getHeight();
        int left = x + offsetX + gap;
        int top = y + offsetY - ascent;
        rect = new LocalRect(left, top, left + width, top + lineHeight * lines.size());
    }

    public String getText() {
        return text;
    }

    public LocalRect getLocalRect() {
        return rect;
    }

    public boolean intersects(MapLabelItem other) {
        return rect.intersects(other.rect);
    }

    public void draw(Graphics g) {
        Font old = g.getFont();
        Color oldColor = g.getColor();
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            int by = rect.t + ascent + i * lineHeight;
            if (halo != null) {
                g.setColor(halo);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        g.drawString(lines.get(i), rect.l + dx, by + dy);
                    }
                }
            }
            g.setColor(color);
            g.drawString(lines.get(i), rect.l, by);
        }
        g.setFont(old);
        g.setColor(oldColor);
    }
}
