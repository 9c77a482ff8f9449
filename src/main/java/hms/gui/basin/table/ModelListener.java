package hms.gui.basin.table;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Re-sorts the table's rows whenever the program settings report an index change; the model's rows
 * and columns are left as they are.
 */
class ModelListener extends DisplayListener {

    final BasinTableModel3 table;

    final BaseTablePanel owner;

    ModelListener(BaseTablePanel owner, ProgramSettings model, BasinTableModel3 table) {
        super(model);
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void onIndexChanged(int index) {
        table.reapplySorter();
    }
}
