/*
 * Forwards change notifications from an SGraphTransform model into its owning LagRow. Each new
 * value becomes the display string the row stores: the name as given, the lag through toString,
 * and the method through its localized name.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.SGraphBindingBase;

class ElementListener extends SGraphBindingBase {
    final LagRow owner;

    ElementListener(LagRow owner, SGraphTransform model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(final String value) {
        owner.setGraphName(value);
    }

    @Override
    public void onLagChanged(final ParameterValue value) {
        owner.setLag(value.toString());
    }

    @Override
    public void onLagMethodChanged(final SGraphLagMethod value) {
        owner.setGraphMethod(value.getLocalizedName());
    }
}
