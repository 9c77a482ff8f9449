package oblavia.model.profile;

import oblavia.holder.DoubleValue;
import oblavia.model.data.Arrays2;
import oblavia.model.data.ChannelData;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.routine.OblaviaRunner;

/**
 * OblaviaCalculator computes the capacity of a oblavia
 * from the given parameters and profile.
 */
public class OblaviaCalculator {
    /**
     * Compute the oblavia capacity and return it via the {@code result} array.
     *
     * @param params channel and structure parameters
     * @param profile channel profile arrays (may be {@code null})
     * @param minDepth passed through to the runner
     * @param maxDepth passed through to the runner
     * @param increment passed through to the runner
     * @param tolerance passed through to the runner
     * @param result output array where the computed capacity is stored
     */
    public static synchronized void computeCapacity(ProfileParameters params,
                                                    Arrays2 profile,
                                                    double minDepth,
                                                    double maxDepth,
                                                    double increment,
                                                    double tolerance,
                                                    double[] result) {
        // The runner takes arrays, so the single oblavia goes in at index 0 with a count of 1.
        OblaviaInput[] in = new OblaviaInput[1];
        OblaviaState[] st = new OblaviaState[1];
        in[0] = new OblaviaInput();
        st[0] = new OblaviaState();

        // Populate scalar inputs from parameters
        in[0].inletType = params.inletType;
        in[0].outletType = params.outletType;
        in[0].barrelCount = params.barrelCount;
        in[0].gateCount = params.gateCount;
        in[0].wingCount = params.wingCount;
        in[0].laneCount = params.laneCount;

        in[0].diameter = params.diameter;
        in[0].invert = params.invert;
        in[0].roughness = params.roughness;
        in[0].velocity = params.velocity;
        in[0].cover = params.cover;
        in[0].thickness   = params.thickness;
        in[0].area   = params.area;
        in[0].perimeter   = params.perimeter;
        in[0].flow   = params.flow;

        // The routines read these values under the names below; the conduit sets them in the
        // parameters as: shape code (inlet type), chart number (outlet type), scale number
        // (barrel count), number of barrels (wing count), rise (diameter), span (length), barrel
        // length (slope), inlet invert (rise), outlet invert (invert), entrance loss (roughness),
        // exit loss (velocity), Manning's n (cover), solution control (gate count), the
        // tolerance (flow) and the iterations (lane count).
        in[0].oblaviaType = params.inletType;
        in[0].shapeType = params.inletType;
        in[0].oblaviaCode = params.outletType;
        in[0].group = params.barrelCount;
        in[0].barrels = params.wingCount;
        in[0].rise = params.diameter;
        in[0].span = params.length;
        in[0].length = params.slope;
        in[0].radius = params.slope;
        in[0].upInput = params.rise;
        in[0].dnInput = params.invert;
        in[0].entranceCoef = params.roughness;
        in[0].exitCoef = params.velocity;
        in[0].manning = params.cover;
        in[0].controlMode = params.gateCount;
        in[0].tolerance = params.flow;
        in[0].slope = params.flow;
        in[0].maxIterations = params.laneCount;

        // Copy channel profile arrays if supplied
        ChannelData ch;
        // The profile arrays are shared by reference, not copied, so any change the runner makes
        // to them also shows in the caller's Arrays2.
        if (profile != null) {
            ch = new ChannelData(profile.size);
            ch.heads = profile.heads;
            ch.values = profile.values;
            ch.depths = profile.depths;
            ch.flows = profile.flows;
            ch.areas = profile.areas;
        }
        else {
            // A null profile gives a ChannelData from the no-argument constructor.
            ch = new ChannelData();
        }

        DoubleValue computedHead = new DoubleValue(0.0);
        OblaviaRunner.run(1, in, st, ch, minDepth, maxDepth, increment, tolerance, computedHead);
        result[0] = computedHead.getValue();
    }
}
