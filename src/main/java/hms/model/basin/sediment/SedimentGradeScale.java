/*
 * A custom grade scale whose grain size classes may be added in any order. Adding a grade clears a
 * sorted flag. The next read through getGrains, getGrain or getGrainCount sorts the grades, sets
 * each class's lower bound to the previous class's upper bound and hands the array to GradeScale.
 * Listeners hear of each grade as it is added, and check reports an empty scale as an error.
 */
package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SedimentGradeScale extends GradeScale implements GradeScale2 {

  /**
   * getGrades returns this live list; adding to it directly skips the sorted-flag reset and the
   * listener call that addGrade performs.
   */
  private List<GrainSize> grades = new ArrayList<>();
  private boolean sorted = false;

  protected List<GradeScaleListener> listeners = new ArrayList<>();

  public SedimentGradeScale() {
    super();
  }

  /**
   * Copies each GrainSize but no listeners; the sorted flag starts false, so the copy sorts on its
   * first read.
   */
  public SedimentGradeScale(SedimentGradeScale source) {
    super();
    for (GrainSize g : source.grades) {
      this.grades.add(new GrainSize(g));
    }
  }

  @Override
  public GradeScaleType getGradingScale() {
    return GradeScaleType.CUSTOM;
  }

  @Override
  public int check(MessageLog log) {
    int errorCount = 0;
    errorCount += super.check(log);
    List<GrainSize> grades = this.getGrades();
    if (grades.size() == 0) {
      // An empty scale logs message 43550 and counts one error; otherwise each grade's own
      // validation count is added.
      log.addMessage(43550,
                new Object[1],
                ErrorLevel.ERROR,
                ErrorDestination.DISPLAYLIST);
      errorCount++;
    } else {
      for (GrainSize g:grades) {
        errorCount += g.validate(log);
      }
    }
    return errorCount;
  }

  public void addGrade(GrainSize grade) {
    this.getGrades().add(grade);
    setSorted(false);
    notifyListeners(grade);
  }

  public List<GrainSize> getGrades() {
    return this.grades;
  }

  private void setSorted(boolean sorted) {
    this.sorted = sorted;
  }

  private boolean isSorted() {
    return sorted;
  }

  /**
   * Sorts grades in ascending order and sets each grade's lower bound
   * to the upper bound of the previous grade.
   */
  private void sortGrades() {
    List<GrainSize> gradesList = this.getGrades();
    Collections.sort(gradesList, new GradeSizeComparator(this));

    GrainSize[] sortedGrains = gradesList.toArray(new GrainSize[0]);

    // Starts at 1 because the smallest class has no predecessor and keeps its own minimum.
    // Example: maximums 2.0, 0.5, 1.0 sort to 0.5, 1.0, 2.0, so the second class gets minimum 0.5
    // and the third gets 1.0.
    for (int i=1; i<sortedGrains.length; i++) {
      sortedGrains[i].setMinimumSize(sortedGrains[i - 1].getMaximumSize().getHecCopy());
    }

    super.setGrains(sortedGrains);
    setSorted(true);
  }

  @Override
  public GrainSize[] getGrains() {
    if (!isSorted()) {
      sortGrades();
    }
    return super.getGrains();
  }

  @Override
  public GrainSize getGrain(int grainIndex) {
    if (!isSorted()) {
      sortGrades();
    }
    return super.getGrain(grainIndex);
  }

  @Override
  public int getGrainCount() {
    if (!isSorted()) {
      sortGrades();
    }
    return super.getGrainCount();
  }

  @Override
  public void readProperties(List<ParsedLine> lines) {
    int count = lines.size();
    // Each unused SedimentGrade line starts a new grade named by the line's value, and that grade
    // is handed the same list to read its own lines. Reading stops at the first unused
    // EndSedimentGradeScale line, and lines already marked used are skipped.
    for (int i=0; i<count; i++){
      ParsedLine l = lines.get(i);
      if (l.used) continue;
      if (l.key.equalsIgnoreCase("SedimentGrade")) {
        l.used = true;
        GrainSize s = new GrainSize(l.value);
        s.readProperties(lines);
        this.addGrade(s);
      } else if (l.key.equalsIgnoreCase("EndSedimentGradeScale")) {
        l.used = true;
        break;
      }
    }
  }

  @Override
  public synchronized void writeGradeScale(PrintWriter w) {
    super.writeGradeScale(w);
    // Writes grades in list order; the list is in sorted order only after a getter has sorted it
    // in place.
    for (GrainSize grade : getGrades()) {
      grade.writeDetails(w);
    }
    w.println("     End Sediment Grade Scale:");
    w.println();
  }

  private void notifyListeners(GrainSize grade) {
    List<GradeScaleListener> copy;
    synchronized (listeners) {
      copy = new ArrayList<>(listeners);
    }
    // isInstance also drops null entries. The callbacks run on the copy outside the lock, so a
    // listener that adds or removes listeners does not change the list being iterated.
    copy.stream().filter(GradeScaleListener.class::isInstance)
            .map(GradeScaleListener.class::cast)
            .forEach(l->l.onGradeAdded(grade));
  }
}
