/*
 * Passes grid add, remove and change events from a model to a MeteorologyPanel, asking it to
 * rebuild its grid list only when the grid holds precipitation normals. Each handler catches a
 * NullPointerException, for example from a null grid or a null data type, and logs it at SEVERE
 * instead of letting it propagate.
 */
package hms.gui.basin;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataType;

import java.util.logging.Level;

class PrecipitationNormalListener extends DataListener {
    final MeteorologyPanel owner;

    PrecipitationNormalListener(MeteorologyPanel owner, ModelBase model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onGridAdded(CropGrid grid) {
        try {
            DataType dataType = grid.getDataType();

            // Grids of any other data type are ignored.
            if (dataType.equals(DataType.PRECIPITATION_NORMAL)) {
                owner.refreshGridList();
            }
        } catch (NullPointerException e) {
            MeteorologyPanel.LOGGER.log(
                    Level.SEVERE,
                    e, e::getMessage
            );
        }
    }

    @Override
    public void onGridRemoved(CropGrid grid) {
        try {
            DataType dataType = grid.getDataType();

            if (dataType.equals(DataType.PRECIPITATION_NORMAL)) {
                owner.refreshGridList();
            }
        } catch (NullPointerException e) {
            MeteorologyPanel.LOGGER.log(
                    Level.SEVERE,
                    e, e::getMessage
            );
        }
    }

    /**
     * The old name is not used; only the data type of the updated grid is checked.
     */
    @Override
    public void onGridChanged(String oldName, CropGrid grid) {
        try {
            DataType dataType = grid.getDataType();

            if (dataType.equals(DataType.PRECIPITATION_NORMAL)) {
                owner.refreshGridList();
            }
        } catch (NullPointerException e) {
            MeteorologyPanel.LOGGER.log(
                    Level.SEVERE,
                    e, e::getMessage
            );
        }
    }
}
