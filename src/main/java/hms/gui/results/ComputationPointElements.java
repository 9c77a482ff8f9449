package hms.gui.results;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComputationPoint;
import hms.model.data.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The element lists the summary panels offer from a basin's computation points: the points
 * themselves, and the elements a named point collects (the point and its upstream elements down
 * to the next computation points).
 */
final class ComputationPointElements {

    private ComputationPointElements() {
    }

    /** The elements marked as computation points, in the basin's order. */
    static List<BasinElement2> pointElements(BasinModel2 basin) {
        List<BasinElement2> points = new ArrayList<>();
        for (ComputationPoint point : basin.getComputationPoints()) {
            points.add(point.getElement());
        }
        return points;
    }

    /** The elements of the computation point with the given name; empty when there is none. */
    static List<BasinElement2> elementsOf(BasinModel2 basin, String pointName) {
        for (ComputationPoint point : basin.getComputationPoints()) {
            if (DataUtil.getCollator().compare(pointName, point.getElement().getName()) == 0) {
                return point.getChildElements();
            }
        }
        return new ArrayList<>();
    }
}
