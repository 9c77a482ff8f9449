package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.Coordinate2;
import hms.model.ModelException2;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.util.GeometricShapeFactory;

/**
 * The HMR 52 storm of a meteorologic model, laid over one subbasin at a time.
 * <p>
 * The storm-area depths come from the user's depth-area-duration tables (the method's depth
 * curve): the depths at 6, 12, ... 72 hours give twelve 6-hour increments, placed in time by the
 * method's intensity order (1 = largest). Over space the storm is a set of elliptical isohyets
 * (major axis 2.5 times the minor one, see {@link StormSize}) around the storm center, the major
 * axis along the storm orientation (degrees clockwise from north). The isohyet areas and their
 * values, in percent of the storm-area depth, are published HMR 52 data the program does not
 * hold: they are read from the text file {@value #ISOHYET_FILE} the user puts in the project
 * directory, one isohyet a line: its area (square miles) and its percent for the largest, second
 * and third largest 6-hour increments and for the other increments, in that order ('#' starts a
 * comment). A subbasin takes for each increment the area-weighted average of the bands between
 * the isohyets it lies in, a band taking the mean of its two isohyets; outside the outermost
 * isohyet the outermost value holds.
 * <p>
 * Within the 6-hour increment of the greatest depth, the greatest hour holds the method's ratio
 * of the 1-hour to the 6-hour depth, in the fourth hour, the other five hours share the rest;
 * the other increments are spread evenly over their six hours.
 */
class StormSpec {
	static final String ISOHYET_FILE = "hmr52_isohyets.txt";

	private static final int PERIODS = 12;

	private final DepthCurve depthCurve;
	private final int[] order;
	private final double ratio;
	private double area;
	private Coordinate2 center;
	private double orientation;
	private List<Coordinate2> points;
	private double scaleFactor = 1.0;
	private double[][] isohyets;

	StormSpec(MetParameters params) {
		this.depthCurve = params.getDepthCurve();
		this.order = params.getMonthOrder();
		this.ratio = params.getRatio().value();
	}

	/** A storm needs its depth curves and an intensity order naming each 6-hour increment once. */
	boolean isValid() {
		if (depthCurve == null || depthCurve.isEmpty() || order == null || order.length != PERIODS) {
			return false;
		}
		boolean[] seen = new boolean[PERIODS];
		for (int rank : order) {
			if (rank < 1 || rank > PERIODS || seen[rank - 1]) {
				return false;
			}
			seen[rank - 1] = true;
		}
		return true;
	}

	/** The storm area, square miles. */
	void setArea(double area) {
		this.area = area;
	}

	void setCenter(Coordinate2 center) {
		this.center = center;
	}

	/** The orientation of the major axis, degrees clockwise from north. */
	void setOrientation(double orientation) {
		this.orientation = orientation;
	}

	/** The boundary of the subbasin the storm is laid over, in map coordinates. */
	void setPoints(List<Coordinate2> points) {
		this.points = points;
	}

	/** The length, in miles, of one map unit. */
	void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	/**
	 * The subbasin's storm depth in each time step of the 72 hours of the storm.
	 *
	 * @param interval the time step, minutes
	 * @param subbasinArea the subbasin area, square miles
	 * @return the depth of each step
	 */
	double[] getIntensities(int interval, double subbasinArea) {
		// The twelve 6-hour increments of the storm-area depth, largest first.
		double[] ranked = new double[PERIODS];
		double previous = 0.0;
		for (int k = 1; k <= PERIODS; k++) {
			double depth = depthCurve.getDepth(area, 6.0 * k);
			ranked[k - 1] = Math.max(depth - previous, 0.0);
			previous = Math.max(depth, previous);
		}
		Arrays.sort(ranked);
		for (int i = 0; i < PERIODS / 2; i++) {
			double swap = ranked[i];
			ranked[i] = ranked[PERIODS - 1 - i];
			ranked[PERIODS - 1 - i] = swap;
		}

		double[] fractions = bandFractions(subbasinArea);
		double[][] table = getIsohyets();

		// Hourly depths of the subbasin.
		double[] hourly = new double[PERIODS * 6];
		for (int period = 0; period < PERIODS; period++) {
			int rank = order[period];
			int column = Math.min(rank, 4);
			double factor = 0.0;
			for (int band = 0; band < fractions.length; band++) {
				factor += fractions[band] * bandPercent(table, band, column) / 100.0;
			}
			double depth = ranked[rank - 1] * factor;
			if (rank == 1) {
				double peak = Math.min(Math.max(ratio, 0.0), 1.0) * depth;
				for (int h = 0; h < 6; h++) {
					hourly[period * 6 + h] = (h == 3) ? peak : (depth - peak) / 5.0;
				}
			} else {
				for (int h = 0; h < 6; h++) {
					hourly[period * 6 + h] = depth / 6.0;
				}
			}
		}

		// Steps of the interval from the cumulative hourly depths.
		double[] cumulative = new double[hourly.length + 1];
		for (int h = 0; h < hourly.length; h++) {
			cumulative[h + 1] = cumulative[h] + hourly[h];
		}
		int steps = (int) Math.ceil(hourly.length * 60.0 / interval);
		double[] result = new double[steps];
		for (int s = 0; s < steps; s++) {
			result[s] = cumulativeAt(cumulative, (s + 1) * interval / 60.0)
					- cumulativeAt(cumulative, s * interval / 60.0);
		}
		return result;
	}

