/*
 * Renders combo-box entries by handing back each item panel itself, so a swatch paints its own
 * colour ramp.
 */
package hms.gui.choice;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/** Cell renderer that displays the swatch panels themselves. */
class ColorCellRenderer implements ListCellRenderer<Object>
{
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if (value instanceof JPanel sw)
        {
            return sw;
        }

        // Items that are not panels are logged and drawn as a blank panel instead of failing.
        ColorComboBox.LOG.log(Level.SEVERE, "Invalid Item Type");
        return new JPanel();
    }
}
