/*
 * Offers a fixed list of data source filter labels, each filter object built here only to read its
 * label.
 */
package hms.gui.choice;

import hms.Messages;
import hms.gui.datasource.GridDataFilter;
import hms.gui.datasource.InvalidDataFilter;
import hms.gui.datasource.PairedDataFilter;
import hms.gui.datasource.TimeSeriesDataFilter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo-box to pick filters for the data source list. */
public class DataSourceComboBox extends JComboBox<String>
{
    public DataSourceComboBox()
    {
        String[] options = {
            Messages.getText("DataSourceNoFilter"),
            new InvalidDataFilter().getLabel(),
            new GridDataFilter().getLabel(),
            new PairedDataFilter().getLabel(),
            new TimeSeriesDataFilter().getLabel()
        };

        // The no-filter label sits at index zero, and a DefaultComboBoxModel built from an array
        // starts with its first item selected.
        setModel(new DefaultComboBoxModel<>(options));
    }
}
