/*
 * Orders grain sizes by maximum size, ascending; SedimentGradeScale uses it to sort its grades.
 */
package hms.model.basin.sediment;

import java.util.Comparator;

class GradeSizeComparator implements Comparator {

  final SedimentGradeScale owner;

  GradeSizeComparator(SedimentGradeScale owner) {
    this.owner = owner;
  }

  public int compareGrades(GrainSize first, GrainSize second) {
    // Signum keeps small differences: casting 0.5 - 0.2 = 0.3 straight to int would give 0 and
    // call the sizes equal, while signum gives 1.
    return (int) Math.signum(
            first.getMaximumSize().doubleValue() -
                    second.getMaximumSize().doubleValue());
  }

  @Override
  public int compare(Object first, Object second) {
    return compareGrades((GrainSize) first, (GrainSize) second);
  }
}
