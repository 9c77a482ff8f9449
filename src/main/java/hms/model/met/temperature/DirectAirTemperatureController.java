/*
 * Computes interpolated temperatures element by element when they are not gridded. For each
 * component whose data still reaches the project's execution time, it unwraps the
 * InterpolatedAirTemperature to its gage-based inner element and has that element compute its
 * values.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecTime;

import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class DirectAirTemperatureController extends AirTemperatureModel {
    public DirectAirTemperatureController(MetModel parent) {
        super(parent);
    }

    @Override
    public void applyValues(List<? extends MetComponent> list, String cause, Set<MetComponentType2> eventTypes) {
        Project2 project = getProject();

        HecTime executionTime = project.getExecutionTime();
        // When an execution time is set and lies after the latest time of the whole list, there is
        // nothing to compute and the method returns at once.
        if (executionTime.isDefined()) {
            HecTime latest = getLatestTime(list);
            if (executionTime.greaterThan(latest)) {
                return;
            }
        }

        List<MetComponent> subList = new ArrayList<>();

        for(MetComponent component : list) {
            // A one-item list lets getLatestTime test each component alone.
            subList.clear();
            subList.add(component);

            if (executionTime.isDefined()) {
                HecTime latest = getLatestTime(subList);
                if (executionTime.greaterThan(latest)) {
                    continue;
                }
            }

            InterpolatedAirTemperature wrapper = ((InterpolatedAirTemperature) component.getAirTemperature());

            // The cast holds only after setGridded(false) has installed an array element, which
            // extends GageTemperature.
            GageTemperature element = (GageTemperature) wrapper.getInnerElement();
            element.computeValues(project);

            Thread.yield();
        }
    }
}
