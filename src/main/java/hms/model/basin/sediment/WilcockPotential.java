/*
 * Sediment transport method that estimates a grain class's transport potential from subreach
 * hydraulics through SedimentLoadCalculator.resistanceLoad and scales it to the time step; it
 * loads no parameters and reports no errors.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.model.basin.routing.SubreachCalculator;
import hms.util.ParsedLine;

import sediment.SedimentLoadCalculator;

import java.util.List;

public class WilcockPotential extends SedimentTransport {

	public WilcockPotential(final SedimentBasin aBasin, final int anIndex) {
		super(aBasin, anIndex);
	}

	public WilcockPotential(final WilcockPotential aMethod,
			final SedimentBasin aBasin) {
		super(aMethod, aBasin);
	}
	
	@Override
	public void setIndex(final int anIndex) {
		// do nothing
	}

	@Override
	public int checkErrors(final MessageLog ml) {
		final int errorCount = 0;
		return errorCount;
	}

	@Override
	public double computeTransport(DepositionContext environment,
			GrainSize grainSize, double flow, double timeIncrement) {
		final double tempValue = grainSize.getGeometricMean();
		// The geometric mean of the class's 84th and 16th percentile sizes.
		final double sgf = Math.sqrt(grainSize.percentileSize(84.0) * grainSize.percentileSize(16.0));
		double percentSand = 0.0;
		// The sand fraction is all or nothing: 1 for a sand class, otherwise 0.
		if(grainSize.isSand()) {
			percentSand = 1.0;
		}
		final double precipicity = 1.0;
		final SubreachCalculator subreach = environment.getSubreach();
		final double averageDepth = subreach.getAverageDepth();
		final double averageWidth = environment.getChannelWidth();
		final double avgEnergySlope =
				subreach.getAverageWaveSpeed();

		double potential = SedimentLoadCalculator.resistanceLoad(tempValue,
				sgf, precipicity, percentSand, averageDepth, avgEnergySlope,
				subreach.getTimeIncrement(), averageWidth,
				1000.0, 3.4E38,
				0.0, false);
		// Scaled by timeIncrement/86400, so an increment of 3600 keeps 1/24 of the calculator's
		// value.
		potential *= timeIncrement/86400.0;
		return potential;
	}

	@Override
	public void loadRecords(List<ParsedLine> records) {
		// do nothing
	}

	@Override
	public TransportMethod getMethod() {
		return TransportMethod.WILCOCK;
	}

}
