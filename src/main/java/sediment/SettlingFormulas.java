package sediment;

/**
 * Fall velocity of sediment particles in still water (metric units: diameters in millimetres,
 * velocities in m/s) and bed shear stress of a flow.
 */
public class SettlingFormulas {
	private static final double GRAVITY = 9.81;
	private static final double SPECIFIC_GRAVITY = 2.65;
	private static final double KARMAN = 0.4;
	/** Water at 20 degrees Celsius. */
	private static final double TEMPERATURE_C = 20.0;

	/**
	 * Kinematic viscosity of water, m2/s, at temperatureC degrees Celsius.
	 */
	public static double kinematicViscosity(double temperatureC) {
		return WaterProperties.viscosity(temperatureC);
	}

	/**
	 * Dimensionless grain diameter D* = d ((s - 1) g / nu^2)^(1/3) of quartz in water at 20 C.
	 */
	public static double dimensionlessDiameter(double diameterMm) {
		double nu = kinematicViscosity(TEMPERATURE_C);
		double d = diameterMm / 1000.0;
		return d * Math.cbrt((SPECIFIC_GRAVITY - 1.0) * GRAVITY / (nu * nu));
	}

	/**
	 * Fall velocity by Rubey, Toffaleti (Stokes-to-impact law on the dimensionless diameter) or van
	 * Rijn, times the correction factor cf; a sphericity below one slows the particle by the square
	 * root of the sphericity.
	 */
	public static double fallVelocity(double cf, double dstar, double diameterMm, double sphericity,
			boolean rubey, boolean toffaleti, boolean vanRijn) {
		double nu = kinematicViscosity(TEMPERATURE_C);
		double d = diameterMm / 1000.0;
		if (d <= 0.0) {
			return 0.0;
		}
		double sg = SPECIFIC_GRAVITY - 1.0;
		double w;
		if (rubey) {
			double term = 36.0 * nu * nu / (GRAVITY * d * d * d * sg);
			w = (Math.sqrt(2.0 / 3.0 + term) - Math.sqrt(term)) * Math.sqrt(sg * GRAVITY * d);
		} else if (toffaleti) {
			w = nu / d * (Math.sqrt(10.36 * 10.36 + 1.049 * dstar * dstar * dstar) - 10.36);
		} else if (vanRijn) {
			if (diameterMm < 0.1) {
				w = sg * GRAVITY * d * d / (18.0 * nu);
			} else if (diameterMm <= 1.0) {
				w = 10.0 * nu / d * (Math.sqrt(1.0 + 0.01 * sg * GRAVITY * d * d * d / (nu * nu)) - 1.0);
			} else {
				w = 1.1 * Math.sqrt(sg * GRAVITY * d);
			}
		} else {
			w = sg * GRAVITY * d * d / (18.0 * nu);
		}
		if (sphericity > 0.0 && sphericity < 1.0) {
			w *= Math.sqrt(sphericity);
		}
		return cf * w;
	}

	/**
	 * Fall velocity of Interagency Report 12: the impact law with a drag coefficient that grows as
	 * the shape factor falls below one, times the correction factor cf.
	 */
	public static double fallVelocityReport12(double cf, double diameterMm, double shapeFactor) {
		double nu = kinematicViscosity(TEMPERATURE_C);
		double d = diameterMm / 1000.0;
		if (d <= 0.0) {
			return 0.0;
		}
		double sg = SPECIFIC_GRAVITY - 1.0;
		double shape = (shapeFactor > 0.0 && shapeFactor <= 1.0) ? shapeFactor : 1.0;
		// Drag coefficient and Reynolds number iterated together: Cd = 24/Re + 1.5/shape - 1.1,
		// which is 24/Re + 0.4 for a sphere (shape one).
		double w = sg * GRAVITY * d * d / (18.0 * nu);
		for (int i = 0; i < 50; i++) {
			double re = Math.max(w * d / nu, 1e-9);
			double cd = 24.0 / re + 1.5 / shape - 1.1;
			double next = Math.sqrt(4.0 * sg * GRAVITY * d / (3.0 * cd));
			if (Math.abs(next - w) < 1e-9) {
				w = next;
				break;
			}
			w = next;
		}
		return cf * w;
	}

	/**
	 * Bed shear stress, N/m2, of a flow of mean velocity and depth over a bed of roughness height
	 * bed (m), by the logarithmic velocity law; limited keeps the drag coefficient at or below that
	 * of a depth of two roughness heights.
	 */
	public static double shearStress(double velocity, double depth, double interval, double bed,
			double density, boolean limited) {
		if (depth <= 0.0 || bed <= 0.0) {
			return 0.0;
		}
		double ratio = 12.0 * depth / bed;
		if (limited) {
			ratio = Math.max(ratio, 24.0);
		}
		if (ratio <= 1.0) {
			return 0.0;
		}
		double shearVelocity = KARMAN * velocity / Math.log(ratio);
		return density * shearVelocity * shearVelocity;
	}
}
