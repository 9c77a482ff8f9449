/*
 * A deposition limit that imposes none: it reads no parameters, keeps index 0 and returns 1E20 as
 * the deposition whatever the inputs.
 */
package hms.model.basin.sediment;

import hms.util.ParsedLine;

import java.util.List;

public class NoDepositionLimit extends DepositionLimitMethod {
  NoDepositionLimit(final DepositionContext context) {
    super(context);
  }

  @Override
  public DepositionLimit getMethodType() {
    return DepositionLimit.NONE;
  }

  @Override
  int getIndex() {
    return 0;
  }

  @Override
  void setIndex(int idx) {
  }

  @Override
  void readParameters(final List<ParsedLine> lines) {

  }

  @Override
  double computeDeposition(double previousDeposition, GrainSize grain, double timeStep) {
    return 1E20;
  }

}
