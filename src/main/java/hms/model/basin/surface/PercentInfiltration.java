/*
 * Limits infiltration to a percent of an initial rate, scaled over time by a percent gage series.
 * The rate parameter and gage name are guarded by the base lock, and their setters notify
 * listeners only after the lock is released. Setting a gage name attaches a PercentGageListener to
 * the matching registry entry. Before a run's steps, onReset caches the parameter value in percent
 * and prepareStep loads one day of gage values into percentSeries. computeRate then interpolates
 * within that series. readRecords and printSummary move the same settings to and from text.
 */
package hms.model.basin.surface;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.TimeStep;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.DateFormatter;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

public class PercentInfiltration extends InfiltrationBase {

	private final ParameterValue parameter;
	private double percent;
	private String gageName;
	private PercentGageListener gageListener;
	private double[] percentSeries;

	public PercentInfiltration(InfiltrationHost host) {
		super(host);

		int decimals = host.getBasin().getPrecision();

		parameter = new ParameterValue(0.0, 100.0, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR");
		parameter.setPrecision(decimals);
		gageName = "";
		gageListener = null;
	}

	public PercentInfiltration(PercentInfiltration original, InfiltrationHost host) {
		super(host);

		// The copy takes the parameter and gage name and attaches its own listener, but not
		// percent or percentSeries; percent is filled on the next onReset.
		parameter = new ParameterValue(original.getParameter());
		gageName = original.getGageName();

		if (gageName != null && gageName.length() > 0) {
			DataEntry gage = ProjectDataRegistry.getGageData().find(gageName, GageType.PERCENT);
			if (gage != null)
				gageListener = new PercentGageListener(this, gage);
		}
	}

	@Override
	public void clearListeners() {

		// The old gage listener is detached first so the gage entry stops calling back into this
		// object.
		if (gageListener != null)
			gageListener.detach();
		super.clearListeners();
	}

	@Override
	public InfiltrationType getInfiltrationType() {
		return InfiltrationType.TIME_SERIES;
	}

	@Override
	public double computeRate(LocalDateTime time, double interval, double inflow) {
		// With no series loaded, this very large value leaves infiltration effectively unlimited.
		double rate = 10_000_000_000.0;

		if (percentSeries != null) {
			double percentage = 100.0;
			// An empty series keeps 100 percent, so the rate equals percent.
			if (percentSeries.length > 0) {
				int minutes = DateFormatter.toMinutes(time);
				int minutesPerStep = getProject().getMinutesPerStep();
				// Example: with 15 minutes per step and 20 minutes, i is 1 and the remainder is 5,
				// so the result is s[1] + (s[2] - s[1]) * 5 / 15.
				int i = minutes / minutesPerStep;

				if (minutes % minutesPerStep == 0) {
					percentage = percentSeries[i];

				} else {
					percentage = (percentSeries[i + 1] - percentSeries[i]) * (double) (minutes % minutesPerStep) / (double) minutesPerStep
							+ percentSeries[i];
				}
			}

			// Example: percent 10 and percentage 50 give a rate of 5.
			rate = percent * percentage / 100.0;

		}

		return rate;
	}

	@Override
	public void onReset() {
		super.onReset();

		percent = getParameter().getNumber().value();
	}

	private Project2 getProject() {
		return getHost().getBasin().getRun();
	}

	@Override
	void prepareStep(TimeStep timeStep) {
		// With no gage found, percentSeries keeps whatever it held before.
		DataEntry gage = getGageEntry();
		if (gage != null) {
			int minutesPerStep = getProject().getMinutesPerStep();
			// Values are read from midnight of the step's date to the next midnight, at the run's
			// step length.
			LocalDateTime startDateTime = timeStep.getStartDate().atStartOfDay();
			LocalDateTime endDateTime = startDateTime.plusDays(1);

			int pathReturn = 0;

			doubleArrayContainer vals = new doubleArrayContainer();
			gage.getView().readValuesArray(startDateTime, endDateTime, minutesPerStep, 2, pathReturn, vals);
			percentSeries = vals.array;
		}
	}

	/**
	 * @return entry for current gage name.
	 */
	private DataEntry getGageEntry() {
		// Prefers the entry the listener is attached to and otherwise looks the name up in the
		// registry, so a null result means no matching percent gage.
		return Optional.ofNullable(gageListener)
			.map(DataEntryListener::getOwner2)
			.orElse(ProjectDataRegistry.getGageData().find(getGageName(), GageType.PERCENT));
	}

	@Override
	protected void readRecords(List<ParsedLine> lines) {
		ParsedLine line;
		ParameterValue value = new ParameterValue();

		for (ParsedLine parsedLine : lines) {
			line = parsedLine;
			if (line.used)
				continue;

			if (line.key.equalsIgnoreCase("InitialRate")) {
				value.setFromText(line.value, 2);
				// Going through setText rather than setting the field means a loaded rate also
				// fires change notifications.
				setText(value.getText());
				line.used = true;

			} else if (line.key.equalsIgnoreCase("PercentGageName")) {
				setGageName(line.value);
				line.used = true;

			} else if (line.key.equalsIgnoreCase("EndInfiltrationLimiter")) {
				line.used = true;
				// The block ends at this key; later lines are left for other readers.
				break;

			}
		}
	}

	@Override
	protected void printSummary(PrintWriter p) {
		p.println("     Infiltration Limiter: " + getInfiltrationType());

		ParameterValue value = getParameter();
		if (value.isDefined())
			p.println("     Initial Rate: " + value.format(2));

		String gageName = getGageName();
		if (gageName != null && !gageName.isBlank())
			p.println("     Percent Gage Name: " + gageName);

		p.println("     End Infiltration Limiter:");
	}

	public ParameterValue getParameter() {
		try {
			lock.lock();

			// A copy is returned so callers cannot change the stored parameter outside the lock.
			return new ParameterValue(parameter);

		} finally {
			lock.unlock();
		}
	}

	public void setValue(HecDouble value) {
		boolean changed = false;
		try {
			lock.lock();
			// An equal value returns early with changed still false, so nothing is notified.
			if (FileUtil.sameValue(parameter.getValue(), value))
				return;

			parameter.set(value);
			changed = true;

		} finally {
			lock.unlock();
			// Notification happens after unlocking, so listeners can call back into getters
			// without holding the lock.
			if (changed)
				notifyParameterChanged(new ParameterValue(parameter));
		}
	}

	public void setText(String value) {
		boolean changed = false;
		try {
			lock.lock();
			if (parameter.toString().equals(value))
				return;

			int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
			parameter.setFromText(value, separator);
			changed = true;

		} finally {
			lock.unlock();
			if (changed)
				notifyParameterChanged(new ParameterValue(parameter));
		}
	}

	public String getGageName() {
		try {
			lock.lock();

			return gageName;

		} finally {
			lock.unlock();
		}
	}

	public void setGageName(String value) {
		boolean changed = false;
		try {
			lock.lock();
			// When the name matches the current one, the existing listener is kept and nothing is
			// notified.
			if (DataUtil.nameMatcher().equals(gageName, value))
				return;

			if (gageListener != null) {
				gageListener.detach();
				gageListener = null;
			}

			gageName = value;

			changed = true;

			// An empty or null name leaves no listener attached; validate later reports it.
			if (gageName != null && gageName.length() > 0) {
				DataEntry gage = ProjectDataRegistry.getGageData().find(gageName, GageType.PERCENT);
				if (gage != null)
					gageListener = new PercentGageListener(this, gage);
			}

		} finally {
			lock.unlock();
			if (changed)
				notifyGageChanged(gageName);
		}
	}

	@Override
	protected void applyTime(int decimals) {
		parameter.setPrecision(decimals);
	}

	@Override
	protected int validate(MessageLog messages) {
		int errors = 0;

		Object[] values = new Object[1];
		values[0] = getHost().getBasin().getName();

		ParameterValue value = getParameter();

		// Each failed check adds one message, so up to two errors come from the parameter and the
		// gage together.
		if (!value.isDefined()) {
			messages.add(49450, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;

		} else if (value.getStatus() != 0) {
			messages.add(49451, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		String gageName = getGageName();
		if (gageName == null || gageName.isBlank()) {
			messages.add(49452, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;

		} else if (getGageEntry() == null) {
			Object[] gageValues = {gageName, getHost().getBasin().getName()};
			messages.add(49453, gageValues, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		return errors;
	}

	private void notifyParameterChanged(ParameterValue value) {
		notifyChanged();

		// The general notification goes to every listener; only ParameterListener instances also
		// receive the new value.
		getListeners().stream()
			.filter(ParameterListener.class::isInstance)
			.map(ParameterListener.class::cast)
			.forEach(p -> p.onParameterChanged(value));
	}

	private void notifyGageChanged(String value) {
		notifyChanged();

		getListeners().stream()
			.filter(ParameterListener.class::isInstance)
			.map(ParameterListener.class::cast)
			.forEach(p -> p.onGageChanged(value));
	}

	public int renameGage(String oldName, String newName, GageType gageType) {
		int errors = 0;
		// Returns 1 when a percent gage with the old name was renamed here, otherwise 0.
		if (gageType.equals(GageType.PERCENT)) {
			if (DataUtil.nameMatcher().equals(oldName, getGageName())) {
				setGageName(newName);
				errors++;
			}
		}

		return errors;
	}

	/**
	 * remove a gage reference
	 */
	public int removeGage(String name, GageType type) {
		int errors = 0;
		if (type.equals(GageType.PERCENT)) {
			if (DataUtil.nameMatcher().equals(name, getGageName())) {
				setGageName("");
				errors++;
			}
		}
		return errors;
	}
}
