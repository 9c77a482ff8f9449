package hms.gui.datasource;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;

/**
 * Watches the basin model of a subbasin data source entry and flags the entry invalid when its
 * subbasin is removed from the basin model.
 */
class ErosionBasinListener extends BasinListenerAdapter3 {

    final BasinDataSource dataSource;

    ErosionBasinListener(BasinDataSource dataSource, BasinModel2 basin) {
        super(basin);
        this.dataSource = dataSource;
    }

    @Override
    public void onElementRemoved(BasinElement2 element) {
        if (DataUtil.getCollator().equals(element.getName(), dataSource.name)) {
            dataSource.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
}
