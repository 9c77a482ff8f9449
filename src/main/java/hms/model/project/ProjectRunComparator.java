/*
 * Orders RunProject objects by their names, using the runs' collator comparison, for raw
 * Comparator APIs; any other object type makes the cast throw ClassCastException.
 */
package hms.model.project;

import java.util.Comparator;

public class ProjectRunComparator implements Comparator {
    public int compareRuns(RunProject first, RunProject second) {
        return first.compareByName(second);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareRuns((RunProject)first, (RunProject)second);
    }
}
