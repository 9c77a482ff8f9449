/*
 * Refreshes the ensemble editor's title when the analysis is renamed. The title is rebuilt from
 * the analysis's current name, so the old and new names passed in are not read.
 */
package hms.gui;

import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;

import java.util.logging.Level;

class TitleChangeListener extends EnsembleListener {

    final EnsembleEditorFrame editor;

    TitleChangeListener(EnsembleEditorFrame ensembleEditorFrame, EnsembleAnalysis analysis) {
        super(analysis);
        this.editor = ensembleEditorFrame;
    }

    @Override
    public void onNamePairChanged(String oldName, String newName) {
        try {
            editor.refreshTitle();
        } catch (NullPointerException ex) {
            EnsembleEditorFrame.logger.log(Level.SEVERE, ex, ex::getMessage);
        }

    }

}
