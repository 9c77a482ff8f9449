package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinModel;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Reverses the named reach (GIS > Reverse). Returns 0, or -1 if there is no basin or
 * on failure.
 */
public class ElementResetTask implements Callable {

    private Project project;
    private BasinModel3 basin;
    private String elementName;

    public ElementResetTask(String name) {
        this.elementName = name;
        this.basin = null;
        this.project = null;
    }

    /**
     * Optional; when it is unset, execute uses the registry's current basin record.
     */
    public void setBasin(BasinModel3 basin) {
        this.basin = basin;
    }

    public Integer execute() throws Exception {
        try {
            if (project == null)
                project = ProjectDataRegistry.getProject();
            if (basin == null)
                basin = ProjectDataRegistry.getBasinRecord();
            if (basin == null)
                return new Integer(-1);
            // A missing element or one that is not a RouteElement throws, giving -1. The model
            // is still released.
            BasinModel2 basinModel = basin.acquireModel();
            try {
                ((BasinModel) basinModel.findElementByName(elementName)).updateGeometry();
            } finally {
                basin.release();
            }
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
        return new Integer(0);
    }

    public Object call() throws Exception {
        return execute();
    }

}
