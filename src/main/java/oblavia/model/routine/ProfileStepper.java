/*
 * Records depths into state.depthProfile at fixed table stations as a profile computation passes
 * them. ig is the 1-based index of the next table point and is advanced in place: forward under
 * inlet control, backward from the outlet otherwise. The last station and depth are kept in static
 * fields so that table points between two calls can be interpolated. An index of 0 resets them.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.holder.IntValue;
import oblavia.model.data.Counts;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Table;

/**
 * Computes a point on the water profile given a distance and depth.
 * Keeps the previous station and depth in static fields.
 */
public class ProfileStepper {
    private static double lastStation;
    private static double lastStage;

    public static void computeProfileStep(
            Counts counts,
            OblaviaInput input,
            OblaviaState state,
            Table table,
            double station,
            double depthdep,
            IntValue ig,
            boolean boundaryBkwtr) {

        double me1;

        if (ig.getValue() == 0) {
            // A huge last station forces the restart branch below on the next call.
            lastStation = 3.1E+38;
            return;
        }

        // true stops the stepping loop
        boolean setMe1 = true;
        int step;
        int oldigv1 = ig.getValue();

        if (state.inletControl) {
            if (ig.getValue() >= 15) {
                return;
            }

            step = 1;

            // The fill loop runs only once the station has reached the next table point.
            if (station >= table.stations[ig.getValue()]) {
                setMe1 = false;
            }

            me1 = station;

            // If the stored station does not lie between the previous table point and this
            // station, interpolation restarts from that table point and its stored depth.
            if (!setMe1 && (lastStation < table.stations[oldigv1 - 1] || lastStation >= me1)) {
                lastStation = table.stations[oldigv1 - 1];
                lastStage = state.depthProfile[oldigv1 - 1];
            }
        } else {
            if (ig.getValue() <= 2) {
                return;
            }

            step = -1;
            double remaining = input.length - station;

            // Outlet-control stations are measured from the outlet end, so the table is walked
            // backward.
            if (remaining <= table.stations[ig.getValue() - 2]) {
                setMe1 = false;
            }

            me1 = remaining;

            if (!setMe1 && (lastStation > table.stations[oldigv1 - 1] || lastStation <= me1)) {
                lastStation = table.stations[oldigv1 - 1];
                lastStage = state.depthProfile[oldigv1 - 1];
            }
        }

        while (!setMe1) {
            if (boundaryBkwtr) {
                DoubleValue depthValue = new DoubleValue(state.depthProfile[ig.getValue() + step - 1]);
                // Interpolates linearly at the table station between the stored point and the
                // current one.
                StepEstimator.interpolate(lastStation, me1, table.stations[ig.getValue() + step - 1], lastStage, depthdep, depthValue);
                state.depthProfile[ig.getValue() + step - 1] = depthValue.getValue();
            } else {
                state.depthProfile[ig.getValue() + step - 1] = depthdep;
            }

            // Recorded depths are capped at the rise.
            state.depthProfile[ig.getValue() + step - 1] = Math.min(state.depthProfile[ig.getValue() + step - 1], input.rise);
            ig.setValue(ig.getValue() + step);

            if (state.inletControl) {
                if (station < table.stations[ig.getValue()]) {
                    setMe1 = true;
                }
            } else {
                if (input.length - station > table.stations[ig.getValue() - 2]) {
                    setMe1 = true;
                }
            }

            // Filling stops at the table ends: index 15 going forward, index 2 going backward.
            if (ig.getValue() + step >= 16 || ig.getValue() + step <= 1) {
                setMe1 = true;
            }
        }

        lastStation = me1;
        lastStage = depthdep;
    }
}
