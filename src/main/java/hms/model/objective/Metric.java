package hms.model.objective;

/**
 * One named value of an objective function result, e.g. the statistic itself or one of its
 * components.
 */
public final class Metric {
	private final String name;
	private final double value;

	private Metric(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public static Metric of(String name, double value) {
		return new Metric(name, value);
	}

	public static Metric create(String name, double value) {
		return of(name, value);
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}
}
