// Stand-in for hec.gfx2d.G2dTitle (outside library, not served): the title line above a plot.
package hec.gfx2d;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class G2dTitle extends JComponent {
    private String text = "";

    public G2dTitle() {
        setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        revalidate();
        repaint();
    }

    /** Sizes for the normal, smallest, small-window and large-window cases; the normal size is used. */
    public void setFontSizes(int normal, int smallest, int small, int large) {
        setFont(getFont().deriveFont((float) normal));
        revalidate();
    }

    public void setForeground(String color) {
        setForeground(G2dColors.parse(color, getForeground()));
    }

    public TitleDrawProp getTitleProperties() {
        TitleDrawProp p = new TitleDrawProp();
        p.text = text;
        p.fontSize = getFont().getSize();
        p.color = getForeground();
        return p;
    }

    public void setProperties(TitleDrawProp p) {
        setText(p.text);
        setFont(getFont().deriveFont((float) p.fontSize));
        setForeground(p.color);
    }

    /** Asks for a new title text. */
    public void editProperties() {
        String s = JOptionPane.showInputDialog(this, "Title", text);
        if (s != null) {
            setText(s);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(fm.stringWidth(text), text.isEmpty() ? 4 : fm.getHeight() + 6);
    }

    @Override
    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(getFont());
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, 3 + fm.getAscent());
    }
}
