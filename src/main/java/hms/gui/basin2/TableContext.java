package hms.gui.basin2;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

import javax.swing.SwingUtilities;

/**
 * Refreshes the table panel's values when the program's display settings change.
 */
class TableContext extends DisplayListener {

    /**
     * Set to null by detach, so later events do nothing.
     */
    protected BaseTablePanel owner;

    final BaseTablePanel outer;

    public TableContext(BaseTablePanel outer, BaseTablePanel owner, ProgramSettings settings) {
        super(settings);
        this.outer = outer;
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void onRefresh() {
        if (owner != null) {
            SwingUtilities.invokeLater(new SolutionControl(outer, owner));
        }
    }
}
