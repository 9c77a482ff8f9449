// Stand-in for hec.gfx2d.AxisLabel (outside library, not served): the caption of a plot axis, drawn sideways for y axes.
package hec.gfx2d;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class AxisLabel extends JComponent {
    private final G2dPanel panel;
    /** 0 below (x axis), 2 left (y1), 3 right (y2). */
    private final int position;
    private String text = "";

    public AxisLabel(G2dPanel panel, int position) {
        this.panel = panel;
        this.position = position;
        setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
    }

    public G2dPanel getG2dPanel() {
        return panel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        revalidate();
        repaint();
    }

    public void setFontSize(int size) {
        setFont(getFont().deriveFont((float) size));
        revalidate();
    }

    public void setForeground(String color) {
        setForeground(G2dColors.parse(color, getForeground()));
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int w = text.isEmpty() ? 0 : fm.stringWidth(text);
        int h = text.isEmpty() ? 4 : fm.getHeight() + 4;
        return position == 0 ? new Dimension(w, h) : new Dimension(h, w);
    }

    @Override
    protected void paintComponent(Graphics g0) {
        if (text.isEmpty()) {
            return;
        }
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(getFont());
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(text);
        if (position == 0) {
            g.drawString(text, (getWidth() - w) / 2, 2 + fm.getAscent());
        } else if (position == 2) {
            g.rotate(-Math.PI / 2);
            g.drawString(text, -(getHeight() + w) / 2, 2 + fm.getAscent());
        } else {
            g.rotate(Math.PI / 2);
            g.drawString(text, (getHeight() - w) / 2, -2 - fm.getDescent());
        }
        g.dispose();
    }
}
