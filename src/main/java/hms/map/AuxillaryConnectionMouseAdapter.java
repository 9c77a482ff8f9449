/*
 * Connection tool started from a reservoir: setElement makes it the source, and the next click on
 * another element names that element as its auxiliary target.
 */
package hms.map;

import hms.model.basin.BasinElement2;
import hms.model.basin.Reservoir;
import hms.task.BasinElementTask;

/**
 * Sends a reservoir's auxiliary flow to the element clicked next.
 */
public class AuxillaryConnectionMouseAdapter extends ConnectionMouseAdapter {

    public void setElement(Reservoir element) {
        setSource(element);
    }

    @Override
    protected BasinElementTask createTask(BasinElement2 source, BasinElement2 target) {
        // The task carries the reservoir's name, so the change is made to the reservoir, not to
        // the clicked element.
        BasinElementTask task = new BasinElementTask(source.getName());
        task.setAuxiliaryName(target.getName());
        return task;
    }
}
