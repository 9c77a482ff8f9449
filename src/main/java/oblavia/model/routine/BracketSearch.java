package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.IntValue;

public class BracketSearch {
	/**
	 * Finds the first index whose value is at or above the target, starting
	 * from the index already held; sets found when the value equals the target.
	 */
	public static void locate(double[] values, int count, double target, IntValue index, BooleanValue found) {
		found.setValue(false);

		// Arrays of seven or more values are searched by bracketing and bisection; shorter ones
		// fall through to a linear scan below.
		if (count >= 7) {
			boolean done = false;

			// When the last value is at or below the target, the answer is the end: the last index
			// if equal, otherwise count, one past the end.
			if (values[count - 1] <= target) {
				if (values[count - 1] == target) {
					found.setValue(true);
					index.setValue(count - 1);

					while (!done) {
						// Walks back over a run of equal values so the first equal index is
						// returned; the check reads the value just below the current index.
						if (values[index.getValue() - 1] < target) {
							done = true;
						}
						if (!done) {
							index.setValue(index.getValue() - 1);
						}
						if (index.getValue() == 0) {
							done = true;
						}
					}
				} else {
					index.setValue(count);
				}

				return;
			}

			// A target at or below the first value always yields index 0.
			if (values[0] >= target) {
				index.setValue(0);
				if (values[0] == target) {
					found.setValue(true);
				}
				return;
			}

			// A held index outside 1..count-1 is not a usable starting point, so the search
			// restarts from the middle.
			if (index.getValue() < 1 || index.getValue() >= count) {
				index.setValue(count / 2);
			}

			int lower;
			int upper;

			if (values[index.getValue()] < target) {
				lower = index.getValue();
				upper = count;
				// Probes five places ahead to narrow the bracket; e.g. from index 10, values[15]
				// above the target gives the bracket 10..15.
				if (index.getValue() + 5 < count - 1) {
					if (values[index.getValue() + 5] > target) {
						upper = index.getValue() + 5;
					} else {
						lower = index.getValue() + 4;
					}
				}
			} else if (values[index.getValue()] > target) {
				lower = 0;
				upper = index.getValue();
				// Probes five places back in the same way, narrowing the bracket toward the lower
				// side.
				if (index.getValue() - 5 > 0) {
					if (values[index.getValue() - 5] < target) {
						lower = index.getValue() - 5;
					} else {
						upper = index.getValue() - 4;
					}
				}
			} else {
				found.setValue(true);

				if (index.getValue() == 0) {
					done = true;
				}

				// Equal at the start index: step back to the first of any equal values.
				while (!done) {
					if (values[index.getValue() - 1] < target) {
						done = true;
					}
					if (!done) {
						index.setValue(index.getValue() - 1);
					}
					if (index.getValue() == 0) {
						done = true;
					}
				}

				return;
			}

			// bisection between lower and upper
			int span = upper - lower;

			while (!done) {
				int mid = lower + span / 2;
				if (values[mid] > target) {
					upper = mid;
				} else if (values[mid] < target) {
					lower = mid;
				} else {
					found.setValue(true);
					index.setValue(mid);
					if (index.getValue() == 0) {
						done = true;
					}
					while (!done) {
						if (values[index.getValue() - 1] < target) {
							done = true;
						}
						if (!done) {
							index.setValue(index.getValue() - 1);
						}
						if (index.getValue() == 0) {
							done = true;
						}
					}
				}

				span = upper - lower;

				// Adjacent bounds: upper is the first index whose value is above the target.
				if (span == 1) {
					done = true;
					index.setValue(upper);
				}
			}

			return;
		}

		// short arrays: linear scan starting a little below the previous index
		if (index.getValue() >= count - 1 || index.getValue() < 0) {
			index.setValue(0);
		}

		// Starting at or above the target, backs up two places so an earlier qualifying index is
		// not skipped.
		if (values[index.getValue()] >= target) {
			index.setValue(index.getValue() - 2);
		}

		index.setValue(Math.max(index.getValue(), 0));

		// Still at or above the target after backing up, so the scan restarts from 0 to return the
		// first such index.
		if (values[index.getValue()] >= target) {
			index.setValue(0);
		}

		// Leaves index at count when no value reaches the target.
		while (index.getValue() < count) {
			if (values[index.getValue()] >= target) {
				if (values[index.getValue()] == target) {
					found.setValue(true);
				}
				return;
			}
			index.setValue(index.getValue() + 1);
		}
	}
}
