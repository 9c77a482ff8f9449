/*
 * Implements the Pak & Lee infiltration limiter. Its seven parameters are guarded by the inherited
 * lock and are read from parsed records, printed and validated. During a run, computeRate passes
 * each step's rain to an InfiltrationEventCounter and turns the event count and the time since the
 * burn into a factor through BurnRateCurve. That factor raises the initial rate, and the result is
 * capped at the maximum rate. onReset must run before a run: it caches the maximum rate and drops
 * the curve and counter so they are rebuilt from current parameters. Setters that change a value
 * mark the model modified and notify InfiltrationListener instances after releasing the lock.
 */
package hms.model.basin.surface;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.ProjectDataRegistry;
import hms.util.DateFormatter;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Pak &amp; Lee infiltration limiter, driven by burn date, percent burn and rainfall event counts.
 */
public class PakLeeInfiltration extends InfiltrationBase {
	
	/**
	 * Getters return a new ParameterValue built from these fields under the lock, never the field
	 * itself.
	 */
	private final ParameterValue initialRate;
	private final ParameterValue maximumRate;
	private final ParameterValue percentBurn;
	/**
	 * Null until a burn date is set; validate reports a null date as an error, and BurnRateCurve
	 * measures elapsed days from it.
	 */
	private LocalDateTime burnDate;
	private final ParameterValue rainIntensityThreshold;
	private final ParameterValue dryDuration;
	private final ParameterValue initialNumberEvents;

	/**
	 * Built lazily on first getRate and rebuilt after each reset, so changes to burn date or
	 * percent burn reach the next run.
	 */
	private volatile BurnRateCurve burnCurve;

	/**
	 * Cached from maximumRate by onReset so computeRate does not take the lock each step; it is
	 * 0.0 until the first reset.
	 */
	private double maximumRateValue;

	/**
	 * Created by getEventCounter on first use after a reset and cleared by onReset; it carries the
	 * event count and last rain time from step to step within a run.
	 */
	private InfiltrationEventCounter eventCounter;
	
