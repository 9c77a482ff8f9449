package hms.model.basin.flowmethod;

import hms.model.TimeStep;
import hms.model.basin.SourceBasin;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Flow method that always produces zero flow.
 */
public class ZeroFlowMethod extends FlowMethod {

  /**
   * Constructor.
   *
   * @param basinRef The SourceBasin associated with the zero flow method.
   */
  public ZeroFlowMethod(SourceBasin basinRef) {
    super(basinRef);
  }

  public ZeroFlowMethod(FlowMethod other, SourceBasin b) {
    super(other, b);
  }

  @Override
  public hms.model.basin.FlowMethod getType() {
    return hms.model.basin.FlowMethod.ZERO_FLOW;
  }

  @Override
  public synchronized void setCount(int solutionStep) {
  }

  @Override
  public void reset() {
  }

  @Override
  public double computeFlow(TimeStep timeStep) {
    return 0.0;
  }

  @Override
  public void applyFlow(TimeStep timeStep) {
    // Flow is set to zero at every step, whatever the time step.
    setFlow(0.0);
  }

  /**
   * With a flow that is always zero there is no rating coefficient, so NaN is returned.
   */
  @Override
  protected double computeRatingCoefficient(double flow, double deltaFlow) {
    return Double.NaN;
  }

  /**
   * The zero flow method has no parameters; only the end record is marked as read.
   *
   * @param lines Lines already parsed into records
   */
  @Override
  public void readProperties(List<ParsedLine> lines) {

    // Only the first unused EndFlowMethod record is marked used, and the loop stops there. All
    // other unused records are left for other readers.
    int size = lines.size();
    for (int i = 0; i < size; ++i) {
      ParsedLine parsed = lines.get(i);

      if (parsed.used) {
        continue;
      }

      if (parsed.key.equalsIgnoreCase("EndFlowMethod")) {
        parsed.used = true;
        break;
      }
    }
  }

  /**
   * Writes the zero flow method summary.
   *
   * @param out The writer
   */
  @Override
  public synchronized void writeSummary(PrintWriter out) {
    super.writeSummary(out);

    out.println("     End Flow Method:");

  }

}
