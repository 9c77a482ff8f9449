/*
 * Creates one element in the current basin model at x, y, or a break point when the type is
 * BREAK_POINT, and returns the new element. The model is acquired around the creation and released
 * in finally; on errors the method returns null, or the element as built so far.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.util.concurrent.Callable;

public class ElementCreateTask implements Callable {

    private BasinModel3 basin;
    private String elementName;
    private String comment;
    private ElementType elementType;
    private double x;
    private double y;
    private double elevation;
    private double depth;

    public ElementCreateTask(String name, ElementType type, double x, double y) {
        // When the caller gives no elevation or depth, -Float.MAX_VALUE is passed unchanged to
        // createElement for both.
        this(name, type, x, y, -Float.MAX_VALUE, -Float.MAX_VALUE);
    }

    public ElementCreateTask(String name, ElementType type, double x, double y, double elevation, double depth) {
        this.elementName = name;
        this.comment = "";
        this.elementType = type;
        this.x = x;
        this.y = y;
        this.elevation = elevation;
        this.depth = depth;
        this.basin = null;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BasinElement2 execute() throws Exception {
        try {
            if (this.basin == null)
                this.basin = ProjectDataRegistry.getBasinRecord();
            BasinElement2 element = null;
            if (basin != null) {
                BasinModel2 basinModel = this.basin.acquireModel();
                try {
                    // A break point goes into the model's break-point list and is not created as
                    // an element, so execute returns null for it.
                    if (elementType.equals(ElementType.BREAK_POINT))
                        basinModel.getBreakPoints().addBreakPoint(elementName, comment, x, y);
                    else {
                        element = basinModel.createElement(elementName, this.elementType, x, y, elevation, depth);
                        element.setDescription(comment);
                    }
                } catch(NullPointerException e) {
                    // A NullPointerException returns element as it stands, with no error report;
                    // for example, if createElement returns null, setDescription throws and null
                    // is returned. finally still releases the model.
                    return element;
                } finally {
                    basin.release();
                }
            }
            return element;
        } catch(Throwable t) {
            // Any other throwable is reported and gives null, after finally has released the
            // model.
            ErrorProcessor.notifyError(t);
            return null;
        }
    }

    public Object call() throws Exception {
        return execute();
    }

}
