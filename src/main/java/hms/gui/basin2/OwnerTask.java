package hms.gui.basin2;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

import javax.swing.SwingUtilities;

/**
 * A basin listener that closes the owner's window when refreshed.
 *
 */
class OwnerTask extends BasinAdapter {

    /**
     * the panel whose window is closed
     */
    protected BaseTablePanel owner;

    /**
     * Stored but never read in this class.
     */
    final BaseTablePanel outer;

    /**
     * @param owner      the panel whose window is closed
     * @param basinModel the basin model we're listening to
     */
    public OwnerTask(BaseTablePanel outer, BaseTablePanel owner, BasinModel3 basinModel) {
        super(basinModel);
        this.outer = outer;
        this.owner = owner;
    }

    /**
     * reset our parameters
     */
    @Override
    public void unregister() {
        super.unregister();
        // Dropping the owner after release makes any later refresh throw a NullPointerException.
        owner = null;
    }

    @Override
    public void onRunStarted() {
        // Any refresh of the basin model closes the window, queued on the event thread because the
        // basin may close on another thread while it holds its lock.
        SwingUtilities.invokeLater(owner::closeWindow);
    }
}
