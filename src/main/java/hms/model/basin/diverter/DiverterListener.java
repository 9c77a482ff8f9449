/*
 * Empty callbacks for a weir diverter's coefficient, elevation, length and rating-table name
 * changes; a subclass overrides only the events it needs.
 */
package hms.model.basin.diverter;

import hms.ParameterValue;

public class DiverterListener extends DiverterListener3 {
    public DiverterListener(DiversionFlowEvent source) {
        super(source);
    }

    public void onCoefficient(ParameterValue value) {
    }

    public void onElevation(ParameterValue value) {
    }

    public void onLength(ParameterValue value) {
    }

    public void onDivertedTable(String tableId) {
    }

    public void onTailwaterTable(String tableId) {
    }
}
