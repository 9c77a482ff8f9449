/*
 * Holds an ordered list of named metrics: the first is the primary value an optimizer compares,
 * and the rest are extras; -Float.MAX_VALUE marks the worst or a missing result.
 */
package hms.model.objective;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result of {@link Objective#evaluate(double[], double[])}.
 */
public class ObjectiveResult {
	private final List<Metric> values = new ArrayList<>();

	private ObjectiveResult(Metric... vals) {
		Collections.addAll(values, vals);
	}

	static public ObjectiveResult of(Metric... m) {
		return new ObjectiveResult(m);
	}

	static public ObjectiveResult empty() {
		return of();
	}

	static public ObjectiveResult worst(String name) {
		return of(Metric.of(name, -Float.MAX_VALUE));
	}

	/**
	 * Metrics are rebuilt rather than changed, so the first is replaced at index 0; at least one
	 * metric must be present.
	 */
	public void scaleFirst(double factor) {
		Metric m = values.get(0);
		m = Metric.of(m.getName(), m.getValue() * factor);
		values.remove(0);
		values.add(0, m);
	}

	public double getPrimaryValue() {
		return values.isEmpty() ? -Float.MAX_VALUE : values.get(0).getValue();
	}

	public List<Metric> getRemaining() {
		if (values.isEmpty()) {
			return Collections.emptyList();
		}
		List<Metric> remaining = new ArrayList<>(values);
		remaining.remove(0);
		return remaining;
	}
}
