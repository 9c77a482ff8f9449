package hms.map;

import hms.model.basin.BasinElement2;
import hms.task.BasinElementTask;

/**
 * Connects an element to the downstream element clicked next.
 */
public class DownstreamConnectionMouseAdapter extends ConnectionMouseAdapter {

    public void setElement(BasinElement2 element) {
        setSource(element);
    }

    /**
     * The target takes the source as its upstream element, which makes it the source's
     * downstream element.
     */
    @Override
    protected BasinElementTask createTask(BasinElement2 source, BasinElement2 target) {
        BasinElementTask task = new BasinElementTask(target.getName());
        task.setUpstreamName(source.getName());
        return task;
    }
}
