package hms.model.data.distribution;

/**
 * An observer of Empirical probability distribution table name changes.
 */
public class TableNameHandler extends DistributionObserver {

    /**
     * Handle an update to the table name value.
     * 
     * @param a_newName
     *            the new table name
     */
    public void onTableName(String a_newName) {
        // To be overridden as needed.
    }
}
