/*
 * Receives each grade that SedimentGradeScale.addGrade adds; this base callback ignores it, so
 * subclasses override it.
 */
package hms.model.basin.sediment;

public class GradeScaleListener {
  public void onGradeAdded(GrainSize grade) {
    ;
  }
}
