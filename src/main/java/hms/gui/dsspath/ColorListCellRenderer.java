/*
 * Draws each entry of a list of color names as a label whose text shows in the matching color,
 * with a light gray background when selected. The entry is compared, ignoring case, with the text
 * Messages returns for twelve color keys. An entry that matches none of them is drawn in black.
 */
package hms.gui.dsspath;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A ListCellRenderer for a list of commmon color names
 *
 */
@SuppressWarnings("serial")
public class ColorListCellRenderer extends JLabel implements
        ListCellRenderer<Object> {

    public ColorListCellRenderer() {
        // A JLabel is not opaque by default, so without this the selection background set for each
        // cell would not be painted.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        String label = "";
        String color;

        // Entries that are not Strings fail the cast and are shown by their toString text instead.
        try {
            color = (String) value;
        } catch (ClassCastException e) {
            color = value.toString();
        }

        setFont(list.getFont());
        setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);

        // Matching ignores case, so "RED" and "red" both match the text for Color_Red. The first
        // key that matches decides the color.
        if (color.equalsIgnoreCase(hms.Messages.getString("Color_Black"))) {
            setForeground(Color.BLACK);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_Blue"))) {
            setForeground(Color.BLUE);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_Cyan"))) {
            setForeground(Color.CYAN);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_DarkGray"))) {
            setForeground(Color.DARK_GRAY);
        } else if (color
                .equalsIgnoreCase(hms.Messages.getString("Color_Gray"))) {
            setForeground(Color.GRAY);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_Green"))) {
            setForeground(Color.GREEN);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_LightGray"))) {
            setForeground(Color.LIGHT_GRAY);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_Magenta"))) {
            setForeground(Color.MAGENTA);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_Orange"))) {
            setForeground(Color.ORANGE);
        } else if (color
                .equalsIgnoreCase(hms.Messages.getString("Color_Pink"))) {
            setForeground(Color.PINK);
        } else if (color.equalsIgnoreCase(hms.Messages.getString("Color_Red"))) {
            setForeground(Color.RED);
        } else if (color.equalsIgnoreCase(hms.Messages
                .getString("Color_Yellow"))) {
            setForeground(Color.YELLOW);
        } else {
            // Any name outside the twelve keys, including empty text, falls back to black.
            setForeground(Color.BLACK);
        }

        setText(color);

        // Swing reuses this one label for every cell, so each call must set the font, background,
        // foreground and text again rather than rely on values left from the previous cell.
        return this;
    }

}
