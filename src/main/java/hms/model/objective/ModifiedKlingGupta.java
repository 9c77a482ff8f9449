/*
 * Combines correlation, bias ratio and variability ratio into one score: 1 minus the Euclidean
 * distance of the three from their ideal value of 1. Each component comes from a fresh instance of
 * its own objective, run on the same arrays. The combined score and all three components are
 * returned as metrics. Higher is better, so only maximizing is supported; components all equal to
 * 1 give exactly 1, and the score has no lower bound.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class ModifiedKlingGupta extends Objective {

	
	//KGE Modified
	//B - bias ratio
	//y - varibility ratio
	//correlation
	//MKGE=1-sqrt((B-1)^2+(y-1)^2+(r-1)^2)

	
	
	
	
	ModifiedKlingGupta() {
		super();
	}
	
	
  @Override
  public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
    CorrelationCoefficient cc = new CorrelationCoefficient();
    String keyCC = cc.getType().name();
    double r = cc.evaluate(simValues, obsValues).getPrimaryValue();

    BiasRatio br = new BiasRatio();
    String keyBr = br.getType().name();
    double bRatio = br.evaluate(simValues, obsValues).getPrimaryValue();

    VariabilityRatio vr = new VariabilityRatio();
    String keyVr = vr.getType().name();
    double vRatio = vr.evaluate(simValues, obsValues).getPrimaryValue();

    String key = getType().name();

    // Example: r = 0.9, bias ratio 1.1 and variability ratio 0.8 give squares 0.01 + 0.01 + 0.04 =
    // 0.06. The root of that is about 0.245, so the score is about 0.755.
    double modKGE = 1
        - Math.sqrt((r - 1) * (r - 1) + (bRatio - 1) * (bRatio - 1) + (vRatio - 1) * (vRatio - 1));

    return ObjectiveResult.of(Metric.create(key, modKGE), Metric.create(keyCC, r),
        Metric.create(keyBr, bRatio), Metric.create(keyVr, vRatio));
  }
	
	
	
	
	
	
	@Override
	public ObjectiveStatistic getType() {
		return ObjectiveStatistic.MODIFIED_KLING_GUPTA;
	}	
	
	
	@Override
	public boolean appliesTo(ObjectiveType otype) {
		return otype.equals(ObjectiveType.FLOW_ERROR);
	}	
	
	
	
	@Override
	public boolean supportsGoalType(GoalType gType) {
		return gType.equals(GoalType.MAXIMIZE);
	}	
	
	
	@Override
	public void writeReport(PrintWriter w) {
		super.writeReport(w);
		w.println("End Objective Function:");		
	}
	
	
}//end of ModifiedKlingGupta.java
