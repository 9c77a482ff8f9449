/*
 * Base for deposition limit methods. Each keeps a DepositionContext, which supplies the grade
 * scale and basin model, and a list of handles that register themselves when created. Subclasses
 * supply the type, index, parameter reading and the deposition computation.
 */
package hms.model.basin.sediment;

import hms.util.ParsedLine;
import hms.model.basin.BasinModel;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class DepositionLimitMethod {
  private final DepositionContext context;

  private final List<DepositionLimitHandle> handles;

  DepositionLimitMethod(final DepositionContext context) {
    this.context = context;
    handles = new ArrayList<>();
  }

  public abstract DepositionLimit getMethodType();

  public DepositionLimit getType() {
    return getMethodType();
  }

  abstract int getIndex();

  abstract void setIndex(int idx);

  abstract void readParameters(final List<ParsedLine> lines);

  abstract double computeDeposition(double previousDeposition, GrainSize grain, double timeStep);

  /**
   * Release all handles belonging to this instance
   */
  public void releaseHandles() {
    // The size check outside the lock only skips work. Iterating a copy is what keeps the loop
    // valid: each handle.release calls removeHandle, which changes the list. The lock is
    // reentrant, so those nested calls from the same thread proceed.
    if (handles.isEmpty()) return;
    synchronized(handles) {
      List<DepositionLimitHandle> list = new ArrayList<>(handles);
      for (DepositionLimitHandle handle : list) {
        handle.release();
      }
      handles.clear();
    }
  }

  void addHandle(final DepositionLimitHandle handle) {
    synchronized(handles) {
      handles.add(handle);
    }
  }

  void removeHandle(DepositionLimitHandle handle) {
    synchronized(handles) {
      handles.remove(handle);
    }
  }

  public void write(final PrintWriter w) {
    // Prints the type's toString, which is its saved name, for example 'Effective Depth'.
    w.println("     Deposition Limit Method: " + this.getMethodType());
  }

  protected DepositionContext getContext() {
    return this.context;
  }

  GradeScale2 getGradeScale() {
    return getContext().getGradeScale();
  }

  BasinModel getBasin() {
    return getContext().getBasinModel();
  }

  /**
   * Returns a snapshot; changing it leaves the registered handles untouched.
   */
  List<DepositionLimitHandle> copyHandles() {
    synchronized(handles) {
      return new ArrayList<>(handles);
    }
  }
}
