/*
 * Scores a simulated time series against an observed one, with concrete subclasses, chosen by
 * create, supplying the statistic. A caller sets the time window, percent missing allowed and data
 * transformation, directly or through readProperties. evaluate(HmsTimeSeries, HmsTimeSeries) then
 * reads both series over that window and fails if either is empty. It builds a transform from the
 * chosen model and the observed values, applies it to both series, and hands the arrays to the
 * subclass's evaluate(double[], double[]). Setters that change a value notify the host and then a
 * snapshot of the observers, and some also stamp the modified time that writeReport prints.
 */
package hms.model.objective;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.HmsTimeSeries;
import hms.model.optimization.ObjectiveType;
import hms.model.transform.SimulationModel;
import hms.model.transform.Transform;
import hms.model.transform.TransformFactory;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/** Abstract class defining objective functions. */
public abstract class Objective {

	/**
	 * Notified through update() ahead of the observers on every change; close() sets it to null.
	 */
	ObjectiveFunctionListener host = null;

  /**
   * When this is null, evaluate's reports throw a NullPointerException that is caught, so only the
   * ObjectiveFunctionError reaches the caller.
   */
  private MessageLog errorNotifier = null;

  /**
   * Notifications and close iterate a copy from snapshotListeners, so an observer may add or
   * remove listeners during a callback without disturbing the loop.
   */
  private List<ObjectiveFunctionObserver> listeners = new ArrayList<>();

	//objective start time
	   HecTime startTime = new HecTime();
	   /**
	    * Together with startTime this bounds the window that loadSeries reads. validate requires
	    * both to be defined and the end not to be before the start.
	    */
	   HecTime endTime = new HecTime();

