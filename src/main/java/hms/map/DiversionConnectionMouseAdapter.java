/*
 * Connection tool started from a diversion: setElement makes it the source, and the next click on
 * another element names that element as its diversion target.
 */
package hms.map;

import hms.model.basin.BasinElement2;
import hms.model.basin.Diversion;
import hms.task.BasinElementTask;

/**
 * Sends a diversion's diverted flow to the element clicked next.
 */
public class DiversionConnectionMouseAdapter extends ConnectionMouseAdapter {

    public void setElement(Diversion element) {
        setSource(element);
    }

    @Override
    protected BasinElementTask createTask(BasinElement2 source, BasinElement2 target) {
        // The task carries the diversion's name, so the change is made to the diversion, not to
        // the clicked element.
        BasinElementTask task = new BasinElementTask(source.getName());
        task.setAuxiliaryName(target.getName());
        return task;
    }
}
