/*
 * Moves parts of one named element's drawing location: its canvas position, a second point set
 * through the from-canvas setters, and its label point. Each coordinate starts at
 * Integer.MIN_VALUE, which both entry points treat as "leave unchanged", so only values given
 * through the setters are applied. run and execute take the same steps; run reports nothing, while
 * execute returns 0 when done and -1 when there is no basin or an error occurs.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.ElementLocation;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class ElementPositionTask implements Runnable, Callable {

    private BasinModel3 basin;
    private String elementName;
    private double x;
    private double y;
    private double secondX;
    private double secondY;
    private double thirdX;
    private double thirdY;
    private Project project;

    public ElementPositionTask(String name) {
        this.elementName = name;
        this.basin = null;
        // The sentinel is widened to the double -2147483648.0; a real coordinate of exactly that
        // value cannot be applied, because it reads as unset.
        this.x = Integer.MIN_VALUE;
        this.y = Integer.MIN_VALUE;
        this.secondX = Integer.MIN_VALUE;
        this.secondY = Integer.MIN_VALUE;
        this.thirdX = Integer.MIN_VALUE;
        this.thirdY = Integer.MIN_VALUE;
        this.project = null;
    }

    /**
     * Setting both axes moves the point in one call; passing Integer.MIN_VALUE for one axis moves
     * only the other.
     */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setSecondPosition(double x, double y) {
        this.secondX = x;
        this.secondY = y;
    }

    public void setThirdPosition(double x, double y) {
        this.thirdX = x;
        this.thirdY = y;
    }

    /**
     * Runnable form for executors that need no result; failures are only sent to ErrorProcessor.
     */
    public void run() {
        try {
            if (project == null) {
                project = ProjectDataRegistry.getProject();
            }
            if (basin == null)
                basin = ProjectDataRegistry.getBasinRecord();
            // With no basin the method returns before acquiring, so there is nothing to release.
            if (basin == null)
                return;
            BasinModel2 basinModel = basin.acquireModel();
            BasinElement2 element = basinModel.getElement(elementName);
            if (element != null) {
                ElementLocation location = element.getLocation();
                // If both axes are set, the pair setter is used; if only one is set, just that
                // axis changes; if neither is set, the point stays. Example: setPosition(10,
                // Integer.MIN_VALUE) leads to setCanvasX(10) only.
                if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE)
                    location.setCanvasPosition(x, y);
                else if (x != Integer.MIN_VALUE)
                    location.setCanvasX(x);
                else if (y != Integer.MIN_VALUE)
                    location.setCanvasY(y);
                // The second point follows the same rule, through the from-canvas setters.
                if (secondX != Integer.MIN_VALUE && secondY != Integer.MIN_VALUE)
                    location.setFromCanvas(secondX, secondY);
                else if (secondX != Integer.MIN_VALUE)
                    location.setFromCanvasX(secondX);
                else if (secondY != Integer.MIN_VALUE)
                    location.setFromCanvasY(secondY);
                // The label point follows the same rule.
                if (thirdX != Integer.MIN_VALUE && thirdY != Integer.MIN_VALUE)
                    location.setLabel(thirdX, thirdY);
                else if (thirdX != Integer.MIN_VALUE)
                    location.setLabelX(thirdX);
                else if (thirdY != Integer.MIN_VALUE)
                    location.setLabelY(thirdY);
            }
            basin.release();
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
        }
    }

    /**
     * Runs the same steps as run, but returns a status.
     */
    public Integer execute() throws Exception {
        try {
            if (project == null) {
                project = ProjectDataRegistry.getProject();
            }
            if (basin == null)
                basin = ProjectDataRegistry.getBasinRecord();
            if (basin == null)
                return new Integer(-1);
            BasinModel2 basinModel = basin.acquireModel();
            BasinElement2 element = basinModel.getElement(elementName);
            // An unknown element name changes nothing and still returns 0.
            if (element != null) {
                ElementLocation location = element.getLocation();
                if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE)
                    location.setCanvasPosition(x, y);
                else if (x != Integer.MIN_VALUE)
                    location.setCanvasX(x);
                else if (y != Integer.MIN_VALUE)
                    location.setCanvasY(y);
                if (secondX != Integer.MIN_VALUE && secondY != Integer.MIN_VALUE)
                    location.setFromCanvas(secondX, secondY);
                else if (secondX != Integer.MIN_VALUE)
                    location.setFromCanvasX(secondX);
                else if (secondY != Integer.MIN_VALUE)
                    location.setFromCanvasY(secondY);
                if (thirdX != Integer.MIN_VALUE && thirdY != Integer.MIN_VALUE)
                    location.setLabel(thirdX, thirdY);
                else if (thirdX != Integer.MIN_VALUE)
                    location.setLabelX(thirdX);
                else if (thirdY != Integer.MIN_VALUE)
                    location.setLabelY(thirdY);
            }
            basin.release();
            return new Integer(0);
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
    }

    public Object call() throws Exception {
        return execute();
    }

}
