/*
 * Listener tied to one EnsembleAnalysis through the ComputeListener constructor, offering empty
 * hooks for changes to the directory, output specification, file list, name and compute that
 * subclasses override as needed.
 */
package hms.model.ensemble;

import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.List;

public class EnsembleListener extends ComputeListener {


    public EnsembleListener(EnsembleAnalysis ensemble) {
        super(ensemble);
    }

    public void onDirectoryChanged(String dir) {}

    public void onSpecificationChanged(OutputControlMode globalOutputFlag) {}

    public void onFilesChanged(List<String> files) {}

    public void onNameChanged3(String name) {}

    public void onComputeChanged(AnalysisPoint computeDialog) {}

    @Override
    public void detach() {
        super.detach();
    }
}
