package hms.gui.basin;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GradeScale2;

/**
 * Composition percent listener.
 * 
 */

class PercentCompositionListener extends SedimentListener {
    /** Dialog editor. */
    final EmuModel editor;
    
    /**
     * Constructor.
     * @param editor dialog editor
     * @param basinData basin data
     */
    
    PercentCompositionListener(EmuModel editor, SedimentBasin basinData) {
        super(basinData);
        this.editor = editor;
    }

    /**
     * Handles grade scale change.
     * @param scale the scale
     */
    
    @Override
    public void onGradeScaleChanged(GradeScale2 scale) {
        // When the grade scale changes, the deposition percent field is reloaded from the model's
        // current deposition method.
        editor.loadDepositionPercent();
    }
}
