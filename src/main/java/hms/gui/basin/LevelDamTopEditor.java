package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.hydraulics.DamTopElement;
import hms.model.basin.hydraulics.LevelTopControl;

/**
 * Shows the level dam top's changed crest elevation, length, coefficient and flow direction in
 * the dam top editor. After release the callbacks are dropped.
 */
class LevelDamTopEditor extends LevelTopControl {
    final DamTopEditor owner;
    private DamTopEditor editor;

    LevelDamTopEditor(DamTopEditor owner, DamTopEditor editor, DamTopElement damTop) {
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
            editor.updateLevelFlow();
        } catch (NullPointerException e) {
        } // released
    }

    @Override
    public void onTopElevationChanged(ParameterValue val) {
        try {
            editor.updateCrestText();
        } catch (NullPointerException e) {
        } // released
    }

    @Override
    public void onTopLengthChanged(ParameterValue val) {
        try {
            editor.updateLengthText();
        } catch (NullPointerException e) {
        } // released
    }

    @Override
    public void onCoefficientChanged(ParameterValue val) {
        try {
            editor.updateCoefText();
        } catch (NullPointerException e) {
        } // released
    }
}
