/*
 * Reacts to discretization events on one subbasin on behalf of a BasinDataSource. A file-specified
 * discretization copies its path into the data source's path field without firing an event. Any
 * other type fires "isInvalid" from false to true, which always reaches listeners because the two
 * values differ.
 */
package hms.gui.datasource;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;

class BasinDataSourceListener extends BasinListenerAdapter2 {

    final BasinDataSource dataSource;

    /**
     * Listens to the provided subbasin
     *
     * @param source Source subbasin to listen to
     */
    BasinDataSourceListener(BasinDataSource dataSource, Subbasin source) {
        super(source);
        this.dataSource = dataSource;
    }

    @Override
    public void onDiscretization(Discretization discretization) {
        if (discretization.getType().equals(DiscretizationType.FILE_SPECIFIED)) {
            dataSource.pathToDataSource = discretization.getPath();
        } else {
            dataSource.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
}
