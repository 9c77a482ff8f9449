// Stand-in for rma.swing.RmaJColorButton (outside library, not served): a button showing a colour; when editable, a click picks a new colour before the action listeners run.
package rma.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * Paints its colour as an inset swatch; a click opens a colour chooser, and cancelling or a
 * non-editable button skips the listeners.
 */
public class RmaJColorButton extends JButton {
    private Color color = Color.WHITE;
    private boolean editable = true;

    public RmaJColorButton() {
        setPreferredSize(new Dimension(40, 20));
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    public void setIsEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
        if (!editable) {
            return;
        }
        Color chosen = JColorChooser.showDialog(this, "Select Color", color);
        if (chosen == null) {
            return;
        }
        setColor(chosen);
        super.fireActionPerformed(event);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(color);
        g.fillRect(5, 4, Math.max(0, getWidth() - 10), Math.max(0, getHeight() - 8));
        g.setColor(Color.DARK_GRAY);
        g.drawRect(5, 4, Math.max(0, getWidth() - 11), Math.max(0, getHeight() - 9));
    }
}
