/*
 * Maps parameter labels to US customary units for the characteristics table. UnitResolver selects
 * it when the unit system equals the USCustomary instance. It holds the same plain and suffixed
 * labels as the metric table. Lengths are in miles, reliefs in feet, and suffixed slopes in feet
 * per mile. Unknown labels return null.
 */
package hms.gui.reach;

import hms.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;

/**
 * Stores single measurement units for the U.S. Customary system.
 */
public class USCustomaryUnitTable implements UnitTable {

    /**
     * A map of units for each element.
     */
    private final Map<String, Unit<?>> units = new HashMap<>();

    /**
     * Creates a table of units for the morphometry parameters.
     */
    
    private USCustomaryUnitTable() {
        
        // Keys are localized message texts, matched exactly. Plain labels are the same as in the
        // metric table, so they resolve in either table, while suffixed labels such as Mi resolve
        // only here.
        units.put(Messages.getText("LongestFlowpathLength"),     USCustomary.MILE);
        // Plain slopes are feet over feet, a dimensionless value such as 0.004.
        units.put(Messages.getText("LongestFlowpathSlope"),      USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getText("CentroidalFlowpathLength"),  USCustomary.MILE);
        units.put(Messages.getText("CentroidalFlowpathSlope"),   USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getText("TenEightyFiveFlowpathLength"),  USCustomary.MILE);
        units.put(Messages.getText("TenEightyFiveFlowpathSlope"),   USCustomary.FOOT.divide(USCustomary.FOOT));
        
        units.put(Messages.getText("BasinSlope"),                USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getText("BasinRelief"),               USCustomary.FOOT);
        // Plain ratios carry the unit ONE.
        units.put(Messages.getText("ReliefRatio"),               AbstractUnit.ONE);
        units.put(Messages.getText("ElongationRatio"),           AbstractUnit.ONE);
        // Miles divided by square miles is dimensionally per mile. For example, 12 mi of channel
        // in 4 mi² gives 3.
        units.put(Messages.getText("DrainageDensity"),           USCustomary.MILE.divide(USCustomary.MILE.pow(2))); // miles sq != miles for units!        
        
        units.put(Messages.getText("ReachLength"),               USCustomary.MILE);
        units.put(Messages.getText("ReachSlope"),                USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getText("ReachRelief"),               USCustomary.FOOT);
        // Sinuosity has no suffixed counterpart, so a suffixed lookup for it returns null.
        units.put(Messages.getText("ReachSinuosity"),            AbstractUnit.ONE);        

        // Suffixed lengths use the same mile unit as the plain labels.
        units.put(Messages.getText("LongestFlowpathLengthMi"),                USCustomary.MILE);
        // Suffixed slopes use feet per mile. For example, a 40 ft drop over 2 mi reads as 20,
        // while the plain foot-per-foot slope of the same drop is about 0.0038.
        units.put(Messages.getText("LongestFlowpathSlopeFtPerMi"),            USCustomary.FOOT.divide(
                USCustomary.MILE));
        units.put(Messages.getText("CentroidalFlowpathLengthMi"),             USCustomary.MILE);
        units.put(Messages.getText("CentroidalFlowpathSlopeFtPerMi"),         USCustomary.FOOT.divide(
                USCustomary.MILE));  
        units.put(Messages.getText("TenEightyFiveFlowpathLengthMi"),          USCustomary.MILE);
        units.put(Messages.getText("TenEightyFiveFlowpathSlopeFtPerMi"),      USCustomary.FOOT.divide(
                USCustomary.MILE));  
            
        units.put(Messages.getText("BasinSlopeFtPerMi"),                      USCustomary.FOOT.divide(
                USCustomary.MILE));    
        units.put(Messages.getText("BasinReliefFt"),                          USCustomary.FOOT);
        // The suffixed relief ratio is feet per mile, while the plain ReliefRatio stays unitless.
        units.put(Messages.getText("ReliefRatioFtPerMi"),                     USCustomary.FOOT.divide(
                USCustomary.MILE));  
        units.put(Messages.getText("DrainageDensityMiPerMi2"),                USCustomary.MILE.
                divide(USCustomary.MILE.pow(2)));        
        
        units.put(Messages.getText("ReachLengthMi"),                          USCustomary.MILE);
        units.put(Messages.getText("ReachSlopeFtPerMi"),                      USCustomary.FOOT.divide(
                USCustomary.MILE));
        // Suffixed relief is in feet, the same as plain ReachRelief.
        units.put(Messages.getText("ReachReliefFt"),                          USCustomary.FOOT);
    }

    /**
     * Creates and returns a reference to an initialized USCustomaryUnitTable.
     * @return A reference to a fully initialized USCustomaryUnitTable.
     */
    protected static USCustomaryUnitTable create() {
        // Each call builds a new map, reading the message texts as they stand at that moment.
        return new USCustomaryUnitTable();
    }    
    
    @Override
    public Unit<?> getUnit(String name) {
        // A missing label yields null from the map, not an exception.
        return units.get(name);
    }
    
}