	private static double cumulativeAt(double[] cumulative, double hours) {
		int last = cumulative.length - 1;
		if (hours >= last) {
			return cumulative[last];
		}
		int h = (int) Math.floor(hours);
		return cumulative[h] + (hours - h) * (cumulative[h + 1] - cumulative[h]);
	}

	/**
	 * The percent of band b: inside the innermost isohyet its value, between two isohyets their
	 * mean, outside the outermost its value.
	 */
	private static double bandPercent(double[][] table, int band, int column) {
		if (band == 0) {
			return table[0][column];
		}
		if (band >= table.length) {
			return table[table.length - 1][column];
		}
		return 0.5 * (table[band - 1][column] + table[band][column]);
	}

	/**
	 * The share of the subbasin area in each band: band 0 inside the first isohyet, band i between
	 * isohyets i-1 and i, the last band outside the outermost isohyet.
	 */
	private double[] bandFractions(double subbasinArea) {
		double[][] table = getIsohyets();
		GeometryFactory factory = new GeometryFactory();
		Coordinate[] ring = new Coordinate[points.size() + 1];
		for (int i = 0; i < points.size(); i++) {
			ring[i] = new Coordinate(points.get(i).getX(), points.get(i).getY());
		}
		ring[points.size()] = ring[0];
		Geometry basin = factory.createPolygon(ring).buffer(0.0);
		double mapToMiles = scaleFactor * scaleFactor;
		double total = subbasinArea > 0.0 ? subbasinArea : basin.getArea() * mapToMiles;

		double[] fractions = new double[table.length + 1];
		double inside = 0.0;
		for (int i = 0; i < table.length; i++) {
			double within = basin.intersection(isohyet(table[i][0])).getArea() * mapToMiles;
			fractions[i] = Math.max(within - inside, 0.0) / total;
			inside = Math.max(within, inside);
		}
		fractions[table.length] = Math.max(total - inside, 0.0) / total;
		return fractions;
	}

	/** The isohyet enclosing the given area, square miles, as an ellipse in map coordinates. */
	private Geometry isohyet(double isohyetArea) {
		StormSize size = new StormSize(this, isohyetArea);
		GeometricShapeFactory shape = new GeometricShapeFactory();
		shape.setNumPoints(64);
		shape.setCentre(new Coordinate(center.getX(), center.getY()));
		shape.setWidth(2.0 * size.getExtent() / scaleFactor);
		shape.setHeight(2.0 * size.getRadius() / scaleFactor);
		shape.setRotation(Math.toRadians(90.0 - orientation));
		return shape.createEllipse();
	}

	/** The isohyet table of the project directory, read once; a missing or empty file stops the compute. */
	private double[][] getIsohyets() {
		if (isohyets != null) {
			return isohyets;
		}
		Path file = Path.of(FileUtil.joinPath(ProjectDataRegistry.getProject().getDirectory(), ISOHYET_FILE));
		List<double[]> rows = new ArrayList<>();
		try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				int comment = line.indexOf('#');
				if (comment >= 0) {
					line = line.substring(0, comment);
				}
				String[] fields = line.trim().split("[\\s,;]+");
				if (fields.length < 5) {
					continue;
				}
				double[] row = new double[5];
				for (int i = 0; i < 5; i++) {
					row[i] = Double.parseDouble(fields[i]);
				}
				rows.add(row);
			}
		} catch (IOException | NumberFormatException e) {
			rows.clear();
		}
		if (rows.isEmpty()) {
			String message = "HMR 52 isohyet table missing or unreadable: " + file;
			ErrorProcessor.notifyError(message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2(message);
		}
		rows.sort((a, b) -> Double.compare(a[0], b[0]));
		isohyets = rows.toArray(new double[0][]);
		return isohyets;
	}
}
