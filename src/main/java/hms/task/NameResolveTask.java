/*
 * Asks a basin model to resolve a proposed element name against a source name and returns the
 * resolved name, telling an optional listener when it differs from the source name. On any error
 * the proposed name is returned, and the listener is told of a change from the source name to it.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.Optional;
import java.util.concurrent.Callable;

public class NameResolveTask implements Callable {

    private String name;
    private String sourceName;
    /**
     * When empty, the registry's current basin record is used at execute time.
     */
    private Optional<BasinModel3> basinOptional;
    private NameChangeListener listener;

    public NameResolveTask(String name, String sourceName, Optional<BasinModel3> basinOptional) {
        this.name = name;
        this.sourceName = sourceName;
        this.basinOptional = basinOptional;
        this.listener = null;
    }

    public void setListener(NameChangeListener listener) {
        this.listener = listener;
    }

    public String execute() throws Exception {
        try {
            BasinModel3 basin = null;
            if (basinOptional.isPresent()) {
                basin = basinOptional.get();
            }
            else {
                basin = ProjectDataRegistry.getBasinRecord();
            }
            // With no basin the proposed name is returned and the listener is not called.
            if (basin == null)
                return name;
            String oldName = sourceName;
            BasinModel2 basinModel = basin.acquireModel();
            String actualName;
            try {
                actualName = basinModel.resolveName(name, sourceName);
            } finally {
                basin.release();
            }
            // Names are compared by DataUtil's name rules, so names equal under those rules do not
            // call the listener.
            if (listener != null && !DataUtil.names().equals(sourceName, actualName)) {
                listener.onNameChanged(sourceName, actualName);
            }
            return actualName;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            if (listener != null) {
                // A failure also reports sourceName to name, even when the two are equal.
                listener.onNameChanged(sourceName, name);
            }
            return name;
        }
    }

    public Object call() throws Exception {
        return execute();
    }

}
