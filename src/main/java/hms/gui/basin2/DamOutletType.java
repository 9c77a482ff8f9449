package hms.gui.basin2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Passes the basin's element additions, removals and renames on to the table panel.
 */
class DamOutletType extends BasinListenerAdapter3 {

    /**
     * Set to null by detach; calls through it are wrapped in NullPointerException catches.
     */
    protected BaseTablePanel owner;

    final BaseTablePanel outer;

    public DamOutletType(BaseTablePanel outer, BaseTablePanel owner, BasinModel2 basinModel) {
        super(basinModel);
        this.outer = outer;
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void onElementAdded(BasinElement2 element) {
        try {
            owner.onElementSelected(element);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementRemoved(BasinElement2 element) {
        try {
            owner.onElementRemoved(element);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onNamedEvent(String oldName, String newName) {
        try {
            owner.onElementRenamed(oldName, newName);
        } catch (NullPointerException ignored) {
        }
    }
}
