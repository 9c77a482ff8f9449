/*
 * Estimates Ackers-White transport for one grain size. computeTransport reads the grain's
 * geometric mean and median sizes and the subreach's averaged hydraulics from the context. It
 * passes them to the shared load calculator along with this object's two flags, then scales the
 * daily load to the step length. Error checking, index setting and record loading do nothing here,
 * so the flags keep their initial values: deposition included, transport not limited.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.model.basin.routing.SubreachCalculator;
import hms.util.ParsedLine;
import sediment.SedimentLoadCalculator;

import java.util.List;

public class AckersWhitePotential extends SedimentTransport {
	private boolean includeDeposition = true;
	private boolean limitedTransport = false;

	public AckersWhitePotential(SedimentBasin sb, int i) {
		super(sb, i);
	}
	
	public AckersWhitePotential(AckersWhitePotential aw, SedimentBasin sb) {
		super(aw, sb);
	}

	
    @Override
    public void setIndex(int i) {
    }
    
	@Override
	public int checkErrors(MessageLog mlog) {
		return 0;
	}

	@Override
	public double computeTransport(DepositionContext context, GrainSize grain, double waterTemp, double timeStep) {
		double d0 = grain.getGeometricMean();
		double d1 = grain.percentileSize(50d);
		SubreachCalculator hydro = context.getSubreach();
		double d2 = hydro.getAverageFlow();
		double d3 = hydro.getAverageCelerity();
		double d4 = hydro.getAverageDepth();
		double d5 = hydro.getAverageWaveSpeed();
		d5 = Math.min(d5, context.getUpperLimit().getInternalValue().value());
		
		double totalLoad = SedimentLoadCalculator.sedimentLoadSlope(d0, d1, d2, d3, d4, hydro.getTimeIncrement(),
							computeDiameterFactor(context), context.getTemperature(), 
							1000, 0, false, isLimitedTransport(), isIncludeDeposition());
		// load is per day; scale it to the time step in seconds
		totalLoad = totalLoad * (timeStep / 86400d);
		return totalLoad;
	}
	
	
	
	@Override
	public TransportMethod getMethod() {
		return TransportMethod.ACKERS_WHITE;
	}

	@Override
	public void loadRecords(List<ParsedLine> list) {
		// does nothing
	}


	public boolean isLimitedTransport() {
		return limitedTransport;
	}
	
	public boolean isIncludeDeposition() {
		return includeDeposition;
	}
	
}
