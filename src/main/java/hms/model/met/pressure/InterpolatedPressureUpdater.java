/*
 * Non-gridded delegate for interpolated pressure that fills each component's array-backed series
 * from the project. It skips the whole list, or single components, whose latest time is before the
 * run start. For the rest it asks the element's array delegate to fill its series.
 */
package hms.model.met.pressure;

import hec.heclib.util.HecTime;

import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.util.List;
import java.util.Set;

class InterpolatedPressureUpdater extends GagePressureMethodGroup {
    InterpolatedPressureUpdater(MetModel model) {
        super(model);
    }


    @Override
    public void attachSeries(List<? extends MetComponent> list, String lf, Set<MetComponentType2> types) {
        // Get the current project.
        Project2 project = getProject();

        // Check the start of the running period.
        HecTime startTime = project.getStartTime();

        // Early exit when no component reaches the run start.
        if ((startTime.isDefined()) && (startTime.greaterThan(getLatestTime(list)))) {
            return;
        }

        List<MetComponent> subList = new java.util.ArrayList();

        for (MetComponent component : list) {
            subList.clear();
            subList.add(component);

            // Each component is tested alone by reusing a one-element list, so only the ones that
            // can be skipped are skipped.
            if ((startTime.isDefined()) && (startTime.greaterThan(getLatestTime(subList)))) {
                continue;
            }

            InterpolatedPressureElement series = (InterpolatedPressureElement) component.getAtmosphericPressure();
            // Requires rebuildDelegate(false) to have run, giving a PressureArrayElement delegate.
            GagePressureMethod me = (GagePressureMethod) series.getLapseRateListeners();
            me.fillSeries(project);

            // Yields between components so other threads can run during a long fill.
            Thread.yield();
        }
    }
}
