package hms.gui.datasource;

/**
 * An interface that allows filtering of data in a {@link DataSourceTableModel}.
 *
 */
public interface DataSourceFilter {

    /**
     * Applies this filter to the given table model.
     * @param model the model to apply the filter.
     */
    void apply(DataSourceTableModel model);

    /**
     * Return a title to apply to this filter
     * @return a title
     */
    String getLabel();
}
