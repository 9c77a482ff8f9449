// Stand-in for hec.gfx2d.LegendPanel (outside library, not served): lists the curves of a plot, each with a sample of its line.
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import rma.util.RmaSymbol;

public class LegendPanel extends JPanel {
    private final G2dPanel panel;
    private final List<G2dLabel> labels = new ArrayList<>();
    private final List<G2dGlyph> glyphs = new ArrayList<>();
    private LegendPanelProp properties = new LegendPanelProp();

    public LegendPanel(G2dPanel panel) {
        super(new FlowLayout(FlowLayout.LEFT, 8, 2));
        this.panel = panel;
        setOpaque(false);
    }

    public int getLegendItemCount() {
        return labels.size();
    }

    public G2dLabel getLegendLabel(int i) {
        return labels.get(i);
    }

    public int getLegendPosition() {
        return properties.legendPosition;
    }

    public LegendPanelProp getProperties() {
        properties.legendVisible = isVisible();
        return properties;
    }

    public void setProperties(LegendPanelProp p) {
        properties = p;
    }

    /** Rebuilds the items from the curves of the plot. */
    public void rebuildall() {
        removeAll();
        labels.clear();
        glyphs.clear();
        for (Viewport vp : panel.getViewports()) {
            for (G2dGlyph glyph : vp.getGlyphVector()) {
                G2dLabel l = new G2dLabel(glyph.getLine().getName(), new LineIcon(glyph.getLine().getProperties()));
                labels.add(l);
                glyphs.add(glyph);
                add(l);
            }
        }
        revalidate();
        repaint();
    }

    public void refreshLegendItems() {
        rebuildall();
    }

    private int itemAt(hec.geometry.LocalPt pt) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getBounds().contains(pt.x, pt.y)) {
                return i;
            }
        }
        return -1;
    }

    /** Marks the item under the point as selected (underlined), clearing the others. */
    public void objectSelect(hec.geometry.LocalPt pt, int modifiers) {
        int hit = itemAt(pt);
        for (int i = 0; i < labels.size(); i++) {
            String name = glyphs.get(i).getLine().getName();
            labels.get(i).setText(i == hit ? "<html><u>" + name + "</u></html>" : name);
        }
    }

    /** A menu for the item under the point: change the colour of its line. */
    public void objectPopupMenu(hec.geometry.LocalPt pt, int modifiers) {
        int hit = itemAt(pt);
        if (hit < 0) {
            return;
        }
        G2dLineProperties p = glyphs.get(hit).getLine().getProperties();
        javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
        javax.swing.JMenuItem color = new javax.swing.JMenuItem("Line Color...");
        color.addActionListener(e -> {
            java.awt.Color c = javax.swing.JColorChooser.showDialog(this, glyphs.get(hit).getLine().getName(), p.getLineColor());
            if (c != null) {
                p.setLineColor(c);
                panel.paintGfx();
            }
        });
        menu.add(color);
        menu.show(this, pt.x, pt.y);
    }

    /** A short sample of a curve's line and symbol. */
    private static final class LineIcon implements Icon {
        private final G2dLineProperties p;

        LineIcon(G2dLineProperties p) {
            this.p = p;
        }

        @Override
        public void paintIcon(Component c, Graphics g0, int x, int y) {
            Graphics2D g = (Graphics2D) g0.create();
            int mid = y + getIconHeight() / 2;
            if (p.getFillType() != 0) {
                g.setColor(p.getFillColor());
                g.fillRect(x, y + 2, getIconWidth(), getIconHeight() - 4);
            }
            if (p.getDrawLine()) {
                g.setColor(p.getLineColor());
                g.setStroke(new BasicStroke(Math.max(1f, p.getLineWidth())));
                g.drawLine(x, mid, x + getIconWidth(), mid);
            }
            if (p.getDrawPoints()) {
                RmaSymbol.draw(g, x + getIconWidth() / 2, mid, p.getSymbolType(), p.getSymbolLineColor(), p.getSymbolFillColor(),
                        Math.max(2f, p.getSymbolSize() / 2f));
            }
            g.dispose();
        }

        @Override
        public int getIconWidth() {
            return 24;
        }

        @Override
        public int getIconHeight() {
            return 12;
        }
    }
}
