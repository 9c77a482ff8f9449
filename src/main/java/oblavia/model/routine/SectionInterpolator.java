/*
 * Looks up cross-section properties at a given energy from tabulated points. It takes a point
 * directly when the energy is at or beyond the last point or matches exactly, and interpolates
 * linearly between the bracketing pair otherwise. Hydraulic radius and a Manning discharge using
 * the caller's n are then derived from the area and perimeter.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.holder.IntValue;
import oblavia.model.data.ChannelData;

/**
 * Linear interpolation to find a XS parameter given an energy value.
 */
public class SectionInterpolator {
    public static void interpolateSection(
            ChannelData xsData,
            double energySearch,
            double n,
            DoubleValue area,
            DoubleValue topWidth,
            DoubleValue r,
            DoubleValue q,
            DoubleValue n_cs) {

        IntValue idx = new IntValue(0);
        BooleanValue found = new BooleanValue(false);
        DoubleValue p = new DoubleValue(0.0);

        // Zero or negative energy gives an empty section that keeps the first top width.
        if (energySearch <= 0.0) {
            area.setValue(0.0);
            topWidth.setValue(xsData.topWidths[0]);
            r.setValue(0.0);
            q.setValue(0.0);
            n_cs.setValue(0.0);
            return;
        }

        int nPts = xsData.pointCount;

        // Energies past the last point use that point without a search.
        if (energySearch >= xsData.energies[nPts - 1]) {
            found.setValue(true);
            idx.setValue(nPts - 1);
        } else {
            BracketSearch.locate(xsData.energies, nPts, energySearch, idx, found);
        }

        if (found.getValue()) {
            // Exact match found or no interpolation needed
            area.setValue(xsData.areas[idx.getValue()]);
            p.setValue(xsData.perimeters[idx.getValue()]);
            topWidth.setValue(xsData.topWidths[idx.getValue()]);
            n_cs.setValue(xsData.roughness[idx.getValue()]);
        } else {
            // Interpolation required
            double e1 = xsData.energies[idx.getValue() - 1];
            double e2 = xsData.energies[idx.getValue()];

            StepEstimator.interpolate(e1, e2, energySearch, xsData.areas[idx.getValue() - 1], xsData.areas[idx.getValue()], area);
            StepEstimator.interpolate(e1, e2, energySearch, xsData.perimeters[idx.getValue() - 1], xsData.perimeters[idx.getValue()], p);
            StepEstimator.interpolate(e1, e2, energySearch, xsData.topWidths[idx.getValue() - 1], xsData.topWidths[idx.getValue()], topWidth);
            StepEstimator.interpolate(e1, e2, energySearch, xsData.roughness[idx.getValue() - 1], xsData.roughness[idx.getValue()], n_cs);
        }

        r.setValue(area.getValue() / p.getValue());
        // Discharge uses the n argument, not the interpolated n_cs. Example: area 15, perimeter 10
        // and n 0.013 give about 2247.
        q.setValue(1.48592 / n * area.getValue() * Math.pow(r.getValue(), 2.0 / 3.0));
    }
}
