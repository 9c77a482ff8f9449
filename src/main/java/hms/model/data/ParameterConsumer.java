/*
 * A PairedDataView tied to a TimestampTracker, with an empty parameter-update hook.
 */
package hms.model.data;

import hms.model.Parameter;

public class ParameterConsumer extends PairedDataView {
    public ParameterConsumer(TimestampTracker owner) {
        super(owner);
    }

    public void onModelUpdate(Parameter<?> parameter) {}
}
