/*
 * Forwards each basin-change notification to a ProjectSplitPane so that it shows the changed
 * basin, and drops the controller reference on unregister.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel3;
import hms.model.data.DataChangeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class BasinChangeListener extends DataChangeListener {

    private static final Logger logger = Logger.getLogger(BasinChangeListener.class.getName());

    private ProjectSplitPane controller;
    BasinChangeListener(ProjectSplitPane controller) {
        this.controller = controller;
    }

    @Override
    public void unregister() {
        super.unregister();
        controller = null;
    }

    @Override
    public void onBasinChanged(BasinModel3 basinModel, Class<?> aClass) {
        // After unregister the controller is null, so a late notification raises
        // NullPointerException, which is logged as a warning instead of being thrown.
        try {
            controller.showBasin(basinModel);
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

}
