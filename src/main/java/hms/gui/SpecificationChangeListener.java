/*
 * Closes the ensemble editor on a compute-specification change unless the specification is an
 * ensemble analysis whose name matches the edited one.
 */
package hms.gui;

import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

class SpecificationChangeListener extends DataChangeListener {

    final EnsembleEditorFrame editor;

    SpecificationChangeListener(EnsembleEditorFrame ensembleEditorFrame) {
        this.editor = ensembleEditorFrame;
    }

    @Override
    public void onComputeSpecification(ComputeSpecification spec, Class<?> model) {
        SwingUtilities.invokeLater(() -> {
            try {
                // A null spec always closes the editor. The name test uses DataUtil's collator, so
                // an ensemble spec for another analysis closes it, while one for the edited
                // analysis keeps it open.
                if (spec == null || !spec.getType().equals(ComputeType.ENSEMBLE_ANALYSIS)
                        || DataUtil.getCollator().compare(spec.getName(), editor.analysisRun.getName()) != 0) {
                    editor.closeEditor(false);
                }
            } catch (NullPointerException ex) {
                EnsembleEditorFrame.logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });
    }
}
