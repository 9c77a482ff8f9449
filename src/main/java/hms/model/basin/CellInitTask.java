/*
 * Runs post-processing, in parallel on a fork/join pool, for each element in a slice of the list
 * whose compute status is NOT_COMPUTED. It halves the slice until a piece holds at most 2000
 * elements.
 */
package hms.model.basin;

import java.util.List;
import java.util.concurrent.RecursiveAction;

class CellInitTask extends RecursiveAction {

	private final List<BasinElement2> cells;
	private final int start;
	private final int count;

	CellInitTask(List<BasinElement2> cells, int start, int count) {
		this.cells = cells;
		this.start = start;
		this.count = count;
	}

	@Override
	protected void compute() {
		if (count <= 2000) {
			for (int index = start; index < start + count; index++) {
				BasinElement2 element = cells.get(index);
				if(element.getComputeStatus() == BasinDataType.NOT_COMPUTED){
					element.runPostProcessing();
				}
			}
		} else {
			// Example: count 5001 splits into 2500 and 2501, so count - left keeps an odd
			// remainder.
			int left = count / 2;
			invokeAll(new CellInitTask(cells, start, left),
					new CellInitTask(cells, start + left, count - left));
		}
	}
}
