/*
 * Right-aligned panel holding a label and a combo box that sets the filter on a DataSourceTable.
 * Picking an item clears the table's filters and then adds the one filter whose label text matches
 * the pick. A "filter" change reported by the table's model moves the combo box to the text of the
 * new value, which keeps the box in step with the model.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.gui.choice.DataSourceComboBox;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DataSourceFilterPanel extends JPanel {

    DataSourceComboBox filterBox;

    public DataSourceFilterPanel(final DataSourceTable table) {

        this.setLayout(new FlowLayout(SwingConstants.RIGHT));
        setToolTipText(Messages.getString("DataSourceFilterBy_TT"));

        final JLabel label = new JLabel(Messages.getString("DataSourceFilterBy_L"));
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        add(label);

        filterBox = new DataSourceComboBox();
        this.add(filterBox);

        // String.valueOf turns a null selection into "null", which matches no label, so the table
        // is left with no filter. Each compared text is the same message the matching filter class
        // returns from getLabel.
        filterBox.addActionListener(event -> {

            final String selected = String.valueOf(filterBox.getSelectedItem());

            // Clearing first means at most one of the filters below is active after any pick.
            table.clearFilters();

            if (selected.equals(Messages.getString("DataSourceInvalidFilter"))) {
                table.addFilter(new InvalidDataFilter());
            }

            if (selected.equals(Messages.getString("DataSourceGridDataFilter"))) {
                table.addFilter(new GridDataFilter());
            }

            if (selected.equals(Messages.getString("DataSourcePairedDataFilter"))) {
                table.addFilter(new PairedDataFilter());
            }

            if (selected.equals(Messages.getString("DataSourceTimeSeriesDataFilter"))) {
                table.addFilter(new TimeSeriesDataFilter());
            }
        });

        // Only "filter" events move the box. Other property events from the model are ignored
        // here.
        table.getFilterModel().addChangeListener(event -> {
            if (event.getPropertyName().equals("filter")) {
                filterBox.setSelectedItem(event.getNewValue().toString());
            }
        });
    }
}
