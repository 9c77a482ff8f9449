/*
 * Engelund-Hansen sediment transport: it turns the reach hydraulics in a DepositionContext into a
 * load for one time step through SedimentLoadCalculator. It has no parameters of its own, so index
 * setting and record loading do nothing and the error check reports zero.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.ParsedLine;
import hms.model.basin.SedimentBasin;
import sediment.SedimentLoadCalculator;

import java.util.List;

public class EngelundHansenScour extends SedimentTransport {
  public EngelundHansenScour(SedimentBasin sedimentBasin, int transportType) {
    super(sedimentBasin, transportType);
  }

  public EngelundHansenScour(EngelundHansenScour source, SedimentBasin newBasin) {
    super(source, newBasin);
  }

  @Override
  public void setIndex(int idx) {

  }

  @Override
  public int checkErrors(MessageLog log) {
    return 0;
  }

  @Override
  public double computeTransport(DepositionContext dc,
                                 GrainSize grain,
                                 double shearStress,
                                 double timeStep) {
    double d = grain.getGeometricMean();
    // The reach hydraulics of the current subreach.
    DepositionContext r = dc;
    // Uses the grain class's geometric mean size and caps the flow depth at the depth parameter's
    // limit value. The result is then scaled by the step length, so a 3600-second step keeps
    // 3600/86400 = 1/24 of the rate.
    double sv = SedimentLoadCalculator.sandLoadVelocity(d, r.getSlope(),
            r.getWidth(), Math.min(r.getDepth(), dc.getDepthParameter().getLimitValue().value()),
            r.getVelocity(), dc.getSedimentDensity(),
            1000.0, 0.0, false);
    // scale the daily rate to the time step (seconds)
    return sv * (timeStep / 86400.0);
  }

  @Override
  public void loadRecords(List<ParsedLine> lines) {

  }

  @Override
  public TransportMethod getMethod() {
    return TransportMethod.ENGELUND_HANSEN;
  }
}
