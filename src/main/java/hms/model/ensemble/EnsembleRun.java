/*
 * Runs one ensemble analysis as a Project2 whose name always comes from the wrapped
 * EnsembleAnalysis. It hands computation to the ensemble's progress monitor through
 * createComputation, while doCompute is not supported and throws. setRunState and prepare do
 * nothing. Before forwarding an ERROR-level report to the base class, it keeps that report's text
 * so a failed member can be described later. The log file name is built and the file created in
 * the ensemble directory on the first call to ensureLogFile.
 */
package hms.model.ensemble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.Project;
import hms.model.data.DataUtil;
import hms.model.project.AnalysisRunner;
import hms.model.project.Project2;
import hms.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class EnsembleRun extends Project2 {
    private final EnsembleAnalysis ensemble;
    private String logName;
    /**
     * Starts as "" and is replaced only by ERROR-level reports, so warnings and notes leave the
     * last error text in place.
     */
    private String errorMessage = "";

    public EnsembleRun(Project project, EnsembleAnalysis ensemble, boolean keepProjectStationary) {
        super(project, ensemble, keepProjectStationary);
        this.ensemble = ensemble;
        logName = "";
    }

    private EnsembleAnalysis getEnsemble() {
        return ensemble;
    }

    @Override
    public String getName() {
        return getEnsemble().getName();
    }

    @Override
    public void setRunState(boolean b) {
    }

    @Override
    protected void prepare() {
    }

    @Override
    public AnalysisRunner createComputation() {
        return getEnsemble().getProgressMonitor();
    }

    @Override
    protected boolean doCompute() {
        throw new UnsupportedOperationException();
    }

    /**
     * Also keeps the text of the last error, so a failed member can be described.
     */
    @Override
    public void report(int code, Object[] params, ErrorLevel level, ErrorDestination target) {
        if (ErrorLevel.ERROR.equals(level)) {
            String text = HmsModelData.getMessage(code, params);
            // A message lookup that returns null is stored as "", so getErrorMessage never returns
            // null.
            errorMessage = (text == null) ? "" : text;
        }
        super.report(code, params, level, target);
    }

    /**
     * @return the text of the last error reported during the ensemble compute; empty if none
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * After the first call the name is cached. Later calls skip every check and keep returning it,
     * even after the ensemble is renamed.
     */
    protected String ensureLogFile() {
        if (logName.length()==0) {
            String logname = FileUtil.buildSafeFileName(getName(), ".log");
            String fn = FileUtil.joinPath(DataUtil.getEnsembleDir(), logname);
            File f = new File(fn);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    // A failed create is reported, but the method goes on to the access check and
                    // still caches the name.
                    report(45717,new Object[] {logname},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
            if (!f.canWrite() || !f.canRead()) {
                report(45718, new Object[] {logname},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            logName = logname;
        }
        return logName;
    }

}
