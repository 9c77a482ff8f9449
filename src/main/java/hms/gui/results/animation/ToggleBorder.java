/*
 * Draws a one-pixel frame that makes a selected toggle button look pressed in, reserving that
 * pixel on each side even when nothing is drawn.
 */
package hms.gui.results.animation;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Border of the min/max toggle buttons: sunken while the button is selected, flat otherwise.
 */
class ToggleBorder extends AbstractBorder {
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Unselected buttons and components that are not buttons draw nothing but keep the same
        // insets, so content does not shift on toggling.
        if (c instanceof AbstractButton && ((AbstractButton) c).isSelected()) {
            g.setColor(UIManager.getColor("controlShadow"));
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + height - 1);
            g.setColor(UIManager.getColor("controlLtHighlight"));
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }
}
