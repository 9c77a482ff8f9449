package hms.gui.datasource;

import hms.Messages;

import java.util.stream.Collectors;

/**
 * Filters out any items with paths that can't be resolved to a file.
 */
public class InvalidDataFilter implements DataSourceFilter {

    @Override
    public void apply(DataSourceTableModel model) {
        // isValid touches the file system for every entry, so applying this filter costs one file
        // check per row.
        model.setEntries(model.getEntries()
                .stream()
                .filter(DataSourceEntry::isValid)
                .collect(Collectors.toSet())
        );
    }

    @Override
    public String getLabel() {
        return Messages.getString("DataSourceInvalidFilter");
    }
}
