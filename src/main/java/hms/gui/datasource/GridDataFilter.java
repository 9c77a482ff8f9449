package hms.gui.datasource;

import hms.Messages;

import java.util.stream.Collectors;

/**
 * A {@link DataSourceFilter} that removes all {@link GridDataSource} entries from the table.
 *
 */
public class GridDataFilter implements DataSourceFilter {

    @Override
    public void apply(DataSourceTableModel model) {
        // Collecting to a set drops duplicate entries and loses the current order.
        model.setEntries(model.getEntries()
                .stream()
                .filter(item -> !(item instanceof GridDataSource))
                .collect(Collectors.toSet())
        );
    }

    @Override
    public String getLabel() {
        return Messages.getString("DataSourceGridDataFilter");
    }
}
