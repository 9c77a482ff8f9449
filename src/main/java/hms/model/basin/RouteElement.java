/*
 * Runs a new Subbasin built from the given one through its run window at a fixed 5-minute step,
 * keeping the ten largest surface excess values, then averages them. simulate switches each
 * component to the 5-minute window, steps through time, and restores the run's own interval;
 * computeAverage only reads what simulate gathered.
 */
package hms.model.basin;

import hms.model.TimeStep;

import java.time.LocalDateTime;

public class RouteElement {

	private final Subbasin basin;
	/**
	 * Held largest first; the zeros it starts with mean a value must be above zero to enter.
	 */
	private final double[] topValues = new double[10];

	public RouteElement(Subbasin basin) {
		this.basin = new Subbasin(basin.getModel(), basin);
	}

	private Subbasin getBasin() {
		return this.basin;
	}

	public void simulate() {

		final Subbasin basin = getBasin();
		basin.initializeSeries();

		final LocalDateTime startTime = basin.getRun().getStartTime().getLocalDateTime();
		final LocalDateTime endTime = basin.getRun().getEndTime().getLocalDateTime();
		final int metricIntervalInMinutes = 5;
		TimeStep timeStep = TimeStep.of(startTime, metricIntervalInMinutes);

		final ContainerNode node = new ContainerNode("Subbasin");
		node.setLabel(basin.getName());
		basin.addTo(node);

		basin.getPrecipIncrement().setTimeWindow(startTime, endTime, metricIntervalInMinutes);
		basin.getCanopy().setTimeWindow(startTime, endTime, metricIntervalInMinutes);
		basin.getSurface().setTimeWindow(startTime, endTime, metricIntervalInMinutes);
		basin.getLossRate().setTimeWindow(startTime, endTime, metricIntervalInMinutes);
		basin.getTransform().getModel().setTimeWindow(startTime, endTime, metricIntervalInMinutes);
		basin.getBaseflow().getModel().setTimeWindow(startTime, endTime, metricIntervalInMinutes);
		basin.getOutflowSeries().setTimeWindow(startTime, endTime, metricIntervalInMinutes);
		basin.setTimeInterval(metricIntervalInMinutes);

		// Nothing from this run is saved as results: the copy is readied for the compute but never
		// post-processed, so its series are not written.
		basin.initializeElement();

		final LocalDateTime endDateTime = basin.getRun().getEndTime().getLocalDateTime();
		// The step falling exactly on the end time is never processed.
		while (timeStep.getDateTime().isBefore(endDateTime)) {
			processTimeStep(timeStep);
			timeStep = timeStep.next();
		}

		// restore the project's time interval
		int interval = basin.getRun().getInterval();
		// Puts every component changed above back on the run's own interval over the same window,
		// then detaches the basin from the temporary node.
		basin.getPrecipIncrement().setTimeWindow(startTime, endTime, interval);
		basin.getCanopy().setTimeWindow(startTime, endTime, interval);
		basin.getSurface().setTimeWindow(startTime, endTime, interval);
		basin.getLossRate().setTimeWindow(startTime, endTime, interval);
		basin.getTransform().getModel().setTimeWindow(startTime, endTime, interval);
		basin.getBaseflow().getModel().setTimeWindow(startTime, endTime, interval);
		basin.getOutflowSeries().setTimeWindow(startTime, endTime, interval);
		basin.removeFrom(node);
	}

	private void processTimeStep(final TimeStep timeStep) {
		final Subbasin basin = getBasin();
		basin.computeStep(timeStep, false);
		double value = basin.getSurface().getExcess();
		insertTopValue(value);
	}

	/**
	 * Finds the first held value smaller than the new one, shifts it and all after it down a slot,
	 * dropping the last, and writes the new value there. Example: holding 9, 5, 3 then zeros,
	 * inserting 4 gives 9, 5, 4, 3; a value not above the smallest held one is dropped.
	 */
	private void insertTopValue(final double value) {
		final int count = topValues.length;
		int index = -1;
		for (int i = 0; i < count; i++) {
			if (value > topValues[i]) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			if (index < count - 1) {
				System.arraycopy(topValues, index, topValues, index + 1, count - index - 1);
			}
			topValues[index] = value;
		}
	}

	public double computeAverage(final boolean ignoreZeros) {
		double sum = 0;
		int count = 0;
		for (double d : topValues) {
			if (d > 0d) {
				sum += d;
				count++;
			}
		}
		// Dividing by one twelfth multiplies by 12. With held values 1, 2, 3: ignoring zeros gives
		// 2 × 12 = 24, otherwise 6 / 10 × 12 = 7.2; with nothing held, both give 0.
		final double convert = 1d / 12d; // conversion factor
		double result = 0;
		if (ignoreZeros) {
			if (count > 0) {
				result = (sum / count) / convert;
			}
		} else {
			result = (sum / topValues.length) / convert;
		}
		return result;
	}
}
