/*
 * Closes the manager dialog whenever a basin change is reported. Once unregister has cleared the
 * dialog reference, later events throw a NullPointerException, which is caught so they do nothing.
 */
package hms.gui.base;

import hms.model.basin.BasinModel3;
import hms.model.data.DataChangeListener;

class BasinChangeListener extends DataChangeListener {

    final BasinManagerDialog owner;

    protected BasinManagerDialog dialog;

    public BasinChangeListener(BasinManagerDialog owner, BasinManagerDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void unregister() {
        super.unregister();
        this.dialog = null;
    }

    @Override
    public void onBasinChanged(BasinModel3 origin, Class<?> entryType) {
        try {
            dialog.closeWindow();
        } catch (NullPointerException ignore) {
        }
    }

}
