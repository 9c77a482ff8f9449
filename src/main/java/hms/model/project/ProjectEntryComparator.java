package hms.model.project;

/**
 *  ProjectEntryComparator for use when sorting ProjectEntries.
 */
public class ProjectEntryComparator implements java.util.Comparator {

    public int compareEntries(ProjectEntry e1, ProjectEntry e2) {
        return ((ProjectEntry) e1).compareWith(e2);
    }

    /**
     *  Compares its two project entry arguements for order.  Returns a negative integer, <p>
     *  zero, or a positive integer as the first argument is less than, equal to, <p>
     *  or greater than the second.
     */
    @Override
    public int compare(Object e1, Object e2) {
        // Delegates to compareWith, so ordering matches ProjectEntry's natural order; non-entries
        // throw ClassCastException.
        return compareEntries((ProjectEntry) e1, (ProjectEntry) e2);
    }
}
