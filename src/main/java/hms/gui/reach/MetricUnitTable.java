/*
 * Maps parameter labels to metric units for the characteristics table. The keys are localized
 * message texts, and UnitResolver selects this table for any unit system other than US customary.
 * Plain labels give the base metric unit for each parameter. Labels with a unit suffix give the
 * unit that the suffix names, which for slopes and relief ratio differs from the plain form.
 * Lookups return null for labels not entered here.
 */
package hms.gui.reach;

import hms.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;

/**
 * Provides a mapping between measurement types and their respective metric physical units.
 */
public class MetricUnitTable implements UnitTable {

    /**
     * A map of units for each element.
     */
    private final Map<String, Unit<?>> units = new HashMap<>();


    /**
     * Creates a table of units for the morphometry parameters.
     */
    private MetricUnitTable() {
        // The keys are the strings returned by Messages.getText, so callers must look up the same
        // localized text. If two labels resolved to the same string, the later put would replace
        // the earlier one.
        units.put(Messages.getText("LongestFlowpathLength"),     MetricPrefix.KILO(USCustomary.METER));
        // Plain slopes are length over length in the same unit, so they are dimensionless, for
        // example 0.005 m/m.
        units.put(Messages.getText("LongestFlowpathSlope"),      USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getText("CentroidalFlowpathLength"),  MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getText("CentroidalFlowpathSlope"),   USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getText("TenEightyFiveFlowpathLength"),  MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getText("TenEightyFiveFlowpathSlope"),   USCustomary.METER.divide(USCustomary.METER));
        
        units.put(Messages.getText("BasinSlope"),                USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getText("BasinRelief"),               USCustomary.METER);
        // Plain ratios carry the unit ONE and have no dimension.
        units.put(Messages.getText("ReliefRatio"),               AbstractUnit.ONE);
        units.put(Messages.getText("ElongationRatio"),           AbstractUnit.ONE);
        // Kilometres divided by square kilometres is dimensionally per kilometre. For example, 30
        // km of channel in 12 km² gives 2.5.
        units.put(Messages.getText("DrainageDensity"),           MetricPrefix.KILO(USCustomary.METER).divide(
                MetricPrefix.KILO(USCustomary.METER).pow(2))); // km sq != km for units!        
        
        // Reach entries mirror the subbasin ones and add sinuosity as a pure ratio.
        units.put(Messages.getText("ReachLength"),               MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getText("ReachSlope"),                USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getText("ReachRelief"),               USCustomary.METER);
        units.put(Messages.getText("ReachSinuosity"),            AbstractUnit.ONE);        

        // Suffixed labels name their unit. Plain and suffixed length labels map to the same
        // kilometre unit.
        units.put(Messages.getText("LongestFlowpathLengthKm"),                MetricPrefix.KILO(USCustomary.METER));
        // Suffixed slopes are metres per kilometre rather than m/m. For example, a 15 m drop over
        // 3 km reads as 5, whereas the plain slope of the same drop would be 0.005.
        units.put(Messages.getText("LongestFlowpathSlopeMPerKm"),             USCustomary.METER.divide(
                MetricPrefix.KILO(USCustomary.METER)));
        units.put(Messages.getText("CentroidalFlowpathLengthKm"),             MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getText("CentroidalFlowpathSlopeMPerKm"),          USCustomary.METER.divide(
                MetricPrefix.KILO(USCustomary.METER)));  
        units.put(Messages.getText("TenEightyFiveFlowpathLengthKm"),          MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getText("TenEightyFiveFlowpathSlopeMPerKm"),       USCustomary.METER.divide(
                MetricPrefix.KILO(USCustomary.METER)));  
            
        units.put(Messages.getText("BasinSlopeMPerKm"),                       USCustomary.METER.divide(
                MetricPrefix.KILO(USCustomary.METER)));    
        units.put(Messages.getText("BasinReliefM"),                           USCustomary.METER);
        // Unlike the plain ReliefRatio, which is unitless, the suffixed relief ratio is metres per
        // kilometre.
        units.put(Messages.getText("ReliefRatioMPerKm"),                      USCustomary.METER.divide(
                MetricPrefix.KILO(USCustomary.METER)));  
        units.put(Messages.getText("DrainageDensityKmPerKm2"),                MetricPrefix.KILO(USCustomary.METER).
                divide(MetricPrefix.KILO(USCustomary.METER).pow(2)));        
        
        units.put(Messages.getText("ReachLengthKm"),                          MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getText("ReachSlopeMPerKm"),                       USCustomary.METER.divide(
                MetricPrefix.KILO(USCustomary.METER)));
        // ElongationRatio and ReachSinuosity have only plain entries, so their suffixed forms
        // return null.
        units.put(Messages.getText("ReachReliefM"),                           USCustomary.METER);
    }

    
    /**
     * Creates and returns a reference to an initialized MetricUnitTable.
     * @return A reference to a fully initialized MetricUnitTable.
     */
    protected static MetricUnitTable create() {
        // Every call builds a fresh map from the current message texts.
        return new MetricUnitTable();
    }    
    
    
    @Override
    public Unit<?> getUnit(String name) {
        // HashMap.get returns null for a label with no entry.
        return units.get(name);
    }

}
