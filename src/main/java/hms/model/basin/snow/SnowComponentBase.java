/*
 * Abstract sink for the step events and basin quantities that ElementState forwards through its
 * handler; its package-private abstract methods limit implementations to this package.
 */
package hms.model.basin.snow;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

public abstract class SnowComponentBase {

    protected SnowComponentBase() {
    }

    abstract void addItem(BasinQuantities quantity);

    abstract void addChange(TimeStep tstep);

    abstract void clearAll();

    abstract void removeItem(BasinQuantities quantity);

    abstract void removeChange(TimeStep step);
}
