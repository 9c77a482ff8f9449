/*
 * Computes one precipitation step for a slice of subbasins on a fork/join pool, halving the slice
 * until a piece holds at most 10 cells. The task completes exceptionally with a ModelException2
 * when any cell returns a negative status.
 */
package hms.model.basin;

import hms.model.ModelException2;
import hms.model.TimeStep;

import java.util.List;
import java.util.concurrent.RecursiveAction;

class GridCellCalcTask extends RecursiveAction {
    private final List<Subbasin> cells;
    private final int start;
    private final int count;
    private final TimeStep context;

    GridCellCalcTask(List<Subbasin> cells, int start, int count, TimeStep context) {
        this.cells = cells;
        this.start = start;
        this.count = count;
        this.context = context;
    }

    @Override
    protected void compute() {
        if (count <= 10) {
            for (int index = start; index < start + count; index++) {
                if (cells.get(index).computePrecipStep(context) < 0) {
                    // The loop does not stop here, so the other cells in the slice still compute
                    // this step; positive codes are not treated as failures.
                    completeExceptionally(new ModelException2());
                }
            }
        } else {
            int left = count / 2;
            invokeAll(new GridCellCalcTask(cells, start, left, context),
                    new GridCellCalcTask(cells, start + left, count - left, context));
        }
    }
}
