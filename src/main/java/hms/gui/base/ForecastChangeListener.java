package hms.gui.base;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;

/**
 * Reports grid changes to the owning dialog, but only for grids of the dialog's own data type.
 */
class ForecastChangeListener extends DataListener {
    protected GridDataDialog owner;
    /**
     * Create an instance of a listener based on base functionality and 
     * connect to the data collection.
     * 
     * @param ownerObj - the dialog to which this listener is a part
     * @param base - the collection to watch
     */
    public ForecastChangeListener(GridDataDialog ownerObj, 
            DataSetCollection base) {
        super(base);
        owner = ownerObj;
    }


    /* (non-Javadoc)
     * @see hms.model.data.dataset.DataListener#gridAdded(hms.model.data.dataset.CropGrid)
     */
    @Override
    public void onGridAdded(CropGrid grid) {
        if (owner.getDataType().equals(grid.getType())) {
            // An added grid's name is passed to the error text and a removed grid's name to the
            // status text.
            owner.insertListEntry(grid.getName());
        }
    }

    /* (non-Javadoc)
     * @see hms.model.data.dataset.DataListener#gridRemoved(hms.model.data.dataset.CropGrid)
     */
    @Override
    public void onGridRemoved(CropGrid grid) {
        if (owner.getDataType().equals(grid.getType())) {
            owner.removeListEntry(grid.getName());
        }
    }

    /* (non-Javadoc)
     * @see hms.model.data.dataset.DataListener#gridRenamed(
     *          java.lang.String, hms.model.data.dataset.CropGrid)
     */
    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        // A rename removes the entry of the old name and inserts the new grid name.
        if (owner.getDataType().equals(grid.getType())) {
            owner.removeListEntry(oldName);
            owner.insertListEntry(grid.getName());
        }
    }

}
