package hms.gui.basin;

import hms.model.basin.hydraulics.NonLevelDamTop;
import hms.model.basin.hydraulics.NonLevelDamTopListener;

/**
 * Shows the nonlevel dam top's changed cross section, coefficient and flow direction in the dam
 * top editor. After release the callbacks are dropped.
 */
class NonLevelDamTopEditor extends NonLevelDamTopListener {
    final DamTopEditor owner;
    private DamTopEditor editor;

    NonLevelDamTopEditor(DamTopEditor owner, DamTopEditor editor, NonLevelDamTop damTop) {
        super(damTop);
        this.owner = owner;
        this.editor = editor;
    }

    void release() {
        detach();
        editor = null;
    }

    @Override
    public void onChanged() {
        try {
            editor.updateNonLevelFlow();
            editor.updateNonLevelCoefText();
        } catch (NullPointerException e) {
        } // released
    }

    @Override
    public void onTableChanged(String tableRef) {
        try {
            editor.updateXsectName();
        } catch (NullPointerException e) {
        } // released
    }
}