	   //objective percent missing
	   ParameterValue percentMissing = new ParameterValue(0.0, 50.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%");

	   HecDouble threshold = new HecDouble();
	   //fewest samples an evaluation accepts
	   int minimumCount = 0;

	   /**
	    * Created by the constructor's call to getModifiedTime. setStartTime, setEndTime and
	    * setDataTransformation stamp it with the current time, and readProperties may overwrite it
	    * with a stored value.
	    */
	   private HecTime modifiedTime;

	   //simulated
	   HmsTimeSeries simulatedSeries ;
	   //observed ts
	   HmsTimeSeries observedSeries ;
	   //local time interval of objective function
	   int interval ;

	   /**
	    * evaluate can reset this to NONE, and getDataTransformation maps null to NONE.
	    */
	   SimulationModel dataTransformation;

	   /**
	    * Rebuilt on each evaluate; until the first one, getTransform returns a new NONE transform.
	    */
	   private Transform transform;


	
	/**
	 * Constructor
	 */
	Objective() {
		percentMissing.setValue(0.0, 0);
		// The field is still null here, so getModifiedTime creates a current stamp, and the copy
		// it returns becomes the field.
		modifiedTime = getModifiedTime();
		simulatedSeries = null;
		observedSeries = null;
		interval=0;
		dataTransformation = SimulationModel.NONE;
		
	}

  /**
   * Returns a new instance on each call. UNSPECIFIED_OBJECTIVE_FUNCTION yields null, so callers
   * must check the result. The throw after the switch is reached only for a constant with no case.
   */
  public static Objective create(ObjectiveStatistic type) {
    switch (type) {
      case COEFFICIENT_OF_DETERMINATION:
        return new CoefficientOfDetermination();
      case FIRST_LAG_AUTOCORRELATION:
        return new FirstLagAutocorrelation();
      case INDEX_AGREEMENT:
        return new IndexAgreement();
      case MAX_ABSOLUTE_RESIDUAL:
        return new MaxAbsoluteResidual();
      case MAX_SQUARED_RESIDUAL:
        return new MaxSquaredResidual();
      case MEAN_ABSOLUTE_RESIDUAL:
        return new MeanAbsoluteResidual();
      case MEAN_SQUARED_RESIDUAL:
        return new MeanSquaredResidual();
      case NASH_SUTCLIFFE:
        return new NashSutcliffe();
      case NORMALIZED_NASH_SUTCLIFFE:
        return new NormalizedNashSutcliffe();
      case PEAK_WEIGHTED_RMS_ERROR:
        return new PeakWeightedRmsObjective();
      case PEAK_WEIGHTED_VARIABLE_POWER:
        return new PeakWeightedPowerObjective();
      case PERCENT_BIAS:
        return new PercentBiasObjective();
      case PERCENT_ERROR_PEAK_FLOW:
        return new PercentErrorPeakFlowObjective();
      case RELATIVE_INDEX_AGREEMENT:
        return new RelativeIndexAgreement();
      case RELATIVE_NASH_SUTCLIFFE:
        return new RelativeNashSutcliffe();
      case RMSE_STANDARD_DEVIATION:
        return new RmseStdDevObjective();
      case RMS_ERROR:
        return new RmsError();
      case RMS_LOGS:
        return new RmsLogError();
      case SUM_ABSOLUTE_RESIDUALS:
        return new SumAbsoluteResiduals();
      case SUM_SQUARED_RESIDUALS:
        return new SumSquaredResiduals();
      case TIME_WEIGHTED_RMS_ERROR:
        return new TimeWeightedRmsError();
      case VARIANCE_ABSOLUTE_RESIDUAL:
        return new VarianceAbsoluteResidual();
      case VARIANCE_SQUARED_RESIDUAL:
        return new VarianceSquaredResidual();
      case MODIFIED_KLING_GUPTA:
        return new ModifiedKlingGupta();
      case CORRELATION_COEFFICIENT:
        return new CorrelationCoefficient();
      case BIAS_RATIO:
        return new BiasRatio();
      case VARIABILITY_RATIO:
        return new VariabilityRatio();
      case RESPONSE_OBJECTIVE_FUNCTION:
        return new ResponseObjectiveFunction();
      case UNSPECIFIED_OBJECTIVE_FUNCTION:
        return null;
    }
    throw new IncompatibleClassChangeError();
  }

  
  /**
   * Observers are detached from a copy before the list is cleared, so detach may call
   * removeListener safely within the loop. host is cleared whether or not any listener was
   * registered.
   */
  public void close() {
    if ((this.listeners != null) && (this.listeners.size() > 0)) {
      Iterator iterator = snapshotListeners().iterator();
      while (iterator.hasNext()) {
    	  ObjectiveFunctionObserver observer = (ObjectiveFunctionObserver) iterator.next();
        observer.detach();
      }
      this.listeners.clear();
    }
    this.host = null;
  }	

  public void addListener(ObjectiveFunctionObserver listener) {
    this.listeners.add(listener);
  }

  public void removeListener(ObjectiveFunctionObserver listener) {
    this.listeners.remove(listener);
  }
	
	
	public void setErrorNotifier(MessageLog notifier) {
		this.errorNotifier = notifier;
	}
	
	/**
	 * Returns the number of errors reported. A missing start or end each counts one and ends the
	 * check early, because lessThan needs both times defined; otherwise an end before the start
	 * adds one. Equal times pass.
	 */
	public int validate() {
		int ec = 0;
		Object[] messageArgs = null;
		if ((startTime==null) || (!startTime.isDefined())) {
			ErrorProcessor.notifyError(14901, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			ec++;
		}
		if ((endTime==null) || (!endTime.isDefined())) {
			ErrorProcessor.notifyError(14902, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			ec++;
		}
		if (ec>0) {
			return ec;
		}
		
		if (endTime.lessThan(startTime)) {
			ErrorProcessor.notifyError(14903, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			ec++;
		}
		
		return ec;
	}//end of validate()
	
	
	
	/**
	 * Copies t into the existing stamp rather than keeping the caller's object. An equal time
	 * neither stamps the modified time nor notifies.
	 */
	public void setStartTime(HecTime t) { // /puts time into startTime, leaves endTime alone
		if (startTime.equalTo(t)) { return; } // /The time hasn't changed
		
		startTime.set(t);
		updateModifiedTime();
		notifyStartChanged(startTime);		
	}//end of setStartTime(HecTime)	
	

	/**
	 * Unlike setStartTime, this doesn't stamp the modified time. An unchanged value, compared
	 * case-insensitively, is a no-op.
	 */
	public void setStartTimeOfDay(String value) { // ///without changing startTime's date
		if (startTime.time().compareToIgnoreCase(value)==0) { return; } // /The time hasn't changed
		startTime.setTime(value);
		notifyStartChanged(startTime);				
	}//end of setStartTimeofDay


	/**
	 * Parses into a copy first, so an unchanged date, compared by julian(), leaves the start
	 * untouched and sends no notification.
	 */
	public void setStartDate(String value) {
		HecTime compStart = new HecTime(startTime);
		compStart.set(value);
		if (getStartTime().julian() == compStart.julian()) { return; } // /The time hasn't changed
		
		startTime.setDate(value);
		notifyStartChanged(startTime);				
	}//end of setStartDate


	/**
	 * This mirrors setStartTime, applied to endTime.
	 */
	public void setEndTime(HecTime t) { // /puts time into endTime, leaves startTime alone
		if (endTime.equalTo(t)) { return; } // /The time hasn't changed
		
		endTime.set(t);
		updateModifiedTime();
		notifyEndChanged(endTime);		
	}//end of setEndTime(HecTime)	
	


	public void setEndTimeOfDay(String value) { // ///without changing endTime's date
		if (endTime.time().compareToIgnoreCase(value)==0) { return; } // /The time hasn't changed
		endTime.setTime(value);
		notifyEndChanged(endTime);				
	}//end of setEndTimeofDay
	
	
	/**
	 * This follows the same copy-and-compare scheme as setStartDate, applied to endTime.
	 */
	public void setEndDate(String value) {
		HecTime compEnd = new HecTime(endTime);
		compEnd.set(value);
		if (getEndTime().julian() == compEnd.julian()) { return; } // /The time hasn't changed				
		
		endTime.setDate(value);
		notifyEndChanged(endTime);				
	}//end of setEndDate

	
	
	/**
	 * Returns 0 without notifying when the value is unchanged. Otherwise the value is stored
	 * before checkRange runs, its status is returned, and observers are notified whatever that
	 * status is. The modified time is not stamped.
	 */
	public int setPercentMissingAllowed(HecDouble pm) {
		
		//check if is no change
		if (percentMissing.getValue().equals(pm)) {
			return 0;
		}
		
		percentMissing.setValue(pm);
		int stat = percentMissing.checkRange();
		notifyPercentMissingChanged(percentMissing);
		
		return stat;
	}//end of setPercentMissingAllowed	
	
	
	public HecDouble getThreshold() {
		return threshold;
	}

	public int getMinimumCount() {
		return minimumCount;
	}

	/**
	 * Throws ObjectiveFunctionError when an evaluation has fewer samples than the minimum count.
	 */
	void checkSampleCount(long count) {
		// With the default minimum of 0, any non-negative count passes. Example: a minimum of 5
		// and a count of 3 throws.
		if (count < minimumCount) {
			throw new ObjectiveFunctionError(this, "Too few samples for objective function evaluation: " + count);
		}
	}

	/**
	* update the modified time to current time
	* @see getModifiedTime()
	*/
	public void updateModifiedTime() {
		// Relies on the constructor having created modifiedTime.
		modifiedTime.setCurrent();
	}//end of updateModified
	
	/**
	* @return the modified time
	*/
  public HecTime getModifiedTime() {
    // Returns a copy, so callers can't shift the stored stamp. The null branch is taken by the
    // constructor's call.
    if (modifiedTime == null) {
      modifiedTime = new HecTime(10);
      modifiedTime.setCurrent();
    }

    return new HecTime(modifiedTime);
  }

	private void setModifiedTime(HecTime mt) {
		modifiedTime.set(mt);
	}//end of setModifiedTime
	

	
  /**
   * Expects a display name, whereas readProperties resolves stored names with fromName and assigns
   * them without notifying. An unchanged model is a no-op.
   */
  public void setDataTransformation(String simModelDisplayName) {
    SimulationModel toModel = SimulationModel.fromDisplayName(simModelDisplayName);

    if (toModel.equals(this.dataTransformation)) {
      return;
    }

    this.dataTransformation = toModel;

    updateModifiedTime();

    notifyTransformChanged(this.dataTransformation);
  }//end of setDataTransformation(String)

	
	/**
	 * Calls done() on the previously held series before replacing it.
	 */
	private void setSimulatedSeries(HmsTimeSeries ts) {
		if(simulatedSeries!=null) {simulatedSeries.done();}		
		simulatedSeries = ts;
	}//setSimulatedSeries


	private void setObservedSeries(HmsTimeSeries ts) {
		if (observedSeries!=null) {observedSeries.done();}		
		observedSeries = ts;
	}//end of setObservedSeries

	/**
	 * The cast keeps the low 32 bits, so second counts beyond the int range wrap.
	 */
	void setInterval(long time_seconds) {
		interval = (int)time_seconds;
	}//end of setInterval
	
	
	public ObjectiveResult evaluate(HmsTimeSeries simulatedTS, HmsTimeSeries observedTS) {
		setSimulatedSeries(simulatedTS);
		setObservedSeries(observedTS);

		TimeSeriesContainer simTSC = new TimeSeriesContainer();
		TimeSeriesContainer obsTSC = new TimeSeriesContainer();

		loadSeries(simTSC,obsTSC);

		// An empty simulated read is reported when a notifier is set, then thrown either way; the
		// observed check below works the same way.
		if (simTSC.numberValues<1) {
			try {
				errorNotifier.report(14904, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);				
			} catch(NullPointerException npe) {
				//no error to report
			}
			throw new ObjectiveFunctionError(this, "Could not load simulated data for objective function evaluation");
		}
		if (obsTSC.numberValues<1) {
			try {
				errorNotifier.report(14905, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);				
			} catch(NullPointerException npe) {
				//no error to report
			}
			throw new ObjectiveFunctionError(this, "Could not load observed data for objective function evaluation");			
		}

		//Check if transform requires defined values, if it does check if observed values is fully defined
		if (getDataTransformation()!=SimulationModel.NONE) {
			if (this.hasUndefinedValues(obsTSC)) {
				try {					
					Object[] messageArgs = new Object[1];
					messageArgs[0] = getDataTransformation();
					errorNotifier.report(14906, messageArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} catch(NullPointerException npe) {
					//no error to report
				}
				this.dataTransformation = SimulationModel.NONE;
			}
		}

		// The transform is built from the observed values and then applied to both arrays, so the
		// subclass compares them on the same scale.
		transform = TransformFactory.create(getDataTransformation(), obsTSC.values);
		
		double[] transSimVals = transform.transform(simTSC.values);
		double[] transObsVals = transform.transform(obsTSC.values);	
		
		return evaluate(transSimVals, transObsVals);
		
	}//end of evaluate()
	
	
  public abstract ObjectiveResult evaluate(double[] simValues, double[] obsValues);

	public abstract ObjectiveStatistic getType();

	/** The statistic this objective computes (its type). */
	public ObjectiveStatistic getStatistic() { return getType(); }

  public SimulationModel getDataTransformation() {
    // Never returns null.
    return Objects.requireNonNullElse(dataTransformation, SimulationModel.NONE);
  }

  public Transform getTransform() {
    return Objects.requireNonNullElseGet(transform, () -> TransformFactory.create(SimulationModel.NONE));
  }

	public abstract boolean appliesTo(ObjectiveType otype);
	
	
	public abstract boolean supportsGoalType(GoalType gType);
	
	
	public HecTime getStartTime() {
		return startTime;
	}
	
	public HecTime getEndTime() {
		return endTime;
	}	
	
	
	
	public ParameterValue getPercentMissing() {
		return percentMissing;
	}
	
	
	public int getInterval() {
		return interval;
	}
	
	
	
	/**
	 * Walks lines not already marked used, marking each one it handles, and stops at the first
	 * EndObjectiveFunction or End key. Unknown keys are left unmarked. The modified date and time
	 * are gathered into checkModifiedTime and applied after the loop, so their line order relative
	 * to the other keys doesn't matter.
	 */
	public void readProperties(List<ParsedLine> propsBuffer) {
		
		String key;
		HecTime checkModifiedTime = new HecTime(0);
		
		for (ParsedLine nextLine : propsBuffer) {
			if (nextLine.used) {continue;}
			key = nextLine.key;
			if (key.equalsIgnoreCase("DataTransformation")) {
				dataTransformation = SimulationModel.fromName(nextLine.value);
				nextLine.used = true;
			} else if (key.equalsIgnoreCase("StartDate")) {
				setStartDate(nextLine.value);
				nextLine.used = true;
			} else if (key.equalsIgnoreCase("StartTime")) {
				setStartTimeOfDay(nextLine.value);
				nextLine.used = true;
			} else if (key.equalsIgnoreCase("EndDate")) {
				setEndDate(nextLine.value);
				nextLine.used = true;
			} else if (key.equalsIgnoreCase("EndTime")) {
				setEndTimeOfDay(nextLine.value);
				nextLine.used = true;
			} else if (key.equalsIgnoreCase("PercentMissingAllowed")) {
				ParameterValue pct = new ParameterValue();
				pct.parse(nextLine.value, 2);
				setPercentMissingAllowed(pct.getValue());
				nextLine.used = true;
			} else if (key.equalsIgnoreCase("ObjectiveFunctionModifiedDate")) {
				// An empty value leaves the line unmarked and the date unset.
				if ((nextLine.value!=null) && (nextLine.value.length()>0)) {
					checkModifiedTime.setDate(nextLine.value);
					nextLine.used=true;
				}
			} else if (key.equalsIgnoreCase("ObjectiveFunctionModifiedTime")) {
				if ((nextLine.value!=null) && (nextLine.value.length()>0)) {
					checkModifiedTime.setTime(nextLine.value);
					nextLine.used=true;
				}
			} else if (key.equalsIgnoreCase("EndObjectiveFunction")) {
				nextLine.used = true;
				break;
			} else if (key.equalsIgnoreCase("End")) {
				nextLine.used = true;
				break;
			}
		}//end of forloop
		
		// The stored stamp replaces the current one only if a modified date or time line defined
		// it, after conversion to local time.
		if (checkModifiedTime.isDefined()) {
			//convert to local time
			checkModifiedTime = FileUtil.toLocalTime(checkModifiedTime);
			//make the set.
			setModifiedTime(checkModifiedTime);
		}
		
	}//end of readProperties	
	

  /**
   * Start and end are printed only when defined. The modified stamp is always printed, converted
   * to UTC. The shown subclasses call this first and then print their closing line.
   */
  public void writeReport(PrintWriter out) {
    out.println();
    out.println("Objective Function: " + getType().toString());

    out.println("     Data Transformation: " + getDataTransformation().toString());

    HecTime time = getStartTime();
    if (time.isDefined()) {
      out.println("     Start Date: " + time.date());
      out.println("     Start Time: " + time.time());
    }

    time = getEndTime();
    if (time.isDefined()) {
      out.println("     End Date: " + time.date());
      out.println("     End Time: " + time.time());
    }

    out.println("     Percent Missing Allowed: " + percentMissing.format(2));

    HecTime writeTime = FileUtil.toUtcTime(modifiedTime);

    out.println("     Objective Function Modified Date: " + writeTime.date());
    out.println("     Objective Function Modified Time: " + writeTime.time());
  }

  private List<ObjectiveFunctionObserver> snapshotListeners() {
    // Copies under the list's monitor, so callers iterate a fixed snapshot.
    synchronized (this.listeners) {
      return new ArrayList<>(this.listeners);
    }
  }

  /**
   * Every notifier updates the host before passing the new value to each observer.
   */
  private void notifyTransformChanged(SimulationModel transform) {
    if (this.host != null) {
      this.host.update();
    }
    for (ObjectiveFunctionObserver listener : snapshotListeners()) {
      listener.onModelChanged(transform);
    }
  }

  private void notifyStartChanged(HecTime start) {
    if (this.host != null) {
      this.host.update();
    }
    for (ObjectiveFunctionObserver listener : snapshotListeners()) {
      listener.onStartTimeChanged(start);
    }
  }

  private void notifyEndChanged(HecTime end) {
    if (this.host != null) {
      this.host.update();
    }
    for (ObjectiveFunctionObserver listener : snapshotListeners()) {
      listener.onEndTimeChanged(end);
    }
  }

  private void notifyPercentMissingChanged(ParameterValue pct) {
    if (this.host != null) {
      this.host.update();
    }
    for (ObjectiveFunctionObserver listener : snapshotListeners()) {
      listener.onEvent(pct);
    }
  }	
  
	
	

	/**
	 * Each held series is wrapped in a new HmsTimeSeries limited to the objective window and read
	 * into the caller's container. The method returns the smaller of the two value counts.
	 */
	private int loadSeries(TimeSeriesContainer simTSC, TimeSeriesContainer obsTSC) {
		
		//SimulatedTSC
		HmsTimeSeries simTs = new HmsTimeSeries(this.getSimulatedSeries(), false);
		simTs.setStartTime(getStartTime());
		simTs.setEndTime(getEndTime());
		simTs.read(simTSC, false);
		
		
		//ObservedTSC
		HmsTimeSeries obsTs = new HmsTimeSeries(this.getObservedSeries(), false);
		obsTs.setStartTime(getStartTime());
		obsTs.setEndTime(getEndTime());
		obsTs.read(obsTSC, false);
		
		// the smaller of the two value counts
		int minSize = Math.min(simTSC.numberValues, obsTSC.numberValues);

		return minSize;		
	}//end of loadSeries
	
	
	/**
	 * Scans the whole array without stopping at the first undefined value; an empty array gives
	 * false.
	 */
	private boolean hasUndefinedValues(TimeSeriesContainer tsc) {
		boolean undefinedVals = false;
		double[] vals = tsc.getValues();
		for(int i=0;i<vals.length;++i) {
			HecDouble val = new HecDouble(vals[i]);
			if (val.isDefined()==false) {
				undefinedVals=true;
			}
		}
		return undefinedVals;
	}
	
	final HmsTimeSeries getObservedSeries() {return observedSeries;}
	
	
	final HmsTimeSeries getSimulatedSeries() {return simulatedSeries;}
	
	
  
  
  public static ObjectiveFunctionBuilder newBuilder() {
    return new ObjectiveFunctionBuilder();
  }

  /** Sets the data transformation from its display name. */
  public void setTransform(String simModelDisplayName) {
    // Behaves exactly like setDataTransformation, including the no-op on an unchanged model and
    // the notifications.
    setDataTransformation(simModelDisplayName);
  }
}
