/*
 * Describes one series to read by name, element type and whether it is observed, with a read
 * status that starts at NOT_AVAILABLE. Only subclasses and hms.cache code can construct it or
 * change that status.
 */
package hms.cache;

import hms.model.project.ElementType;

public class SeriesSource {
    private String name;
    private ElementType project;
    private boolean observed;
    private ElementStatus status;

    protected SeriesSource(String name, ElementType project, boolean observed) {
        this.name = name;
        this.project = project;
        this.observed = observed;
        status = ElementStatus.NOT_AVAILABLE;
    }

    public String getName() {
        return name;
    }

    public ElementType getProject() {
        return project;
    }

    public ElementStatus getStatus() {
        return status;
    }

    public boolean isObserved() {
        return observed;
    }

    protected void setStatus(ElementStatus readStatus) {
        this.status = readStatus;
    }
}
