/*
 * Computes one time step's sediment transport from the grain sizes and subreach hydraulics,
 * passing the flux formula to SedimentLoadCalculator and scaling its result to the step length.
 * Both constructors defer to SedimentTransport, while setIndex and loadRecords do nothing and
 * checkErrors always reports zero errors.
 */
package hms.model.basin.sediment;

import java.util.List;

import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.model.basin.routing.SubreachCalculator;
import hms.util.ParsedLine;
import sediment.SedimentLoadCalculator;

/**
 * Meyer-Peter Mueller sediment transport method.
 */
public class MeyerPeterMuellerPotential extends SedimentTransport {

    public MeyerPeterMuellerPotential(SedimentBasin parent, int index) {
	    super(parent, index);
    }

	/**
	 * Creates a new method from another method.
	 *
	 * @param t Other method.
	 * @param parent Parent basin.
	 */
	public MeyerPeterMuellerPotential(MeyerPeterMuellerPotential t, SedimentBasin parent)
	{
		super(t, parent);
	}
	
    @Override
    public void setIndex(int i){}

    @Override
    public int checkErrors(MessageLog log) {
	    return 0;
    }

	@Override
	public double computeTransport(DepositionContext dContext, GrainSize gradation, double timeWeight, double timeStep)
	{
		// The median size is the gradation's geometric mean, not a percentile, unlike d90.
		double d50 = gradation.getGeometricMean();
		double d90 = gradation.percentileSize(90.0);
		SubreachCalculator c = dContext.getSubreachCalculator();
		double velocity = c.getAverageCelerity();
		double h = c.getAverageDepth();
		// The smaller of the wave speed and the upper limit's internal value is passed on.
		double hf = Math.min(c.getAverageWaveSpeed(), dContext.getUpperLimit().getInternalValue().value());
		double delta = c.getTimeIncrement();
		double tau = computeDiameterFactor(dContext);
		double schmidt = dContext.getSchmidtNumber();
		// These four inputs are fixed for every call, not read from the context.
		double rho = 1000.0;
		double criticalShields = 0.047;
		double depth = 0.0;
		boolean isFullLoad = false;
		double load = 
			SedimentLoadCalculator.suspendedLoadFlux(
				d50, d90, velocity, h, hf, delta, tau, schmidt, 
				rho, criticalShields, depth, isFullLoad);
		// Scale the daily load to the time step length in seconds
		double load_days = load * (timeStep / 86400.0);
		// A 3600-second step keeps 1/24 of the flux, so 48.0 returns 2.0.
		return load_days;
	}
	
    @Override
    public void loadRecords(List<ParsedLine> records){}

    @Override
    public TransportMethod getMethod(){
	    return TransportMethod.MEYER_PETER_MUELLER;
    }
}
