/*
 * Clear-water variant of ErosionMethodBase: it reports CLEAR_WATER and flow index 0, and computes
 * velocity with the base class's formula unchanged.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class ClearWaterErosion extends ErosionMethodBase {

  public ClearWaterErosion(Object source) {
    super(source);
  }

  @Override
  public HinderedSettlingMethod getMethod() {
    return HinderedSettlingMethod.CLEAR_WATER;
  }

  @Override
  public int getFlowIndex(MessageLog log) {
    return 0;
  }

  @Override
  public double computeVelocity(FallVelocityMethod fall, double fallVelocity,
                             double wetArea, double wetPerimeter) {
    return computeFormula(fall, fallVelocity, wetArea, wetPerimeter);
  }

  @Override
  public void setFractions(List<ParsedLine> lines) {
    // Consumes only the first unused EndSettlingVelocity line and marks it used so later readers
    // skip it; no value is read and every other line is left as it was.
    for (ParsedLine l : lines) {
      if (!l.used)
        if (l.key.equalsIgnoreCase("EndSettlingVelocity")) {
          l.used = true;
          break;
        }
    }
    return;
  }

  @Override
  public void print(PrintWriter w) {
    super.print(w);
    // Closes the base class's printed block with an end marker line.
    w.println("     End Settling Velocity:");
  }
}