	public PakLeeInfiltration(InfiltrationHost basin) {
		super(basin);
		// The rates and the rain threshold get the basin's time step here, and again in applyTime;
		// percent burn, dry duration and initial events never do.
		int timeStepMinutes = basin.getBasin().getTimeStep();
		initialRate = new ParameterValue(0.0, 100.0, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR");
		initialRate.setTimeStep(timeStepMinutes);
		maximumRate = new ParameterValue(0.0, 100.0, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR");
		maximumRate.setTimeStep(timeStepMinutes);
		percentBurn = new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%");
		burnDate = null;
		rainIntensityThreshold = new ParameterValue(0.0, 100.0, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR");
		rainIntensityThreshold.setTimeStep(timeStepMinutes);
		dryDuration = new ParameterValue(1.0, 14400.0, 2, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN");
		initialNumberEvents = new ParameterValue(0.0, 100.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
		// Only initial events gets an explicit starting value, 0, so printSummary leaves it out by
		// default.
		initialNumberEvents.setValue(new HecDouble(0.0, 0));
		
	}
	
	/**
	 * Builds every parameter from orig's getters. burnDate is shared, which is harmless because
	 * LocalDateTime is immutable. The curve, counter and cached maximum are not carried over and
	 * stay empty until onReset and the first computeRate.
	 */
	public PakLeeInfiltration(PakLeeInfiltration orig, InfiltrationHost basin) {
		super(basin);
		
		initialRate = new ParameterValue(orig.getInitialRate());
		maximumRate = new ParameterValue(orig.getMaximumRate());
		percentBurn = new ParameterValue(orig.getPercentBurn());
		burnDate = orig.getBurnDate();
		rainIntensityThreshold = new ParameterValue(orig.getRainIntensityThreshold());
		dryDuration = new ParameterValue(orig.getDryDuration());
		initialNumberEvents = new ParameterValue(orig.getInitialNumberEvents());
	}
	
	@Override
	public InfiltrationType getInfiltrationType() {
		return InfiltrationType.PAK_LEE;
	}

	@Override
	public double computeRate(LocalDateTime when, double duration, double rainRate) {
		double initialLoss = getInitialRate().getQuantity().value();
		// Each call moves the counter's state forward (event flag, last rain time). It must
		// therefore run once per step, in time order, and before the curve reads the count.
		int eventCount = getEventCounter().updateAndCountEvents(when, duration, rainRate);
		// Worked example: with 100% burn one year earlier and no events, the factor is 1 * 1^-0.29
		// * (2 - e^0) = 1, so the rate below becomes twice the initial rate.
		double parameter1 = getBurnCurve().getRateFactor(when, eventCount);
		
		double infiltrationRate = initialLoss;
		
		// A factor of zero or less skips the division. In that case the plain initial rate is
		// returned without the maximum cap.
		if(parameter1 > 0.0) {
			// Example: an initial rate of 5 with a factor of 0.8 gives 5 + 5/0.8 = 11.25, which a
			// maximum of 10 then cuts to 10.
			infiltrationRate = infiltrationRate + (initialLoss / parameter1);
			//cap at the maximum rate
			infiltrationRate = Math.min(infiltrationRate, maximumRateValue);  
		}
		return infiltrationRate;
	}

	/**
	 * Double-checked locking on the volatile field: the unsynchronized read serves every step
	 * after the first, and the second read inside synchronized keeps two threads from each
	 * building a curve after a reset. Percent burn is divided by 100 to form the fraction, so 40%
	 * becomes 0.4.
	 */
	private BurnRateCurve getBurnCurve() {
		BurnRateCurve rc = burnCurve;
		
		if (rc == null) {
			synchronized(this) {
				rc = burnCurve;
				if (rc == null) {
					rc = burnCurve = new BurnRateCurve(getBurnDate(), getPercentBurn().getValue().value() / 100.0);
				}
			}
		}
		return rc;
	}
	
	/**
	 * Scans the records in order and skips lines another reader has already marked used. Each
	 * recognised key, matched ignoring case, is claimed by setting used. EndInfiltrationLimiter
	 * stops the scan, so later lines are left for others, and unknown keys stay unused. A single
	 * scratch ParameterValue is reparsed for each numeric key.
	 */
	@Override
	protected void readRecords(List<ParsedLine> records) {
		ParameterValue val = new ParameterValue();
		for (ParsedLine line : records) {
			if (line.used) {
				continue;
			}
			
			if (line.key.equalsIgnoreCase("BurnDate")) {
				// setBurnDate keeps only the date and stores it at the start of that day.
				setBurnDate(DateFormatter.parseDate(line.value));
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("PercentBurn")) {
				val.parse(line.value, 2);
				setPercentBurn(val.getHecDouble());
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("InitialRate")) {
				val.parse(line.value, 2);
				setInitialRate(val.getHecDouble());
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("MaximumRate")) {
				val.parse(line.value, 2);
				setMaximumRate(val.getHecDouble());
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("InitialNumberEvents")) {
				val.parse(line.value, 2);
				setInitialNumberEvents(val.getHecDouble());
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("RainIntensityThreshold")) {
				val.parse(line.value, 2);
				setRainIntensityThreshold(val.getHecDouble());
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("DryDuration")) {
				val.parse(line.value, 2);
				setDryDuration(val.getHecDouble());
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("EndInfiltrationLimiter")) {
				line.used = true;
				break;
			}
		}
	}

	@Override
	protected void printSummary(PrintWriter pw) {
		// Undefined parameters and a null burn date are left out, while the header and closing
		// line are always written.
		pw.println("     Infiltration Limiter: " + getInfiltrationType());
		LocalDateTime burnDate = getBurnDate();
		if (burnDate != null) {
			pw.println("     Burn Date: " + DateFormatter.format(burnDate));
		}
		
		ParameterValue val = getPercentBurn();
		if (val.isDefined()) {
			pw.println("     Percent Burn: " + val.format(2));
		}
		
		val = getInitialRate();
		if (val.isDefined()) {
			pw.println("     Initial Rate: " + val.format(2));
		}
		
		val = getMaximumRate();
		if (val.isDefined()) {
			pw.println("     Maximum Rate: " + val.format(2));
		}
		
		val = getInitialNumberEvents();
		// Initial events is printed only when its integer value is above zero, so the default of 0
		// produces no line.
		if (val.isDefined() && val.getIntValue() > 0) {
			pw.println("     Initial Number Events: " + val.format(2));
		}
		
		val = getRainIntensityThreshold();
		if (val.isDefined()) {
			pw.println("     Rain Intensity Threshold: " + val.format(2));
		}
		
		val = getDryDuration();
		if (val.isDefined()) {
			pw.println("     Dry Duration: " + val.format(2));
		}
		pw.println("     End Infiltration Limiter:");
	}

	@Override
	protected void applyTime(int timeStepMinutes) {
		// Only the three rate-like parameters take a time step; the others are left untouched.
		initialRate.setTimeStep(timeStepMinutes);
		maximumRate.setTimeStep(timeStepMinutes);
		rainIntensityThreshold.setTimeStep(timeStepMinutes);
	}
	
	@Override
	protected int validate(MessageLog log) {
		// For each parameter, being undefined and having a nonzero validation code log different
		// message numbers, and at most one of the two is reported. Every message gets the basin
		// name as its only argument, and the return value is the number of errors logged.
		int errorCount = 0;
		Object[] errorParams = new Object[1];
		errorParams[0] = getHost().getBasin().getName();
		ParameterValue pv = getInitialRate();
		if (!pv.isDefined()) {
			log.addMessage(49400, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
			
		} else if (pv.getValidationCode() != 0) {
			log.addMessage(49401, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		
		pv = getMaximumRate();
		if (!pv.isDefined()) {
			log.addMessage(49402, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else if (pv.getValidationCode() != 0) {
			log.addMessage(49403, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		pv = getRainIntensityThreshold();
		if (!pv.isDefined()) {
			log.addMessage(49404, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else if (pv.getValidationCode() != 0) {
			log.addMessage(49405, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		pv = getDryDuration();
		if (!pv.isDefined()) {
			log.addMessage(49406, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else if (pv.getValidationCode() != 0) {
			log.addMessage(49407, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		
		// burnDate is read straight from the field here without taking the lock.
		if (burnDate == null) {
			log.addMessage(49408, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		
		// "InitialNumberEvents" is not validated.
		
		pv = getPercentBurn();
		if (!pv.isDefined()) {
			log.addMessage(49409, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}	else if (pv.getValidationCode() != 0) {
			log.addMessage(49410, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		
		return errorCount;
	}

	@Override
	public void onReset() {
		// Caches the maximum rate and drops the curve and counter. The next computeRate rebuilds
		// both from the current parameters, which restarts event counting at the initial count.
		maximumRateValue = getMaximumRate().getQuantity().value();
		burnCurve = null;
		eventCounter = null;
	}

	/**
	 * Lock is taken inside try, so unlock in finally runs even if building the returned
	 * ParameterValue throws.
	 */
	public ParameterValue getInitialRate() {
		try {
			lock.lock();
			return new ParameterValue(initialRate);
		}
		finally {
			lock.unlock();
		}
	}
	/**
	 * Built from the parameters as they are at first use after a reset; edits to the threshold,
	 * dry duration or initial events made during a run do not reach it.
	 */
	private InfiltrationEventCounter getEventCounter() {
		if (eventCounter == null) {
			eventCounter = new InfiltrationEventCounter(this);
		}
		return eventCounter;
		
	}

	
	/**
	 * Setter pattern shared by the setters below: compare and store under the lock, and return
	 * early without notifying when nothing changed. Notification happens in finally after unlock,
	 * so listeners run without the lock held. An early return still passes through finally, with
	 * notify false.
	 */
	public void setInitialRate(HecDouble value) {
		boolean notify = false;
		try {
			lock.lock();
			if (FileUtil.isSameValue(initialRate.getValue(), value)) {
				return;
			}
			initialRate.setValue(value);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyInitialRate(new ParameterValue(initialRate));
			}
		}
	}

	/**
	 * Text variant: the early exit compares the current value's text form with value exactly.
	 * Otherwise value is parsed using the project's decimal separator setting, held in the
	 * variable dataRow.
	 */
	public void setInitialRate(String value) {
		boolean notify = false;
		try {
			lock.lock();
			if (initialRate.toString().equals(value)) {
				return;
			}
			int dataRow = ProjectDataRegistry.getSettings().getDecimalSeparator();
			initialRate.parse(value, dataRow);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyInitialRate(new ParameterValue(initialRate));
			}
		}
	}

	public ParameterValue getMaximumRate() {
		try {
			lock.lock();
			return new ParameterValue(maximumRate);
		}
		finally {
			lock.unlock();
		}
	}

	public void setMaximumRate(HecDouble value) {
		boolean notify = false;
		try {
			lock.lock();
			// Maximum rate is read by computeRate only through maximumRateValue, so a change here
			// takes effect at the next onReset.
			if (FileUtil.isSameValue(maximumRate.getValue(), value)) {
				return;
			}
			maximumRate.setValue(value);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyMaximumRate(new ParameterValue(maximumRate));
			}
		}
	}

	public void setMaximumRate(String value) {
		boolean notify = false;
		try {
			lock.lock();
			if (maximumRate.toString().equals(value)) {
				return;
			}
			int dataRow = ProjectDataRegistry.getSettings().getDecimalSeparator();
			maximumRate.parse(value, dataRow);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyMaximumRate(new ParameterValue(maximumRate));
			}
		}
	}

	public ParameterValue getPercentBurn() {
		try {
			lock.lock();
			return new ParameterValue(percentBurn);
		}
		finally {
			lock.unlock();
		}
	}

	public void setPercentBurn(HecDouble value) {
		boolean notify = false;
		try {
			lock.lock();
			// Unlike the other HecDouble setters, this one tests for no change with
			// FileUtil.valuesEqual on the HecDouble form. A new percent reaches computeRate only
			// after the next onReset, because the curve is cached.
			if (FileUtil.valuesEqual(percentBurn.getHecDouble(), value)) {
				return;
			}
			percentBurn.setValue(value);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyPercentBurn(new ParameterValue(percentBurn));
			}
		}
	}

	public void setPercentBurn(String value) {
		boolean notify = false;
		try {
			lock.lock();
			if (percentBurn.toString().equals(value)) {
				return;
			}
			int dataRow = ProjectDataRegistry.getSettings().getDecimalSeparator();
			percentBurn.parse(value, dataRow);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyPercentBurn(new ParameterValue(percentBurn));
			}
		}
	}

	public LocalDateTime getBurnDate() {
		try {
			lock.lock();
			return burnDate;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * value must not be null, since atStartOfDay is called on it. Only the date part is compared,
	 * so setting the same day again does nothing and sends no notification.
	 */
	public void setBurnDate(LocalDate value) {
		boolean notify = false;
		try {
			lock.lock();
			if (burnDate != null && burnDate.toLocalDate().isEqual(value)) {
				return;
			}
			// Midnight storage matters to BurnRateCurve: burn on day D at 00:00 and a step at D+10
			// 00:00 gives 10 days, and its midnight rule trims that to 9.
			burnDate = value.atStartOfDay();
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyBurnDate(burnDate);
			}
		}
	}

	public ParameterValue getRainIntensityThreshold() {
		try {
			lock.lock();
			return new ParameterValue(rainIntensityThreshold);
		}
		finally {
			lock.unlock();
		}
	}

	public void setRainIntensityThreshold(HecDouble value) {
		boolean notify = false;
		try {
			lock.lock();
			// A threshold change made during a run does not reach the existing event counter until
			// the next reset.
			if (FileUtil.isSameValue(rainIntensityThreshold.getValue(), value)) {
				return;
			}
			rainIntensityThreshold.setValue(value);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyRainThreshold(new ParameterValue(rainIntensityThreshold));
			}
		}
	}

	public void setRainIntensityThreshold(String value) {
		boolean notify = false;
		try {
			lock.lock();
			if (rainIntensityThreshold.toString().equals(value)) {
				return;
			}
			int dataRow = ProjectDataRegistry.getSettings().getDecimalSeparator();
			rainIntensityThreshold.parse(value, dataRow);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyRainThreshold(new ParameterValue(rainIntensityThreshold));
			}
		}
	}

	public ParameterValue getDryDuration() {
		try {
			lock.lock();
			return new ParameterValue(dryDuration);
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * The counter reads dry duration as whole minutes times 60, so 90 minutes becomes 5400 seconds
	 * without rain before an event closes.
	 */
	public void setDryDuration(HecDouble value) {
		boolean notify = false;
		try {
			lock.lock();
			if (FileUtil.isSameValue(dryDuration.getValue(), value)) {
				return;
			}
			dryDuration.setValue(value);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyDryDuration(new ParameterValue(dryDuration));
			}
		}
	}

	public void setDryDuration(String value) {
		boolean notify = false;
		try {
			lock.lock();
			if (dryDuration.toString().equals(value)) {
				return;
			}
			int dataRow = ProjectDataRegistry.getSettings().getDecimalSeparator();
			dryDuration.parse(value, dataRow);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyDryDuration(new ParameterValue(dryDuration));
			}
		}
	}

	public ParameterValue getInitialNumberEvents() {
		try {
			lock.lock();
			return new ParameterValue(initialNumberEvents);
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * No text variant exists for initial events; readRecords also sets it through this method.
	 */
	public void setInitialNumberEvents(HecDouble value) {
		boolean notify = false;
		try {
			lock.lock();
			if (FileUtil.isSameValue(initialNumberEvents.getValue(), value)) {
				return;
			}
			
			initialNumberEvents.setValue(value);
			notify = true;
		}
		finally {
			lock.unlock();
			if (notify) {
				notifyInitialNumberEvents(new ParameterValue(initialNumberEvents));
			}
		}
	}

	/**
	 * Marks the model modified first, then calls the matching hook on each registered listener
	 * that is an InfiltrationListener. Other RegisteredElement listeners are skipped. The same
	 * shape is used by every notifier below.
	 */
	private void notifyInitialRate(ParameterValue val) {
		markModified();
		getListeners().stream()
			.filter(InfiltrationListener.class::isInstance)
			.map(InfiltrationListener.class::cast)
			.forEach(h -> h.onInitialRateChanged(val));
	}


	private void notifyMaximumRate(ParameterValue val) {
		markModified();
		getListeners().stream()
			.filter(InfiltrationListener.class::isInstance)
			.map(InfiltrationListener.class::cast)
			.forEach(h -> h.onMaximumRateChanged(val));
	}


	private void notifyPercentBurn(ParameterValue val) {
		markModified();
		getListeners().stream()
			.filter(InfiltrationListener.class::isInstance)
			.map(InfiltrationListener.class::cast)
			.forEach(h -> h.onPercentBurnChanged(val));
	}


	private void notifyRainThreshold(ParameterValue val) {
		markModified();
		getListeners().stream()
			.filter(InfiltrationListener.class::isInstance)
			.map(InfiltrationListener.class::cast)
			.forEach(h -> h.onRainIntensityThresholdChanged(val));
	}


	private void notifyDryDuration(ParameterValue val) {
		markModified();
		getListeners().stream()
			.filter(InfiltrationListener.class::isInstance)
			.map(InfiltrationListener.class::cast)
			.forEach(h -> h.onDryDurationChanged(val));
	}


	private void notifyInitialNumberEvents(ParameterValue val) {
		markModified();
		getListeners().stream()
			.filter(InfiltrationListener.class::isInstance)
			.map(InfiltrationListener.class::cast)
			.forEach(h -> h.onInitialNumberEventsChanged(val));
	}


	/**
	 * Receives the stored LocalDateTime at the start of the day, not the LocalDate passed to
	 * setBurnDate.
	 */
	private void notifyBurnDate(LocalDateTime val) {
		markModified();
		getListeners().stream()
			.filter(InfiltrationListener.class::isInstance)
			.map(InfiltrationListener.class::cast)
			.forEach(h -> h.onBurnDateChanged(val));
	}

}
