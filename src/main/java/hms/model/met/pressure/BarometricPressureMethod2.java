/*
 * Model-level barometric pressure method that creates a BarometricPressureMethod for each met
 * component and computes pressure for hydrologic elements. resetSeries gives each component the
 * error table that the basin map holds for it, and attachSeries fills the selected components'
 * series from the project. computeValue either reads a component's series or shifts standard
 * sea-level pressure by the component's lapse rate over the element's elevation, caching the
 * result per element. reset empties that cache.
 */
package hms.model.met.pressure;

import hec.heclib.util.HecTime;

import hms.geo.ErrorTable;
import hms.geo.ElementRecordMap;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BarometricPressureMethod2 extends AtmosphericPressureMethod {

    /**
     * Pressures returned by computeValue, keyed by element; cleared only by reset.
     */
    private final Map<Element2, Double> pressureCache = new HashMap<>();

    BarometricPressureMethod2(MetModel model) {
        super(model);
    }

    BarometricPressureMethod2(AtmosphericPressureMethod original, MetModel target) {
        super(original, target);
    }

    @Override
    public PressureMethod getMethod() {
        return PressureMethod.BAROMETRIC_PRESSURE;
    }

    @Override
    public boolean isPointBased() {
        return true;
    }

    @Override
    public AtmosphericPressureMethod2 createSeries(MetComponent metComponent) {
        AtmosphericPressureMethod2 method = new BarometricPressureMethod(metComponent, getUnitSystem());
        method.getTimeSeries(getName());
        return method;
    }

    @Override
    public AtmosphericPressureMethod2 copySeries(
            AtmosphericPressureMethod2 methodComponent,
            MetComponent metComponent
    ) {
        // The copy keeps the original's settings and takes the target component's name.
        AtmosphericPressureMethod2 method = new BarometricPressureMethod(
                (BarometricPressureMethod) methodComponent, metComponent
        );
        method.setName(metComponent.getName());
        return method;
    }

    @Override
    public void resetSeries(List<? extends MetComponent> componentList) {
        super.resetSeries(componentList);
        ElementRecordMap errorTables = getBasin();

        for (MetComponent component : componentList) {
            AtmosphericPressureMethod2 method = component.getPressureComponent();
            ErrorTable table = errorTables.getRecord(component.getBasinInfo());

            if (method instanceof BarometricPressureMethod) {
                BarometricPressureMethod safeMethod = (BarometricPressureMethod) method;
                safeMethod.setPressureTable(table);
            }
        }
    }

    @Override
    public void attachSeries(List<? extends MetComponent> componentList, String temp1, Set<MetComponentType2> temp2) {
        List<MetComponent> attachComponents;
        if (temp2.contains(getComponentType())) {
            attachComponents = new ArrayList<>(componentList);
        } else {
            attachComponents = new ArrayList<>(selectUnflagged(componentList));
        }

        if (attachComponents.isEmpty()) {
            return;
        }

        Project2 project = getProject();
        HecTime endTime = project.getReferenceTime();

        if (endTime.isDefined() && endTime.greaterThan(getLatestTime(componentList))) {
            return;
        }

        List<MetComponent> filteredList = new ArrayList<>();

        // The loop goes over attachComponents, so only the selected components are filled.
        for (MetComponent component : attachComponents) {
            filteredList.clear();
            filteredList.add(component);

            // Each component is checked alone, so one whose latest time falls before the reference
            // time is skipped while the others still fill.
            if (endTime.isDefined() && endTime.greaterThan(getLatestTime(filteredList))) {
                continue;
            }

            BarometricPressureMethod method = (BarometricPressureMethod) component.getPressureComponent();
            method.fillSeries(project);
        }
    }

    @Override
    public double computeValue(Element2 element, TimeStep timeStep) {
        // standard sea-level pressure in kPa
        double pressure = 101.325;

        if (pressureCache.containsKey(element)) {
            return pressureCache.get(element);
        }

        AtmosphericPressureMethod2 method = findSeries(element.getOwner().getName());

        if (method != null) {
            if (!element.isBasinDefined()) {
                pressure = method.adjustValue(
                        timeStep,
                        101.325,
                        getBasin().getRecord(element.getOwner()).getElevation(),
                        0
                );
            } else {
                pressure = method.valueAt(timeStep);
            }
        }

        pressureCache.putIfAbsent(element, pressure);
        return pressure;
    }

    @Override
    public double[] computeValues(Element2[] elements, TimeStep timeStep) {
        double[] pressures = new double[elements.length];
        Arrays.fill(pressures, Double.NaN);

        // An empty element array gives an empty result.
        for (int i = 0; i < elements.length; ++i)
            pressures[i] = computeValue(elements[i], timeStep);

        return pressures;
    }

    @Override
    public void applyParameters(List<ParsedLine> lines
    ) {
        applyBaseParameters(lines);
        for (ParsedLine line : lines) {
            if (!line.used &&
                    line.key.equalsIgnoreCase("End")) {
                line.used = true;
            }
        }
    }

    @Override
    public synchronized int writeSummary(PrintWriter printWriters) {
        super.writeSummary(printWriters);
        printWriters.println("End:");
        return 0;
    }

    @Override
    public void registerWith(DataSource2 dataChangedEvent) {
    }

    @Override
    public void reset() {
        pressureCache.clear();
        super.reset();
    }

    @Override
    public void setTimeStep(int timeStep) {
        getModel().getComponents().stream()
                .map(component -> component.getComponent(getComponentType()))
                .map(AtmosphericPressureMethod2.class::cast)
                .forEach(method -> method.setIndex(timeStep));
    }
}
