/*
 * Model-level gage pressure method: it creates GagePressureMethod components, fills each from its
 * gage, and computes pressure for elements. computeValue reads the component's gage value and,
 * when the element elevation differs from the method's computeAverage value by more than 10,
 * adjusts it with the element's temperature and the component's air-temperature lapse rate through
 * Atmosphere.adjustPressure. Results below 1 or above 125 are clamped with a one-time warning or
 * raise an error, depending on the model's continue-on-error setting. warnedMessages keeps each
 * warning from repeating until reset.
 */
package hms.model.met.pressure;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.Atmosphere;
import hms.model.met.MetDataSource;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GagePressureMethodGroup
        extends AtmosphericPressureMethod
        implements MetDataSource {

    // messages already reported as warnings, so each is shown only once
    private final Set<String> warnedMessages = new HashSet<>();

    GagePressureMethodGroup(MetModel model) {
        super(model);
    }

    GagePressureMethodGroup(
            AtmosphericPressureMethod original,
            MetModel target
    ) {
        super(original, target);
    }

    @Override
    public PressureMethod getMethod() {
        return PressureMethod.GAGE_PRESSURE;
    }

    @Override
    public boolean isPointBased() {
        return true;
    }

    @Override
    public AtmosphericPressureMethod2 createSeries(MetComponent metComponent) {
        return new GagePressureMethod(metComponent, getUnitSystem());
    }

    @Override
    public AtmosphericPressureMethod2 copySeries(
            AtmosphericPressureMethod2 methodComponent,
            MetComponent metComponent
    ) {
        AtmosphericPressureMethod2 method = new GagePressureMethod(
                (GagePressureMethod) methodComponent, metComponent
        );
        method.setName(metComponent.getName());
        return method;
    }

    @Override
    public void attachSeries(List<? extends MetComponent> componentList,
                             String temp1, Set<MetComponentType2> temp2) {
        Project2 project = getProject();
        HecTime endTime = project.getReferenceTime();

        if (endTime.isDefined() && endTime.greaterThan(getLatestTime(componentList))) {
            return;
        }

        List<MetComponent> filteredList = new ArrayList<>();

        for (MetComponent component : componentList) {
            filteredList.clear();
            filteredList.add(component);

            if (endTime.isDefined() && endTime.greaterThan(getLatestTime(filteredList))) {
                continue;
            }

            GagePressureMethod method = (GagePressureMethod) component.getPressureComponent();
            method.fillSeries(project);
            Thread.yield();
        }
    }


    @Override
    public double computeValue(Element2 element, TimeStep timeStep) {
        String gageName = element.getOwner().getName();

        AtmosphericPressureMethod2 method = findMethod(gageName);
        if (method != null) {
            double pressure = method.valueAt(timeStep);

            double elevation = element.getElevation();
            if (FileUtil.isValid(elevation)) {
                double gageAvg = method.computeAverage();
                if (FileUtil.isValid(gageAvg)
                        && Math.abs(gageAvg - elevation) > 10) {

                    double temperature = getModel().getTemperature(element, timeStep);
                    // The lapse rate comes from the component's air-temperature method, not from
                    // this pressure method's own lapse-rate component.
                    double lapseRate = getModel().findComponent(gageName).getAirTemperature().getLapseRateMethod().getValue();

                    // A lapse rate of magnitude 1e-4 or less is not used for adjustment. With
                    // missing-data-to-default on, a one-time warning is issued and the unadjusted
                    // pressure returned; otherwise an error is reported and ModelException2
                    // thrown.
                    if (Math.abs(lapseRate) <= 1.0E-4D && gageAvg != elevation) {
                        Object[] errorParameters = new Object[]{gageName};
                        if (getModel().isMissingDataToDefault()) {
                            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 24875, errorParameters);
                            if (!warnedMessages.contains(message)) {
                                ErrorProcessor.notifyError(24875, errorParameters, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                                warnedMessages.add(message);
                            }

                            return pressure;
                        }
                        ErrorProcessor.notifyError(24876, errorParameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        throw new ModelException2();
                    }
                    pressure = Atmosphere.adjustPressure(
                            pressure, gageAvg, elevation,
                            temperature, lapseRate
                    );
                }


                Object[] errorParameters;
                // Example: a value of 0.6 returns 1.0 with a one-time warning when the model
                // continues on error and throws otherwise; values above 125 are handled the same
                // way and return 125.
                if (pressure < 1.0D) {
                    errorParameters = new Object[]{timeStep.getTimeString(), element.getOwner().getName()};
                    if (getModel().continuesOnError()) {
                        String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22191, errorParameters);
                        if (!warnedMessages.contains(message)) {
                            ErrorProcessor.notifyError(22191, errorParameters, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                            warnedMessages.add(message);
                        }

                        return 1.0D;
                    } else {
                        ErrorProcessor.notifyError(22193, errorParameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        throw new ModelException2();
                    }
                }

                if (pressure > 125.0D) {
                    errorParameters = new Object[]{timeStep.getTimeString(), element.getOwner().getName()};
                    if (getModel().continuesOnError()) {
                        String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22194, errorParameters);
                        if (!warnedMessages.contains(message)) {
                            ErrorProcessor.notifyError(22194, errorParameters, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                            warnedMessages.add(message);
                        }

                        return 125.0D;
                    } else {
                        ErrorProcessor.notifyError(22193, errorParameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        throw new ModelException2();
                    }
                }
            }

            return pressure;
        } else {
            return Double.NaN;
        }
    }

    @Override
    public double[] computeValues(Element2[] elements, TimeStep timeStep) {
        double[] pressures = new double[elements.length];
        Arrays.fill(pressures, Double.NaN);

        for (int i = 0; i < elements.length; ++i)
            pressures[i] = computeValue(elements[i], timeStep);

        return pressures;
    }

    private AtmosphericPressureMethod2 findMethod(String name) {
        MetComponent component = getModel().findComponent(name);
        return (component != null)
                ? component.getPressureComponent()
                : null;
    }

    @Override
    public void applyParameters(List<ParsedLine> lines) {
        // Events stay off while the base parameters and the first unused End line are read.
        setEventsEnabled(false);
        applyBaseParameters(lines);
        for (ParsedLine line : lines) {
            if (!line.used && line.key.equalsIgnoreCase("End")) {
                line.used = true;
                break;
            }
        }
        setEventsEnabled(true);
    }

    @Override
    public synchronized int writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        writer.println("End:");
        return 0;
    }

    @Override
    public void registerWith(DataSource2 event) {
    }

    @Override
    public GageType getData() {
        return GageType.AIR_PRESSURE;
    }

    @Override
    public void reset() {
        super.reset();
        warnedMessages.clear();
    }
}
