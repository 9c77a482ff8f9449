/*
 * Changes the links of one named element in the current basin model: its upstream child, its
 * downstream target and, for diversions and reservoirs, its auxiliary link. For the upstream and
 * auxiliary links the caller picks either to clear the link (mark methods) or to connect it to
 * another element by name (set methods); each pair overwrites the other, so the last call wins.
 * execute acquires the model, runs the upstream, downstream and auxiliary steps in that order,
 * releases the model and returns the sum of the three step results, or -1 when there is no basin
 * or anything throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Diversion;
import hms.model.basin.Reservoir;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class BasinElementTask implements Callable {

    /**
     * Filled from ProjectDataRegistry on the first execute while still null, then reused by later
     * runs of the same task.
     */
    private BasinModel3 basin;
    private String elementName;
    private boolean clearUpstream;
    private String upstreamName;
    private boolean clearDownstream;
    private String downstreamName;
    private boolean clearAuxiliary;
    private String auxiliaryName;
    private Project project;

    public BasinElementTask(String elementName) {
        this.elementName = elementName;
        this.basin = null;
        this.clearDownstream = false;
        this.clearUpstream = false;
        this.clearAuxiliary = false;
        this.upstreamName = "";
        this.downstreamName = "";
        this.auxiliaryName = "";
        this.project = null;
    }

    /**
     * Clearing sets aside any upstream name given earlier; a later setUpstreamName turns clearing
     * off again.
     */
    public void markClearUpstream() {
        this.clearUpstream = true;
        this.upstreamName = "";

    }

    public void markClearAuxiliary() {
        this.clearAuxiliary = true;
        this.auxiliaryName = "";
    }

    public void setUpstreamName(String name) {
        this.clearUpstream = false;
        this.upstreamName = name;
    }

    public void setAuxiliaryName(String name) {
        this.clearAuxiliary = false;
        this.auxiliaryName = name;
    }

    public Integer execute() throws Exception {
        boolean acquired = false;
        try {
            if (project == null)
                project = ProjectDataRegistry.getProject();

            if (basin == null)
                basin = ProjectDataRegistry.getBasinRecord();

            // With no basin record the task returns -1 before acquireModel, so there is nothing to
            // release.
            if (basin == null)
                return new Integer(-1);
            BasinModel2 basinModel = basin.acquireModel();
            acquired = true;
            // An unknown element name skips all three steps and leaves each result at 0, so the
            // call returns 0.
            BasinElement2 element = basinModel.getElement(elementName);
            // Each step yields 0 when skipped, -1 when its named target is missing, or the int
            // from the model call; the results are added, e.g. a missing upstream name plus a
            // missing auxiliary name give -2.
            int downstreamResult = 0;
            int upstreamResult = 0;
            int auxiliaryResult = 0;
            if (element != null) {
                if (clearUpstream) {
                    Basin upstreamElement = element.getUpstreamElement();
                    if (upstreamElement != null)
                        element.removeChild(upstreamElement);
                } else if (upstreamName != null && !upstreamName.isEmpty()) {
                    // A null or empty upstreamName means no upstream change at all.
                    Basin upstreamElement = basinModel.getElement(upstreamName);
                    if (upstreamElement != null) {
                        upstreamResult = element.addChild(upstreamElement, true);
                    } else
                        upstreamResult = -1;
                }
                // Unlike the upstream clear, which uses the element's current upstream link, this
                // clear removes the child looked up by downstreamName.
                if (this.clearDownstream) {
                    Basin downstreamElement = basinModel.getElement(downstreamName);
                    if (downstreamElement != null)
                        element.removeChild(downstreamElement);
                } else if (downstreamName != null && downstreamName.length() > 0) {
                    Basin downstreamElement = basinModel.getElement(downstreamName);
                    if (downstreamElement != null) {
                        downstreamResult = element.setDownstream(downstreamElement, true);
                    } else
                        downstreamResult = -1;
                }
                // Element types other than Diversion and Reservoir pass through both branches
                // unchanged, with auxiliaryResult left at 0.
                if (clearAuxiliary) {
                    try {
                        if (element instanceof Diversion)
                            ((Diversion) element).removeDivertTo();
                        else if (element instanceof Reservoir)
                            ((Reservoir) element).removeAuxiliaryFlow();
                    } catch (ClassCastException ex) {
                        auxiliaryResult = -1;
                    }
                } else if (auxiliaryName != null && auxiliaryName.length() > 0) {
                    try {
                        Basin auxiliaryElement = basinModel.getElement(auxiliaryName);
                        if (auxiliaryElement != null) {
                            if (element instanceof Diversion)
                                auxiliaryResult = ((Diversion) element).setDivertTo(auxiliaryElement, true);
                            else if (element instanceof Reservoir)
                                auxiliaryResult = ((Reservoir) element).connectAuxiliary(auxiliaryElement, true);
                        } else
                            auxiliaryResult = -1;
                    } catch (ClassCastException ex) {
                        auxiliaryResult = -1;
                    }

                }
            }
            // When an exception is thrown after acquireModel, the catch below releases the model.
            acquired = false;
            // acquired was cleared just above, so if this release throws, the catch does not
            // release a second time.
            basin.release();
            return new Integer(downstreamResult + upstreamResult + auxiliaryResult);
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            if (acquired)
                basin.release();
            return new Integer(-1);
        }
    }

    /**
     * Callable entry point; the Integer from execute is returned as an Object.
     */
    public Object call() throws Exception {
        return execute();
    }

}
