/*
 * Renders list cells, such as a combo box's items, as a label showing an icon or the value's text,
 * and sets the tooltip to the description stored at the row's index. DescribedComboBox supplies
 * the descriptions through setDescriptions whenever they change.
 */
package hms.gui.dsspath;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class DescriptionCellRenderer
        extends JLabel
        implements ListCellRenderer<Object>
{
    private List<String> descriptions;

    public DescriptionCellRenderer()
    {
        super();
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    /**
     * Keeps its own copy, so later edits to the caller's vector reach the renderer only through
     * another call.
     */
    public void setDescriptions(final Vector<String> someDescriptions)
    {
        descriptions = new Vector<>(someDescriptions);
    }

    public Component getListCellRendererComponent(final JList<?> list,
                                                  final Object value,
                                                  final int index,
                                                  final boolean isSelected,
                                                  final boolean hasFocus)
    {
        if (isSelected) {
            this.setBackground(list.getSelectionBackground());
            this.setForeground(list.getSelectionForeground());
        } else {
            this.setBackground(list.getBackground());
            this.setForeground(list.getForeground());
        }

        this.setFont(list.getFont());

        // An Icon value is shown as the icon; anything else becomes text, with null shown as an
        // empty string.
        if (value instanceof Icon) {
            this.setIcon((Icon) value);
        } else {
            this.setText((value == null) ? "" : value.toString());
        }

        // With no descriptions the tooltip is left as it was; otherwise an index outside the list,
        // such as -1 for a combo box's closed display, or a null entry clears it.
        if ((descriptions != null) && (descriptions.size() > 0)) {
            Object desc = null;
            if ((index >= 0) && (index < descriptions.size())) {
                desc = descriptions.get(index);
            }
            if (desc != null) {
                this.setToolTipText(desc.toString());
            } else {
                this.setToolTipText(null);
            }
        }

        return this;
    }
}
