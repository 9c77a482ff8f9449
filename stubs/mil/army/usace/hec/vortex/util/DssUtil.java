// Stand-in for mil.army.usace.hec.vortex.util.DssUtil (outside library, not served): DSS unit text and DSS grid headers for gridded data.
package mil.army.usace.hec.vortex.util;

import hec.heclib.grid.GridInfo;
import hec.heclib.grid.SpecifiedGridInfo;

import java.util.Map;

import javax.measure.Unit;

import mil.army.usace.hec.vortex.VortexGrid;

public final class DssUtil {
    private DssUtil() {
    }

    /** The DSS text of a unit ("IN", "CFS", "DEG C" ...), or the unit's own text when DSS has none. */
    public static String getUnitsString(Unit<?> unit) {
        if (unit == null) {
            return "";
        }
        for (Map.Entry<String, Unit<?>> e : UnitUtil.UNITS.entrySet()) {
            if (e.getValue().equals(unit)) {
                return e.getKey();
            }
        }
        return unit.toString();
    }

    /**
     * A DSS grid header (lower-left cell, cell counts and size in cell units, data units) for the grid; with the
     * grid's coordinate system (cell 0 at its origin of coordinates) when the grid names one.
     */
    public static GridInfo getGridInfo(VortexGrid grid) {
        GridInfo info = new GridInfo();
        if (grid.wkt() != null && !grid.wkt().isEmpty()) {
            SpecifiedGridInfo specified = new SpecifiedGridInfo();
            specified.setSpatialReference("", grid.wkt(), 0, 0);
            info = specified;
        }
        double size = Math.abs(grid.dx());
        double bottom = Math.min(grid.originY(), grid.originY() + grid.ny() * grid.dy());
        int llx = size > 0 ? (int) Math.round(grid.originX() / size) : 0;
        int lly = size > 0 ? (int) Math.round(bottom / size) : 0;
        info.setCellInfo(llx, lly, grid.nx(), grid.ny(), (float) size);
        info.setDataUnits(grid.units());
        return info;
    }
}
