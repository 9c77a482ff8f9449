package hms.gui.datasource;

import hms.Messages;

import java.util.stream.Collectors;

/**
 * A {@link DataSourceFilter} that removes all {@link PairedDataSource} entries from the table.
 */
public class PairedDataFilter implements DataSourceFilter {

    @Override
    public void apply(DataSourceTableModel model) {
        // Collecting to a set drops duplicate entries and loses the current order.
        model.setEntries(model.getEntries()
                .stream()
                .filter(item -> !(item instanceof PairedDataSource))
                .collect(Collectors.toSet())
        );
    }

    @Override
    public String getLabel() {
        return Messages.getString("DataSourcePairedDataFilter");
    }
}
