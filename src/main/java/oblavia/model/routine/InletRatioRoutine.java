package oblavia.model.routine;

import oblavia.model.data.OblaviaInput;
import oblavia.holder.DoubleValue;

/**
 * Sets the depth holder from the oblavia rise using a fixed ratio per inlet type; the result is in
 * the same units as the rise.
 */
public class InletRatioRoutine {
	public static void applyInletRatio(OblaviaInput oblaviaData, 
			DoubleValue depth) {
		// Inlet type 2 uses a depth just below the rise
		double effectiveRise = oblaviaData.rise;
		if (oblaviaData.inletType == 2) {
			depth.setValue(effectiveRise - 0.01);
			return;
		}
		// Calculate critical depth if the velocity head is too high,
		// otherwise add the velocity head to the rise
		if (oblaviaData.useVelocityHead) {
			// When the velocity head reaches 30% of the rise the ratio is not used; for a rise of
			// 5.0 that is a head of 1.5 or more, and the depth comes from the critical depth
			// search.
			if (oblaviaData.velocityHead >= 0.3 * effectiveRise) {
				CriticalDepthSearch.findCriticalDepth(oblaviaData, 
						depth);
				return;
			} else {
				// The velocity head is added before the ratio and taken back off at the end, so
				// the ratio applies to the total energy height.
				effectiveRise = effectiveRise + oblaviaData.velocityHead;
			}
		}
		
		// Assign the depth based on the inlet type
		if (oblaviaData.inletType == 1) {
			depth.setValue(0.938 * effectiveRise);
		} else if (oblaviaData.inletType == 3) {
			depth.setValue(0.9 * effectiveRise);
		} else if (oblaviaData.inletType == 4 || 
				oblaviaData.inletType == 5) {
			// Tailwater bands for types 4 and 5: for an effective rise of 4.0, a tail depth up to
			// 2.0 gives 0.96, below 4.0 gives 0.95, below 4.8 gives 0.94, below 8.0 gives 0.93,
			// and anything higher gives 0.92.
			if (oblaviaData.tailDepth * 2.0 <= effectiveRise) {
				depth.setValue(0.96 * effectiveRise);
			} else if (oblaviaData.tailDepth < effectiveRise) {
				depth.setValue(0.95 * effectiveRise);
			} else if (oblaviaData.tailDepth < effectiveRise * 1.2) {
				depth.setValue(0.94 * effectiveRise);
			} else if (oblaviaData.tailDepth < effectiveRise * 2.0) {
				depth.setValue(0.93 * effectiveRise);
			} else {
				depth.setValue(0.92 * effectiveRise);
			}
		} else if (oblaviaData.inletType == 6) {
			depth.setValue(0.927 * effectiveRise);
		} else if (oblaviaData.inletType == 8) {
			depth.setValue(0.93 * effectiveRise);
		} else {
			depth.setValue(0.93 * effectiveRise);
		}
		
		// Subtract off the velocity head if it was included
		if (oblaviaData.useVelocityHead) {
			depth.setValue(depth.getValue() - oblaviaData.velocityHead);
		}
	}
}
