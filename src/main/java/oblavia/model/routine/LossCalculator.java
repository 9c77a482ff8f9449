/*
 * Estimates one oblavia's discharge at the current upstream stage by three formulas and adds the
 * barrel-scaled results to two running totals. The headwater depth above the inlet invert fixes
 * the flow area. The ratio of each estimate to A·√rise picks which estimate is used.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.Counts;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Flags;
import oblavia.model.data.Geometry2;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.ReachProfile;

/**
 * Computes the discharge loss.
 */
public class LossCalculator {
    /**
     * Adds one oblavia's discharge and head contributions, scaled by barrel count, to the running
     * totals.
     */
    public static void computeLosses(
            Counts counts,
            ReachProfile reach,
            OblaviaInput input,
            OblaviaState state,
            DoubleValue totalDchLos,
            DoubleValue totalKeHe,
            Flags flags) {
        double head = reach.upstreamElevation - reach.downstreamElevation;
        new Geometry2();
        Geometry2 inflow = input.geometry;
        double eledep = reach.upstreamElevation - input.inletInvert;
        double trise = input.rise;

        HydraulicState hydraulics = new HydraulicState();
        // Uses unit discharge, since only the area is read.
        HydraulicGeometry.computeHydraulics(eledep, 1.0, input, hydraulics);
        double ao = hydraulics.area;

        // qo depends on the upstream-to-downstream head and bounds both totals below.
        double qo = 5.613999999999999 * ao * Math.sqrt(head);
        double psi = eledep / (trise * inflow.depth);
        double qwr = ao * Math.sqrt(trise) * Math.pow(psi, 1.0 / inflow.width);
        double qfu = ao * Math.sqrt(trise * Math.abs((eledep / trise - inflow.radius + inflow.area * state.slope) / inflow.perimeter));
        double vhratio = qfu / (ao * Math.sqrt(trise));
        double qu;
        double ql;

        // A ratio of 4 or more takes the full-flow estimate. Otherwise the ratio is recomputed
        // from qwr: 3.5 or less takes qwr; above that, the lower value is the mean of the two
        // estimates and the upper their maximum. The ratio tested later is whichever was computed
        // last.
        if (vhratio >= 4.0) {
            ql = qfu;
            qu = qfu;
        } else {
            vhratio = qwr / (ao * Math.sqrt(trise));

            if (vhratio <= 3.5) {
                ql = qwr;
                qu = qwr;
            } else {
                ql = 0.5 * (qfu + qwr);
                qu = Math.max(qfu, qwr);
            }
        }

        double dl = ql * input.barrels;
        double du = qu * input.barrels;
        double dos = qo * input.barrels;
        totalKeHe.setValue(totalKeHe.getValue() + Math.max(du, dos));

        // A ratio of 3.5 or more with tailwater over the outlet crown adds qo. Otherwise the
        // smaller of the lower estimate and qo is added. Example: 2 barrels, ql 30 and qo 25 give
        // min(60, 50) = 50.
        if (vhratio >= 3.5 && reach.tailwaterElevation >= input.outletInvert + trise) {
            totalDchLos.setValue(totalDchLos.getValue() + dos);
        } else {
            totalDchLos.setValue(totalDchLos.getValue() + Math.min(dl, dos));
        }
    }
}
