/*
 * Sediment transport method that estimates a grain class's transport potential with
 * SedimentLoadCalculator.wallShearLoad. It uses the subreach's average flow, velocity and
 * hydraulic depth, the shear at the class's geometric mean diameter and a diameter factor from the
 * deposition context, then scales the result to the time step.
 */
package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.model.basin.routing.SubreachCalculator;
import hms.util.ParsedLine;

import java.util.List;

import sediment.SedimentLoadCalculator;

public class YangPotential extends SedimentTransport {

	public YangPotential(final SedimentBasin aBasin, final int anIndex) {
		super(aBasin, anIndex);
	}

	public YangPotential(final YangPotential aMethod,
			final SedimentBasin aBasin) {
		super(aMethod, aBasin);
	}

	@Override
	public void setIndex(final int anIndex) {
		// do nothing
	}

	@Override
	public int checkErrors(final MessageLog ml) {
		int errorCount = 0;
		final Object[] objects = {};
		// The basin's fall velocity method must be set; UNSPECIFIED reports 43760 and counts as
		// one error.
		if(getBasinTarget().getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED)) {
			ml.report(43760,
					objects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		return errorCount;
	}

	@Override
	public double computeTransport(final DepositionContext environment,
		final GrainSize grainSize, final double flow, final double timeIncrement) {
		final double diamTemp = grainSize.getGeometricMean();
		final SubreachCalculator subreach = environment.getSubreach();
		final double averageFlow = subreach.getAverageFlow();
		final double averageVelocity = subreach.getAverageCelerity();
		final double energySlope = subreach.getTimeIncrement();
		final double averageDepth = subreach.getAverageHydraulicDepth();
		// The shear is taken at the class's geometric mean diameter.
		final double critTractVel = environment.getShearAt(diamTemp);
		final double efd = computeDiameterFactor(environment);
		double potential =
			SedimentLoadCalculator.wallShearLoad(diamTemp,
				averageFlow, averageVelocity, energySlope, averageDepth,
				critTractVel, efd, 1000.0, 0.0, false);
		// Uses the same time scaling as WilcockPotential: an increment of 1800 keeps 1/48 of the
		// calculator's value.
		potential *= timeIncrement/86400.0;
		return potential;
	}

	@Override
	public void loadRecords(List<ParsedLine> records) {
		// do nothing
	}

	@Override
	public TransportMethod getMethod() {
		return TransportMethod.YANG;
	}

}
