/*
 * Builds an HMR 52 storm for one subbasin. The subbasin outline becomes the boundary points of a
 * StormSpec. The storm's intensities are scaled to the transposition amount and written to the
 * incremental precipitation series, and then process() runs. countErrors checks the outline
 * beforehand, choosing coordinates the same way buildStorm does. computeDepths does not produce
 * values here, so the series is filled only through buildStorm.
 */
package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.Coordinate2;
import hms.basin.delineation.GeometryUtils;
import hms.model.ModelException2;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

/*
 * Storm method based on the Hydrometeorological Report #52
 *
 *   @see SubbasinMet
 *
 */

public class HmrPrecip extends PrecipEvent {
	public HmrPrecip(int index, SubbasinMet parent) {
		super(index, parent);
	}

	public HmrPrecip(PrecipEvent other, SubbasinMet parent) {
		super(other, parent);
	}

	@Override
	public int countErrors() {
		int errorCount = super.countErrors();
		SubbasinMet parent = (SubbasinMet) getInput();

		Geometry gm = parent.getGeometry();
		if (gm == null) {
			// A missing geometry is reported with the same code as an empty outline and is counted
			// as one error.
			report(22852, new Object[] { parent.getBasin().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else {
			Coordinate[] coords = null;
			// With no sub-geometries, the whole geometry's coordinates are used. Otherwise the
			// coordinates of the first component of the largest part are used, so smaller parts
			// are ignored.
			if (gm.getNumGeometries() == 0) {
				coords = gm.getCoordinates();
			} else {
				Geometry part = GeometryUtils.largestPart(gm);
				if (part.getNumGeometries() == 0) {
					coords = part.getCoordinates();
				} else {
					coords = part.getGeometryN(0).getCoordinates();
				}
			}

			if (coords == null || coords.length == 0) {
				report(22852, new Object[] { parent.getBasin().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}

			else if (coords.length < 3) {
				report(22853, new Object[] { parent.getBasin().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}

		}
		return errorCount;
	}

	@Override
	public int computeDepths(double computationStep) {
		throw new UnsupportedOperationException();
	}

	@Override
	public PrecipMethodType getType() {
		return PrecipMethodType.HMR_52;
	}

	@Override
	public MetComponentType getComponentType() {
		return MetComponentType.UNDEFINED_PRECIPITATION;
	}

	public void buildStorm(StormSpec storm) {
		SubbasinMet parent = (SubbasinMet) getInput();
		Geometry gm = parent.getGeometry();
		Coordinate[] coords = null;
		// This is the same coordinate choice as countErrors, so an outline that passed validation
		// yields the same coordinates here.
		if (gm.getNumGeometries() == 0) {
			coords = gm.getCoordinates();
		} else {
			Geometry part = GeometryUtils.largestPart(gm);
			if (part.getNumGeometries() == 0) {
				coords = part.getCoordinates();
			} else {
				coords = part.getGeometryN(0).getCoordinates();
			}
		}

		List cc = new ArrayList<>();
		// When coordinate i reappears four positions later, coordinates i through i+4 are all
		// dropped, because the loop's own i++ adds one more step after i = i + 4. The outer ring,
		// which the coordinates start with, is kept even when it has four sides.
		for (int i = 0; i < coords.length; i++)
			if (!((i > 0 && (i + 4 < coords.length) && coords[(i + 4)].equals(coords[i])))) cc.add(coords[i]);
			else {
				i = i + 4;
			}

		// The kept coordinates are flattened into x,y rows because Coordinate2.fromArrays takes a
		// two-column array.
		double[][] grid = new double[cc.size()][2];
		for (int i = 0; i < cc.size(); i++) {
			grid[i][0] = ((Coordinate) cc.get(i)).x;
			grid[i][1] = ((Coordinate) cc.get(i)).y;
		}
		List pts = Coordinate2.fromArrays(grid);

		// The count is checked again after the loop above, because dropping closed sub-rings can
		// leave fewer than three points. The message is logged and then thrown.
		if (pts.size() < 3) {
			String message = ErrorProcessor.getMessage(22852, new Object[] { parent.getBasin().getName() });
			ErrorProcessor.notifyError(message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2(message);
		}

		storm.setPoints(pts);

		storm.setScaleFactor(computeScaleFactor());

		Project2 project = getProject();
		int interval = project.getInterval();
		int steps = project.getStepCount();

		double totalDepth = getTransposition().getAmount();

		double[] precip = new double[steps];

		// With an interval of 1, intensities are requested at 5, and each value is split evenly
		// over five steps. Steps 0 to 4 each get intensities[0]/5 and steps 5 to 9 get
		// intensities[1]/5. Steps past the last intensity stay 0.
		if (interval == 1) {
			double[] intensities = storm.getIntensities(5, totalDepth);

			for (int i = 0; i < steps; i++)
				if (i / 5 < intensities.length)
					precip[i] = (intensities[((int) Math.floor(i / 5))] / 5.0D);
				else precip[i] = 0.0D;
		} else {
			double[] intensities = storm.getIntensities(interval, totalDepth);

			// Otherwise there is one intensity per step. NaN and non-positive values leave the
			// step at 0, and any extra intensities beyond the step count are dropped.
			int n = Math.min(steps, intensities.length);
			for (int i = 0; i < n; i++) {
				double value = intensities[i];
				if ((!Double.isNaN(value)) && (value > 0.0D)) precip[i] = value;
			}
		}
		getIncrementalSeries().setUnitSystem(1);
		getIncrementalSeries().setValues(precip);

		process();
	}

	/**
	 * The factor is the square root of the settings amount over the geometry area, so an amount of
	 * 400 over an area of 100 gives 2. A zero or negative area is reported with code 22851 and
	 * thrown.
	 */
	private double computeScaleFactor() {
		double scaleFactor = 1.0D;
		SubbasinMet parent = (SubbasinMet) getInput();
		double area = parent.getGeometry().getArea();
		if (area > 0.0D) {
			scaleFactor = Math.sqrt(parent.getSettings().getAmount() / area);
		} else {
			String message = ErrorProcessor.getMessage(22851, new Object[] { getInput().getName() });
			ErrorProcessor.notifyError(message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2(message);
		}
		return scaleFactor;
	}
}
