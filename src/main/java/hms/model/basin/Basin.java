/*
 * Contract for an element of a basin network: its name, description, enablement and routing
 * settings; links to downstream elements; parent and child ties; per-step computation; and inflow
 * and outflow queries. Most members are abstract. The default methods build on them: key and value
 * come from getName and getPath, the project is reached through getElement(), and
 * computation-point status is isEnabled().
 */
package hms.model.basin;

import hms.model.ElementLocation;
import hms.model.TimeStep;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.data.SimulationTimeSeries;
import hms.model.project.ElementType;

import java.util.List;

public interface Basin {

    String getName();

    String getPath();

    ElementType getProjectSettings();

    boolean isEnabled();

    ElementLocation getRoutingSettings();

    /** The schematic ends a pinned connection joins; see ReachEndpoints. */
    default ReachEndpoints getReachData() {
        // The flag is true only when getElementType() equals REACH. equals is called on the
        // returned type, so getElementType must not return null here.
        return new ReachEndpoints(getRoutingSettings(), getElementType().equals(ElementType.REACH));
    }

    int attachLink(BasinElementType link);

    int detachLink(BasinElementType link);

    int findLinkIndex(BasinElementType link);

    int removeLink(BasinElementType link);

    Basin getOwner();

    int computeStep(TimeStep step, boolean needsTerminal);

    int applyRecord(DiversionLink record);

    int connectTo(Basin other, boolean reset);

    int linkTo(Basin other, boolean reset);

    int distanceTo(Basin other);

    BasinElement2 getElement();

    /** The element's key in name lists (its name); see getValue. */
    default String getKey() {
        return getName();
    }

    /** The text shown for the element in name lists: its description. */
    default String getValue() {
        return getPath();
    }

    /** The project the element's basin model belongs to. */
    default hms.model.Project getProject() {
        // The project is reached through the element returned by getElement(), not through the
        // owner or the parent.
        return getElement().getProject();
    }

    /** Whether the element is a computation point (see isEnabled). */
    default boolean isComputationPoint() {
        return isEnabled();
    }

    Basin getParentElement();

    boolean isReady();

    boolean isDirty();

    void setDirty(boolean dirty);

    boolean matchesName(String name);

    boolean isUpstreamOf(Basin other);

    List<BasinElementType> getLinks();

    void setLinks(List<BasinElementType> links);

    void notifyLinkAdded(BasinElementType link);

    double getInflow(Basin other, TimeStep step);

    double getOutflow(Basin other, TimeStep step);

    SimulationTimeSeries getDataSet();

    DivertedSedimentSeries getKind();

    boolean needsRecompute();

    List<Basin> getChildren();

    ElementType getElementType();

    boolean containsElement(String name);

    boolean canLinkChild(Basin other);

    int addChild(Basin child, boolean validate);

    int addParent(Basin parent, boolean validate);

    int removeChild(Basin other);

    int addLink(BasinElementType link);

    int setUpstreamLink(BasinElementType link);

    int removeUpstreamLink(BasinElementType link);

    int addEntry(DiversionLink entry);

    Basin getUpstreamBasin();

    int computeFlow(TimeStep step, boolean telescope);

    double getStartOutflow(Basin requester, TimeStep step);

    double getEndOutflow(Basin requester, TimeStep step);

    void notifyLinksChanged(List<BasinElementType> links);

    DivertedSedimentSeries getSedimentSeriesSafe();
}
