/*
 * Offers a fixed list of four filter names, read from the static display names of the filter
 * classes.
 */
package hms.gui.choice;

import hms.gui.filter.BasinElementFilter;
import hms.gui.filter.CpFilter;
import hms.gui.filter.NoFilter;
import hms.gui.filter.ZoneFilter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo-box for picking from various filtering options. */
public class OptionComboBox extends JComboBox<String>
{
    public OptionComboBox()
    {
        String[] options = {
            NoFilter.displayName(),
            BasinElementFilter.displayName(),
            CpFilter.displayName(),
            ZoneFilter.displayName()
        };

        // The no-filter name comes first, so it is the initial selection.
        setModel(new DefaultComboBoxModel<>(options));
    }
}
