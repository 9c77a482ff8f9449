package hms.gui.choice;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/** Combo box with cell renderer for colour ramp swatches. */
public class ColorComboBox extends JComboBox<JPanel>
{
    static final Logger LOG = Logger.getLogger("custom.ColorComboBox");

    /** Construct combo box with the swatch renderer. */
    public ColorComboBox()
    {
        // The renderer draws each item's own panel, so the list shows the swatches.
        this.setRenderer(new ColorCellRenderer());
    }

    /** Add a new colour ramp item to the combo box. */
    public void addColorItem(String name, Color... colors)
    {
        var panel = new ColorSwatchPanel(name, colors);
        // Opaque so the panel paints its full background when it is used as a cell.
        panel.setOpaque(true);
        this.addItem(panel);
        repaint();
    }

    /** Retrieve selected color ramp list. */
    public List<Color> getSelectedColors(int size)
    {
        // The panel is selected by the model as an item.
        var item = this.getSelectedItem();

        if (item instanceof ColorSwatchPanel sw)
        {
            return sw.getColors(size);
        }

        // Returns an empty list, not null, when nothing is selected or the item is not a swatch.
        return new ArrayList<>();
    }

    /** Retrieve selected color ramp name. */
    public String getSelectedName()
    {
        var item = this.getSelectedItem();

        if (item instanceof ColorSwatchPanel sw)
        {
            return sw.label;
        }

        // Returns null when nothing is selected or the item is not a swatch.
        return null;
    }

    /** Select the color ramp with the given name. */
    public void selectByName(String name)
    {
        // Null or empty names leave the selection unchanged.
        if (name == null || name.isEmpty())
        {
            return;
        }

        for (int i = 0; i < getItemCount(); i++)
        {
            JPanel item = getItemAt(i);

            // The first item with an equal label wins; if none matches, the selection stays as it
            // was.
            if (item instanceof ColorSwatchPanel sw && name.equals(sw.label))
            {
                setSelectedIndex(i);
                return;
            }
        }
    }
}
