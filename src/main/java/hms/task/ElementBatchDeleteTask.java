/*
 * Collects element names and deletes them from the current basin model in one call, inside a model
 * edit and an acquire/release pair. Returns 0 after the delete, or -1 when there is no basin or
 * anything throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Removes a batch of elements from the basin model.
 */
public class ElementBatchDeleteTask implements Callable {

    private BasinModel3 basin;
    private List<String> elementNames;

    /**
     * Create with no elements.
     */
    public ElementBatchDeleteTask() {
        this.elementNames = new ArrayList<String>(10);
        this.basin = null;
    }

    /**
     * Names are appended in call order; duplicates are kept, and all of them are passed to
     * deleteElements.
     */
    public void addNames(Collection<String> names) {
        elementNames.addAll(names);
    }

    public void addName(String name) {
        elementNames.add(name);
    }

    public void addNames(String[] names) {
        for (int i = 0; i < names.length; i++)
            addName(names[i]);
    }

    public Integer execute() throws Exception {
        try {
            if (basin == null)
                basin = ProjectDataRegistry.getBasinRecord();

            // With no basin the task returns -1 before acquiring, so nothing is released.
            if (basin == null)
                return -1;
            BasinModel2 basinModel = basin.acquireModel();
            basinModel.beginModelEdit();

            try {
                basinModel.deleteElements(elementNames);
            } finally {
                // The edit is ended and the model released even when deleteElements throws; the
                // error then reaches the outer catch, and -1 is returned.
                basinModel.endModelEdit();
                basin.release();
            }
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
