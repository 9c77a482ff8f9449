/*
 * Chooses US customary or metric parameter names once, from the given unit system, and forwards
 * every query to that choice.
 */
package hms.gui.calc;

import hms.model.project.ElementType;

import java.util.Set;

import javax.measure.spi.SystemOfUnits;

import systems.uom.common.USCustomary;

public class UnitAwareParameterNames implements ParameterNameSource {

    private final ParameterNameSource delegate;

    private UnitAwareParameterNames(SystemOfUnits systemOfUnits){
        // Only a match with the US customary instance selects US names; SI or any other system
        // falls back to metric.
        if (systemOfUnits.equals(USCustomary.getInstance())){
            delegate = UsCustomaryParameterNames.create();
        } else {
            delegate = MetricParameterNames.create();
        }
    }

    public static UnitAwareParameterNames forUnits(SystemOfUnits systemOfUnits){
        return new UnitAwareParameterNames(systemOfUnits);
    }

    @Override
    public Set<String> parameterNamesFor(ElementType type) {
        return delegate.parameterNamesFor(type);
    }

    @Override
    public Set<String> allParameterNames() {
        return delegate.allParameterNames();
    }

    /**
     * The characteristic name of a calculator variable, without its unit suffix.
     */
    public String getParameterName(String name) {
        // Uses the interface's default stripping, e.g. "Basin Slope (FT/MI)" becomes "Basin
        // Slope".
        return stripUnitSuffix(name);
    }
}
