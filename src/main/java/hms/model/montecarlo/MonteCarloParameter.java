/*
 * Models one uncertain variable of a Monte Carlo analysis: a target element or zone name, a copy
 * of the model parameter being varied, its allowed minimum and maximum, and the sampling method
 * that draws its values. Each setter compares with the current value and returns early when
 * nothing changed. Otherwise it stores the value, calls update() to tell the owning analysis, and
 * then calls each registered listener on a snapshot of the listener list. During a compute,
 * allocateOrdinates sizes a text table with one row per target, applyOrdinates and
 * setOrdinateValue fill it and push values into basin elements, and writeToDss stores it and
 * registers the records with the model set. loadFromRecords rebuilds the state from parsed
 * key/value lines, validate counts and reports configuration errors, and the combination helpers
 * follow chains of independent variables through the analysis's parameter list.
 */
package hms.model.montecarlo;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDssText;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;
import hec.io.TextContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.Rval;
import hms.UnitDimension;
import hms.cache.ModelManager;
import hms.cache.ModelSet;
import hms.model.Descriptor;
import hms.model.MethodCategory;
import hms.model.ModelMethodFactory;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.distribution.DistributionOwner;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * getName, getDataContainer and update are the members marked as overriding DistributionOwner, so
 * a sampling method built with this object as its owner can read the target name and parameter and
 * can raise change notices.
 */
public class MonteCarloParameter implements DistributionOwner {
	private static final Logger logger = Logger.getLogger(MonteCarloParameter.class.getName());
	/**
	 * Cleared by dispose. update checks it for null, but reportError, findBasinElement,
	 * getUnitSystem2, writeToDss and the zone lookups dereference it, so those need a live owner.
	 */
	private	MonteCarloAnalysis	owner;
	private	UncertaintyParameterType	targetType;
	private	String	targetName;
	/**
	 * Holds the copy made by setVariable or the copy constructor, not the caller's object. It is
	 * null until a parameter is set.
	 */
	private	hms.model.Parameter<?>	variable;
	private	String	zoneConfigName;
	private	ZoneSampleType	zoneSampleType;
	private	SamplingMethodBase	sampling;
	/**
	 * Both bounds are final, so new values are copied into the same objects. Listeners that keep a
	 * bound from an earlier notice therefore see later changes.
	 */
	private final	ParameterValue	minimumValue;
	private final	ParameterValue	maximumValue;
	/**
	 * Text form of the missing value, set by setMissingValue and parsed again on each
	 * getMissingValue call.
	 */
	private	String	missingValue;
	/**
	 * Row per target and column per ordinate: one row, or one per zone element for a zone target.
	 * It stays null until allocateOrdinates runs and is set back to null by resetSampling and
	 * dispose, so writeToDss writes nothing and setOrdinateValue does nothing while it is null.
	 */
	private	String[][]	ordinates;
	/**
	 * Guarded by its own monitor rather than this object's monitor, so adding or removing
	 * listeners never waits on the synchronized getters and setters.
	 */
	private final List<ParameterListener> listeners = new ArrayList<>();

	/**
	 * Starts as a basin-element target with empty names, no parameter, no sampling method, no
	 * ordinates and both bounds at Rval.DEFAULT with zero precision.
	 */
	public MonteCarloParameter(MonteCarloAnalysis anOwner) {
		super();
		owner = anOwner;
		targetName = "";
		targetType = UncertaintyParameterType.BASIN_ELEMENT;
		variable = null;
		zoneConfigName = "";
		zoneSampleType = ZoneSampleType.UNDEFINED;
		sampling = null;
		int	precision = 0;
		minimumValue = new ParameterValue(Rval.DEFAULT, precision);
		maximumValue = new ParameterValue(Rval.DEFAULT, precision);
		ordinates = null;
	}

	/**
	 * The label sets both the name and, through fromDisplayName, the target type. The name is
	 * assigned directly, so no name notice is raised, and a null or empty label keeps the
	 * defaults. setVariable stores a copy of param and takes the bounds from it.
	 */
	public MonteCarloParameter(String aLabel, ModelParameter param, MonteCarloAnalysis anOwner) {
		this(anOwner);
		if (aLabel != null && aLabel.length() > 0) {
			targetName = aLabel;
			setTargetType(UncertaintyParameterType.fromDisplayName(aLabel));
		}
		sampling = null;
		if (param != null) {
			setVariable(param);
		}
	}

	/**
	 * Makes an independent copy for another analysis. The parameter is copied, and the sampling
	 * method is rebuilt with this new object as its owner. The bounds go into new ParameterValue
	 * objects, and the listener list starts empty. Sampled ordinates are not carried over, so the
	 * copy must be sampled again before anything is written.
	 */
	public MonteCarloParameter(MonteCarloParameter source, MonteCarloAnalysis anOwner) {
		owner = anOwner;
		zoneConfigName = source.getZoneConfigName();
		zoneSampleType = source.getZoneSampleType();
		targetName = source.getName();
		targetType = source.getTargetType();
		if (source.getDataContainer() != null) {
			variable = source.getDataContainer().copy();
		} else {
			variable = null;
		}
		sampling = copySampling(source.getSampling());
		minimumValue = new ParameterValue(source.getMinimumValue());
		maximumValue = new ParameterValue(source.getMaximumValue());
		ordinates = null;
	}

	/**
	 * Used when settings change. The sampling method restarts, and the ordinate table is dropped
	 * until allocateOrdinates runs again.
	 */
	protected void resetSampling() {
		if (sampling != null) {
			sampling.reset();
		}
		ordinates = null;
	}

	/**
	 * Listeners are detached from a snapshot, so a listener that removes itself during detach does
	 * not change the list being looped over. With owner null afterwards, update becomes a no-op.
	 */
	public void dispose() {
		for (ParameterListener listener : copyListeners()) {
			listener.detach();
		}
		owner = null;
		if (sampling != null) {
			sampling.dispose();
			sampling = null;
		}
		ordinates = null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof MonteCarloParameter pv) {
			if (DataUtil.getCollator().equals(getName(),pv.getName())) {
				Parameter<?>	p0, p1;
				p0 = getDataContainer();
				p1 = pv.getDataContainer();
				if (p0 == null && p1 == null) {
					return true;
				}
				if (p0 != null && p1 != null) {
					return	p0.getType().equals(p1.getType()) &&
						p0.getTypeName().equals(p1.getTypeName()) &&
						p0.getIndex() == p1.getIndex();
				}
			}
		}
		return	false;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + getName().toLowerCase().hashCode();
		hash = 31 * hash + getDataContainer().getType().hashCode();
		hash = 31 * hash + getDataContainer().getTypeName().hashCode();
		hash = 31 * hash + getInstance();
		return hash;
	}

	protected MonteCarloAnalysis getOwner() {
		return owner;
	}

	/**
	 * Forwards to the owning analysis, which decides where each message goes.
	 */
	protected void reportError(int errorID, Object[] args, ErrorLevel errorLevel, ErrorDestination errorDest) {
		getOwner().reportError(errorID, args, errorLevel, errorDest);
	}

	@Override
	public synchronized String getName() {
		return targetName;
	}

	public synchronized String getZoneConfigName() {
		return zoneConfigName;
	}

	public synchronized ZoneSampleType getZoneSampleType() {
		return zoneSampleType;
	}

	@Override
	public synchronized Parameter<?> getDataContainer() {
		return variable;
	}

	public Parameter<?> getParameter() {
		return getDataContainer();
	}

	public String getBasinName() {
		return getName();
	}

	public UncertaintyParameterType getElementType() {
		return getTargetType();
	}

	/**
	 * The sampled values no longer answer the settings: they are drawn again on the next compute.
	 */
	protected void invalidate() {
		resetSampling();
		update();
	}

	/**
	 * Returns the descriptor that owns the parameter. The combination code compares it with the
	 * owner of an independent method to match variables.
	 */
	public Descriptor getVariableType() {
		return getDataContainer().getOwner();
	}

	public int getInstance() {
		return getDataContainer().getIndex();
	}

	public SamplingMethodBase	getSampling() {
		return sampling;
	}

	/**
	 * If the requested type equals the current one, the existing object is returned untouched, so
	 * its configured state survives. Otherwise the old method is disposed before the new one is
	 * built. An unknown type therefore throws with sampling already null. Listeners hear of the
	 * change through onPeriodChanged.
	 */
	public SamplingMethodBase	setSamplingMethod(SamplingMethodType aType) {
		if (sampling != null) {
			if (sampling.getType().equals(aType)) {
				return sampling;
			}
			sampling.dispose();
			sampling = null;
		}

		switch (aType) {
			case COMBINATION:
				sampling = new CombinationSampling(this);
				break;
			case EPSILON:
				sampling = new EpsilonSampling(this);
				break;
			case MONTHLY_PDF:
				sampling = new MonthlySamplingMethod(this);
				break;
			case PDF:
				sampling = new PdfSamplingMethod(this);
				break;
			case SPECIFIED_SEQUENCE:
				sampling = new SpecifiedSequenceSampling(this);
				break;
			case SPECIFIED_RANDOM_INDEPENDENT_INDEX:
				sampling = new RandomIndependentSampling(this);
				break;
			case SPECIFIED_RANDOM_SAME_INDEX:
				sampling = new RandomSameIndexSampling(this);
				break;
			default:
				throw new IllegalArgumentException("sampling method = " + aType);
		}

		fireSamplingChanged(sampling);
		return sampling;
	}

	/**
	 * Each case casts the source to the concrete class named by its type and copies it with this
	 * object as the new owner, so the type reported by a source must match its class.
	 */
	private SamplingMethodBase copySampling(SamplingMethodBase source) {
		if (source == null) {
			return	null;
		}
		SamplingMethodBase result;
		SamplingMethodType	nbr = source.getType();
		switch (nbr) {
			case COMBINATION:
				result = new CombinationSampling((CombinationSampling)source, this);
				break;
			case EPSILON:
				result = new EpsilonSampling((EpsilonSampling)source, this);
				break;
			case MONTHLY_PDF:
				result = new MonthlySamplingMethod((MonthlySamplingMethod)source, this);
				break;
			case PDF:
				result = new PdfSamplingMethod((PdfSamplingMethod)source, this);
				break;
			case SPECIFIED_SEQUENCE:
				result = new SpecifiedSequenceSampling((SpecifiedSequenceSampling)source, this);
				break;
			case SPECIFIED_RANDOM_INDEPENDENT_INDEX:
				result = new RandomIndependentSampling((RandomIndependentSampling)source, this);
				break;
			case SPECIFIED_RANDOM_SAME_INDEX:
				result = new RandomSameIndexSampling((RandomSameIndexSampling)source, this);
				break;
			default:
				throw new IllegalArgumentException("sampling method = " + nbr);
		}
		return	result;
	}
/*
Check tool
Check analysis variables
	Check each variable
		Does it have parameter data?
		Does it have a sampling method?
		Check the sampling method
			Is there enough data
*/
	public int	validate() {
		int	errcount = 0;
		SamplingMethodBase	sample = getSampling();
		//does it want to show an error
		if (getDataContainer() == null) {
			reportError(15663, new Object[0], ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			errcount++;
		} else if (sample == null) {
			Object	args[] = new Object[2];
			args[0] = getDataContainer().describe(true);
			args[1] = getName();
			reportError(15650, args, ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			errcount++;
		} else {
			// The sampling method is checked only when a parameter exists, and its own error count
			// is added to the total.
			errcount += sample.validate();
		}

		UncertaintyParameterType	type = getTargetType();
		if (type.equals(UncertaintyParameterType.ZONE)) {
			String	configName = getZoneConfigName();
			// With a blank configuration name, the zone lookups and the zone sample type check are
			// all skipped.
			if (configName == null || configName.trim().isEmpty()) {
				Object	args[] = new Object[1];
				args[0] = getDataContainer() != null ? getDataContainer().describe(true) : getName();
				reportError(15656, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				errcount++;
			} else {
				BasinModel2 basinModel = getOwner().getBasinModel();
				ZoneConfiguration	zoneCfg = basinModel.getZoneConfiguration(configName);
				//make sure zone configuration exists
				if (zoneCfg == null) {
					Object	args[] = new Object[2];
					args[0] = configName;
					args[1] = basinModel.name();
					reportError(15657, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					errcount++;
				} else {
					//verify that this parameter is actually in the config
					BasinZone zone = zoneCfg.getElementByName(getName());
					if (zone == null) {
						Object	args[] = new Object[2];
						args[0] = getName();
						args[1] = configName;
						reportError(15658, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
						errcount++;
					} else if (zone.getElements().size() < 1) {
						Object	args[] = new Object[2];
						args[0] = zone.getName();
						args[1] = configName;
						reportError(15659, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
						errcount++;
					}
				}

				if (getZoneSampleType().equals(ZoneSampleType.UNDEFINED)) {
					Object	args[] = new Object[1];
					args[0] = getName();
					reportError(15661, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					errcount++;
				}

				// Zone targets accept only PDF or epsilon sampling. Any other method set on a zone
				// target adds one error.
				if (sample != null) {
					SamplingMethodType	methodNbr = sample.getType();
					if (methodNbr.equals(SamplingMethodType.PDF) == false &&
						methodNbr.equals(SamplingMethodType.EPSILON) == false) {
						Object	args[] = new Object[1];
						args[0] = methodNbr.getDisplayName();
						reportError(15662, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
						errcount++;
					}
				}
			}
		}
		// The summary is reported only when there is a parameter to describe. The zone form of the
		// message is chosen for zone targets.
		if (errcount > 0 && getDataContainer() != null) {
			Object	args[] = new Object[3];
			args[0] = Integer.toString(errcount);
			args[1] = getDataContainer().describe(true);
			args[2] = getName();
			int	rval = 15653;
			if (type.equals(UncertaintyParameterType.ZONE)) {
				rval = 15660;
			}
			reportError(rval, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return	errcount;
	}

	public void	setInstance(int anIndex) {
		// Unlike setVariableInstance, this also passes the index to both bounds and, as its
		// decimal count, to the sampling method when one is set.
		getDataContainer().setIndex(anIndex);
		getMinimumValue().setInstance(anIndex);
		getMaximumValue().setInstance(anIndex);

		SamplingMethodBase	sample = getSampling();
		if (sample != null) {
			sample.setDecimals(anIndex);
		}
	}

	public synchronized ParameterValue getMinimumValue() {
		return	minimumValue;
	}

	/**
	 * When the value is unchanged it returns 0 and raises no notice. Otherwise the return value is
	 * the bound's checkRange result, and listeners are told through onQualifierAdded.
	 */
	public synchronized int setMinimumValue(HecDouble aValue) {
		if (minimumValue.getValue().equals(aValue)) {
			return 0;
		}
		minimumValue.setValue(aValue);
		int rval = minimumValue.checkRange();
		fireMinimumChanged(minimumValue);
		return rval;
	}

	/**
	 * Compares the current text with the new text, ignoring case. The settings' decimal separator
	 * mode is passed to parseValue, and the parse result is returned.
	 */
	public synchronized int setMinimumValueText(String aValue) {
		if (minimumValue.toString().equalsIgnoreCase(aValue)) {
			return 0;
		}
		int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int rval = minimumValue.parseValue(aValue, precision);
		fireMinimumChanged(minimumValue);
		return rval;
	}

	/**
	 * Unlike setMinimumValue, this does no range check and is not synchronized.
	 */
	protected void	copyMinimumValue(ParameterValue other) {
		if (minimumValue.getValue().equals(other.getValue())) {
			return;
		}
		minimumValue.copyValue(other);
		fireMinimumChanged(minimumValue);
	}

	public synchronized ParameterValue getMaximumValue() {
		return	maximumValue;
	}

	/**
	 * Same flow as setMinimumValue, but listeners are told through onQualifierRemoved.
	 */
	public synchronized int setMaximumValue(HecDouble aValue) {
		if (maximumValue.getValue().equals(aValue)) {
			return 0;
		}
		maximumValue.setValue(aValue);
		int rval = maximumValue.checkRange();
		fireMaximumChanged(maximumValue);
		return rval;
	}

	public synchronized int setMaximumValueText(String aValue) {
		if (maximumValue.toString().equalsIgnoreCase(aValue)) {
			return 0;
		}
		int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int rval = maximumValue.parseValue(aValue, precision);
		fireMaximumChanged(maximumValue);
		return rval;
	}

	/**
	 * Unlike setMaximumValue, this does no range check and is not synchronized.
	 */
	protected void	copyMaximumValue(ParameterValue other) {
		if (maximumValue.getValue().equals(other.getValue())) {
			return;
		}
		maximumValue.copyValue(other);
		fireMaximumChanged(maximumValue);
	}

	public void addListener(ParameterListener aListener) {
		synchronized (listeners) {
			listeners.add(aListener);
		}
	}

	public void removeListener(ParameterListener aListener) {
		synchronized (listeners) {
			listeners.remove(aListener);
		}
	}

	/**
	 * The snapshot is taken under the list's lock, and callbacks run outside it, so a callback may
	 * add or remove listeners without blocking or disturbing the loop.
	 */
	private List<ParameterListener>	copyListeners() {
		ArrayList<ParameterListener> rval;
		synchronized (listeners) {
			rval = new ArrayList<> (listeners);
		}
		return	rval;
	}

	@Override
	public void	update() {
		if (owner != null) {
			owner.fireChanged(null);
		}
	}

	/**
	 * Each fire method first calls update(), then calls one fixed callback on every listener.
	 * Listeners tell events apart only by which callback is called, so changing the mapping
	 * changes what they react to.
	 */
	private void	fireMinimumChanged(ParameterValue aVal) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onQualifierAdded(aVal);
		}
	}

	private void	fireMaximumChanged(ParameterValue aVal) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onQualifierRemoved(aVal);
		}
	}

	/**
	 * A sampling method change reaches listeners as onPeriodChanged.
	 */
	private void	fireSamplingChanged(SamplingMethodBase aSample) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onPeriodChanged(aSample);
		}
	}

	/**
	 * A target name change reaches listeners as onNameChanged.
	 */
	private void	fireTargetNameChanged(String aName) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onNameChanged(aName);
		}
	}

	/**
	 * A zone configuration change reaches listeners as onLabelChanged.
	 */
	private void	fireZoneConfigChanged(String aName) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onLabelChanged(aName);
		}
	}

	/**
	 * A zone sample type change reaches listeners as onAddressChanged.
	 */
	private void	fireZoneSampleTypeChanged(ZoneSampleType aType) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onAddressChanged(aType);
		}
	}

	/**
	 * A target type change reaches listeners as onTypeChanged.
	 */
	private void	fireTargetTypeChanged(UncertaintyParameterType aType) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onTypeChanged(aType);
		}
	}

	/**
	 * A parameter change reaches listeners as onValueChanged, carrying the stored copy or null.
	 */
	private void	fireVariableChanged(Parameter<?> aParam) {
		update();
		for (ParameterListener listener : copyListeners()) {
			listener.onValueChanged(aParam);
		}
	}

	/**
	 * The type is resolved and set before the name is stored. A type-change listener therefore
	 * still sees the old name through getName().
	 */
	public synchronized void	setTargetName(String aName) {
		if (DataUtil.getCollator().equals(aName, targetName)) {
			return;
		}
		setTargetType(resolveTargetType(aName));
		targetName = aName;
		fireTargetNameChanged(targetName);
	}
/*
A name that resolves to a basin element is treated as a zone target when a
zone configuration name is already set.
*/
	private UncertaintyParameterType resolveTargetType(String aName) {
		UncertaintyParameterType	type = UncertaintyParameterType.fromDisplayName(aName);
		if (type.equals(UncertaintyParameterType.BASIN_ELEMENT)) {
			String configName = getZoneConfigName();
			if (configName != null && configName.isEmpty() == false) {
				type = UncertaintyParameterType.ZONE;
			}
		}
		return type;
	}

	public synchronized UncertaintyParameterType getTargetType() {
		return targetType;
	}

	/**
	 * An equal type is ignored, so no notice is raised.
	 */
	public synchronized void setTargetType(UncertaintyParameterType aType) {
		if (aType.equals(targetType)) {
			return;
		}
		targetType = aType;
		fireTargetTypeChanged(targetType);
	}

	/**
	 * A non-empty name forces the target type to ZONE. Clearing the name to null or empty leaves
	 * the type as it was.
	 */
	public synchronized void	setZoneConfigName(String aLabel) {
		if (DataUtil.getCollator().equals(aLabel, zoneConfigName)) {
			return;
		}
		if (aLabel != null && aLabel.length() > 0) {
			setTargetType(UncertaintyParameterType.ZONE);
		}
		zoneConfigName = aLabel;
		fireZoneConfigChanged(zoneConfigName);
	}

	public synchronized void	setZoneSampleType(ZoneSampleType aType) {
		if (zoneSampleType.equals(aType)) {
			return;
		}
		zoneSampleType = aType;
		fireZoneSampleTypeChanged(zoneSampleType);
	}

	/**
	 * Sets only the parameter's index. setInstance also updates the bounds and the sampling
	 * method.
	 */
	public void	setVariableInstance(int anIndex) {
		getDataContainer().setIndex(anIndex);
	}

	/**
	 * Returns without change when the current and new parameter report equal owners. A null
	 * parameter resets both bounds to Rval.DEFAULT with zero precision. A non-null one is copied,
	 * and the bounds are set from its minimum and maximum.
	 */
	public synchronized void	setVariable(Parameter<?> param) {
		if (variable != null && param != null) {
			if (variable.getOwner().equals(param.getOwner())) {
				return;
			}
		}
		if (param == null) {
			variable = null;
			int precision = 0;
			ParameterValue val = new ParameterValue(Rval.DEFAULT, precision);
			minimumValue.copyValue(val);
			maximumValue.copyValue(val);
		} else {
			variable = param.copy();
			minimumValue.set(variable.getMinimum());
			maximumValue.set(variable.getMaximum());
		}
		fireVariableChanged(variable);
	}

	/**
	 * Does this variable have a target name and parameter data? Does not
	 * verify sampling methods.
	 *
	 * @return true if both the target name and the parameter are set
	 */
	public boolean	hasVariable() {
		boolean	rval = true;
		String bname = getName();
		if (bname == null || bname.length() < 1) {
			rval = false;
		} else if (getDataContainer() == null) {
			rval = false;
		}
		return	rval;
	}

	/**
	 * Zone lines are written only when a configuration is named. Parameter, bound and sampling
	 * lines are written only when hasVariable is true, and the bounds are passed 2 in format.
	 */
	public void describe(PrintWriter writer) {
		writer.println();
		writer.println("     Analysis Variable: ");
		String configName = getZoneConfigName();
		if (configName != null && configName.length() > 0) {
			writer.println("     Zone Configuration Name: " + configName);
			writer.println("     Zone Sample Type: " + getZoneSampleType());
		}
		String name = getName();
		if (name != null && name.length() > 0) {
			writer.println("     Target Name: " + name);
		}
		if (hasVariable() == true) {
			Parameter<?> param = getDataContainer();
			writer.println("     Method Category: " + param.getType().getCategory());
			writer.println("     Method: " + param.getType().toString());
			writer.println("     Parameter Name: " + param.getTypeName());
			writer.println("     Instance: " + getInstance());
			writer.println("     Minimum Allowed Value: " + getMinimumValue().format(2));
			writer.println("     Maximum Allowed Value: " + getMaximumValue().format(2));
			SamplingMethodBase sample = getSampling();
			if (sample != null) {
				sample.write(writer);
			}
		}
		writer.println("     End Analysis Variable:");
	}

	/**
	 * Lines already marked used are skipped, and the loop stops at EndAnalysisVariable. The simple
	 * keys are tested before the block flags. A line with a key such as Method or Instance inside
	 * a sampling block is therefore taken as a variable setting, not passed to the sampling
	 * method. A ProbabilityDistribution line inside a sampling block is added to the sampling
	 * lines.
	 */
	public void loadFromRecords(List<ParsedLine> lines) {
		ParameterValue	adjust = new ParameterValue();
		MethodCategory category = MethodCategory.UNDEFINED;
		String methodName = "";
		String parameter = "";
		int index = 0;
		String	min = "";
		String	max = "";
		// The type is reset first. Either a ZoneConfigurationName line or a TargetName resolved
		// against an already set configuration can then turn it to ZONE, whichever comes first.
		setTargetType(UncertaintyParameterType.BASIN_ELEMENT);
		boolean	readProbs = false;
		List<ParsedLine> probLines = new ArrayList<> ();
		boolean	readSampling = false;
		List<ParsedLine> samplingLines = new ArrayList<> ();
		SamplingMethodType	samplingType = SamplingMethodType.UNDEFINED;
		for (ParsedLine line : lines) {
			if (line.used == true) {
				continue;
			}
			if (line.key.equalsIgnoreCase("ZoneConfigurationName")) {
				line.used = true;
				setZoneConfigName(line.value);
			} else if (line.key.equalsIgnoreCase("ZoneSampleType")) {
				line.used = true;
				setZoneSampleType(ZoneSampleType.fromString(line.value));
			} else if (line.key.equalsIgnoreCase("TargetName")) {
				line.used = true;
				setTargetName(line.value);
			} else if (line.key.equalsIgnoreCase("MethodCategory")) {
				line.used = true;
				category = MethodCategory.fromName(line.value);
			} else if (line.key.equalsIgnoreCase("Method")) {
				line.used = true;
				methodName = line.value;
			} else if (line.key.equalsIgnoreCase("ParameterName")) {
				line.used = true;
				parameter = line.value;
			} else if (line.key.equalsIgnoreCase("Instance")) {
				line.used = true;
				// A non-numeric Instance value makes Integer.parseInt throw NumberFormatException
				// out of this method.
				index = Integer.parseInt(line.value);
			} else if (line.key.equalsIgnoreCase("MinimumAllowedValue")) {
				line.used = true;
				min = line.value;
			} else if (line.key.equalsIgnoreCase("MaximumAllowedValue")) {
				line.used = true;
				max = line.value;
			} else if (line.key.equalsIgnoreCase("EndAnalysisVariable")) {
				line.used = true;
				break;
			} else if (line.key.equalsIgnoreCase("SamplingMethod")) {
				line.used = true;
				samplingType = SamplingMethodType.fromInternalName(line.value);
				samplingLines.clear();
				readSampling = true;
			} else if (line.key.equalsIgnoreCase("EndSamplingMethod")) {
				// The end marker is kept with the block lines, but the opening SamplingMethod line
				// is not. Lines collected into either block are never marked used.
				samplingLines.add(line);
				readSampling = false;
			} else if (readSampling == true) {
				samplingLines.add(line);
			} else if (line.key.equalsIgnoreCase("ProbabilityDistribution") && readSampling == false) {
				probLines.clear();
				probLines.add(line);
				readProbs = true;
			} else if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
				probLines.add(line);
				readProbs = false;
			} else if (readProbs == true) {
				probLines.add(line);
			}
		}

		// Without a MethodCategory line, no parameter is built, and the bounds and sampling lines
		// read above are discarded.
		if (category.equals(MethodCategory.UNDEFINED) == false) {
			Parameter<?> param = ModelMethodFactory.createParameter(
				ModelMethodFactory.createMethod(category, methodName),
				parameter,
				getUnitSystem2(category));
			if (param instanceof ModelParameter) {
				ModelParameter	mp = (ModelParameter) param;
				// For parameters of OTHER_DIMENSION, the index is set on the new parameter. If the
				// named element's owner for it is a LapseRateMetMethod, the parameter is updated
				// from that owner.
				if (mp.getParams().getDimension().equals(UnitDimension.OTHER_DIMENSION)) {
					//go find the element
					BasinElement2 elem = findBasinElement(getName());
					if (elem != null) {
						param.setIndex(index);
						ParameterOwner	po = elem.getParameterOwner(mp);
						if (po instanceof hms.LapseRateMetMethod) {
							mp.applyUpdate((hms.LapseRateMetMethod) po);
						}
					}
				}
			}
			// setVariable resets the bounds from the parameter, so the stored bound texts must be
			// applied after it. Each is parsed with 2 passed to parseValue.
			setVariable(param);
			if (min != null && min.length() > 0) {
				adjust.parseValue(min, 2);
				setMinimumValue(adjust.getValue());
			}
			if (max != null && max.length() > 0) {
				adjust.parseValue(max, 2);
				setMaximumValue(adjust.getValue());
			}
			// Applied to the stored copy. Only the parameter index changes here, not the bounds or
			// the sampling method.
			setVariableInstance(index);
			// An explicit SamplingMethod block wins. A bare probability distribution block is read
			// as PDF sampling, and with neither block no sampling method is set.
			if (samplingType != SamplingMethodType.UNDEFINED) {
				SamplingMethodBase sample = setSamplingMethod(samplingType);
				sample.parse(samplingLines);
			} else if (probLines.isEmpty() == false) {
				SamplingMethodBase sample = setSamplingMethod(SamplingMethodType.PDF);
				sample.parse(probLines);
			}
		}
	}

	/**
	 * May return null when the basin model has no element of that name.
	 */
	protected BasinElement2 findBasinElement(String aName) {
		MonteCarloAnalysis	mca = getOwner();
		return mca.getBasinModel().findElementByName(aName);
	}

	/**
	 * Only a variable whose target matches the old name under the collator is renamed, so the
	 * owner can pass every rename to every variable.
	 */
	public void	renameTarget(String existingName, String newName) {
		if (DataUtil.getCollator().equals(existingName, getName())) {
			setTargetName(newName);
		}
	}

	/**
	 * Basin-side categories take the basin model's unit system, and evapotranspiration and
	 * precipitation take the meteorologic model's. It returns 0 when that model is absent and for
	 * COMPUTE_SPEC or UNDEFINED, and it throws for any other category.
	 */
	protected int	getUnitSystem2(MethodCategory aCategory) {
		int	rval = 0;
		switch (aCategory) {
			case BASEFLOW:
			case BLENDING:
			case CANOPY:
			case CHANNEL_LOSS_GAIN:
			case CHANNEL_ROUTE:
			case CONTROL_STRUCTURE:
			case DIVERSION:
			case EROSION:
			case LOSS_RATE:
			case RESERVOIR:
			case SNOW:
			case SURFACE:
			case TRANSFORM:
				BasinModel2 basinModel = owner.getBasinModel();
				if (basinModel != null) {
					rval = basinModel.getUnitSystem();
				}
				break;
			case EVAPOTRANSPIRATION:
			case PRECIP:
				MetModel metModel = owner.getMetModel();
				if (metModel != null) {
					rval = metModel.getUnitSystem();
				}
				break;
			case COMPUTE_SPEC:
			case UNDEFINED:
				break;
			default:
				throw new IllegalArgumentException("Unknown category in getUnitSystem(): " + aCategory);
		}
		return	rval;
	}

	/**
	 * Returns null when no configuration is named, the configuration is not found, or it has no
	 * zone with the target name.
	 */
	private BasinZone findZoneElement() {
		BasinZone rval = null;
		String configName = getZoneConfigName();
		if (configName != null && configName.length() > 0) {
			MonteCarloAnalysis anOwner = getOwner();
			BasinModel2 basinModel = anOwner.getBasinModel();
			ZoneConfiguration zoneCfg = basinModel.getZoneConfiguration(configName);
			if (zoneCfg != null) {
				rval = zoneCfg.getElementByName(getName());
			}
		}
		return rval;
	}

	/**
	 * Does nothing until ordinates are allocated with at least one column. A ModelParameter is
	 * stored as paired data with x values 1..n. Any other parameter is stored as a two-column text
	 * table. A non-zero status from a DSS write is only logged, and the record is still
	 * registered.
	 */
	protected void writeToDss(int iteration) {
		if (ordinates == null) {
			return;
		}
		int	ordinateCount = ordinates[0].length;
		if (ordinateCount < 1) {
			return;
		}
		ModelSet manager = owner.getModelSet();
		String	filename = owner.getDssFilename();
		DSSPathname	pathname = buildPathname();
		if (variable instanceof ModelParameter) {
			double	xords[] = new double[ordinateCount];
			for (int ii = 0; ii < ordinateCount; ++ii) {
				xords[ii] = ii + 1;
			}
			int	curveCount = 1;
			PairedDataContainer	pdc = new PairedDataContainer();
			pdc.setXUnits("");
			pdc.setYUnits(variable.getUnits());
			pdc.setNumberOrdinates(ordinateCount);
			pdc.setXOrdinates(xords);
			// For a zone, the delete uses the pathname before the B part is replaced. Each zone
			// element then gets its own record, with its name as the B part. Row ii is written for
			// element ii, which works because allocateOrdinates sized the rows from the same
			// element list. If the zone is not found, nothing is written.
			if (getTargetType().equals(UncertaintyParameterType.ZONE)) {
				BasinZone zone = findZoneElement();
				if (zone != null) {
					pathname.setDPart(getZoneConfigName());
					pathname.setEPart(getName());
					deleteDssRecord(pathname.toString());
					List<String> aNameList = zone.getElements();
					ModelManager dbManager = manager.createManager();
					dbManager.setIteration(iteration);
					dbManager.setTargetName(getName());
					dbManager.setZoneConfigName(getZoneConfigName());
					dbManager.setParameter(getDataContainer());
					for (int ii = 0; ii < aNameList.size(); ++ii) {
						pathname.setBPart(aNameList.get(ii));
						//Now write dss.
						pdc.yOrdinates = new double[1][];
						pdc.yOrdinates[0] = parseOrdinates(ordinates[ii]);
						pdc.setNumberCurves(curveCount);
						pdc.setName(pathname.toString());
						HecPairedData hecdata = new HecPairedData();
						hecdata.setDSSFileName(filename);
						int status = hecdata.write(pdc);
						if (status != 0) {
							logger.warning(() -> "Non-zero DSS status: " + status);
						}
						hecdata.done();
						// Records are gathered in one manager for this iteration, and that manager
						// is added to the model set only after every element is written.
						dbManager.addRecord(aNameList.get(ii),
							getDataContainer(), filename, pathname.toString());
					}
					manager.addManager(dbManager);
				}
			} else {
				// A non-zone target writes only row 0, replacing any earlier record at the same
				// pathname.
				pdc.yOrdinates = new double[1][];
				pdc.yOrdinates[0] = parseOrdinates(ordinates[0]);
				pdc.setNumberCurves(curveCount);
				pdc.setName(pathname.toString());
				deleteDssRecord(pathname.toString());
				HecPairedData hecdata = new HecPairedData();
				hecdata.setDSSFileName(filename);
				int status = hecdata.write(pdc);
				if (status != 0) {
					logger.warning(() -> "Non-zero DSS status: " + status);
				}
				hecdata.done();
				manager.addRecord(iteration, getName(),
					getDataContainer(), filename, pathname.toString());
			}
		} else {
			hms.load.migrate.FileMigrator fm = hms.load.migrate.FileMigrator.forPath(filename);
			fm.migrate();
			deleteDssRecord(pathname.toString());
			//Write the ordinates as a two-column text table numbered from 1.
			String	record[] = ordinates[0];
			// Rows are numbered from 1, so three values become the rows "1", "2" and "3", each
			// with its value text.
			String	table[][] = new String[record.length][2];
			for (int jj = 0; jj < record.length; ++jj) {
				table[jj][0] = String.valueOf(jj+1);
				table[jj][1] = record[jj];
			}
			TextContainer tc = new TextContainer();
			tc.setFullName(pathname.toString());
			tc.setLabels(new String[]{"Ordinate", "Value"});
			tc.setTextTable(table);
			HecDssText hectxt = new HecDssText();
			hectxt.setDSSFileName(filename);
			int status = hectxt.write(tc);
			if (status != 0) {
				logger.warning(() -> "Non-zero DSS status: " + status);
			}
			hectxt.done();
			manager.addRecord(iteration, getName(), getDataContainer(),
				filename, pathname.toString());
		}
	}

	/**
	 * Text that does not parse becomes -Float.MAX_VALUE. For example, "abc" is stored as about
	 * -3.4028235E38 instead of failing the write.
	 */
	private double[]	parseOrdinates(String[] vals) {
		double[] result = new double[vals.length];
		for (int ii = 0; ii < vals.length; ++ii) {
			try {
				result[ii] = Double.parseDouble(vals[ii]);
			} catch (NumberFormatException nfe) {
				result[ii] = -Float.MAX_VALUE;
			}
		}
		return result;
	}

	/**
	 * Silently does nothing when the analysis has no DSS file name.
	 */
	public void	deleteDssRecord(String aName) {
		String sourceFile = getOwner().getDssFilename();
		if (sourceFile == null || sourceFile.isBlank()) {
			return;
		}
		HecDSSUtilities util = new HecDSSUtilities();
		util.setDSSFileName(sourceFile);
		util.delete(aName);
		util.done();
    }

	/**
	 * The C part names the parameter, with the instance appended only above 0. Type name "X" with
	 * index 2 gives "Realization-X(2)", and index 0 gives "Realization-X". The E part is a single
	 * space, and writeToDss replaces B, D and E for zone records.
	 */
	private DSSPathname	buildPathname() {
		Parameter<?>	param = getDataContainer();
		String cPart = "Realization-" + param.getTypeName();
		if (param.getIndex() > 0) {
			cPart += "(" + param.getIndex() + ")";
		}
		String	fPart = getOwner().getDssFPart();
		DSSPathname	rval = new DSSPathname();
		rval.setBPart(getName());
		rval.setCPart(cPart);
		rval.setEPart(" ");
		rval.setFPart(fPart);
		return	rval;
	}

	protected HecDouble getMissingValue() {
		return new HecDouble(missingValue);
	}

	/**
	 * Remembers the text and also writes it into row 0 at the given ordinate.
	 */
	protected void setMissingValue(int index, String value) {
		missingValue = value;
		setOrdinateValue(index, value, 0);
	}

	/**
	 * Ordinates are 1-based: ordinate 1 fills column 0. Calls made before allocateOrdinates are
	 * dropped.
	 */
	void	setOrdinateValue(int ordinate, String aVal, int targetNbr) {
		if (ordinates != null) {
			ordinates[targetNbr][ordinate - 1] = aVal;
		}
	}

	/**
	 * The row count is read now, so the zone configuration and target name must be set first. For
	 * example, a zone of 3 elements with size 100 gives a 3 x 100 table. A missing zone falls back
	 * to one row.
	 */
	protected void allocateOrdinates(int size) {
		int	targetCount = 1;
		if (getTargetType().equals(UncertaintyParameterType.ZONE)) {
			BasinZone zone = findZoneElement();
			if (zone != null) {
				List<String> elemList = zone.getElements();
				targetCount = elemList.size();
			}
		}
		ordinates = new String[targetCount][size];
	}

	/**
	 * Read-only parameters are truncated to whole-number text by the int cast: "2.7" becomes "2"
	 * and "-2.7" becomes "-2".
	 */
	protected String	getOrdinateText(int index, Project2 aProject) {
		String	rval = getSampling().getValue(index, aProject);
		if (variable.isReadOnly()) {
			rval = String.valueOf((int) Double.parseDouble(rval));
		}
		return	rval;
	}
/*
1. applies the simulation ordinate to all of the named targets
2. if there is an epsilon sampling method, we have to calculate an epsilon
	distribution for the target; otherwise, we just apply the value of the
	ordinate to all of the named targets
3. the index of sampling methods for cases #4 (ZoneSampleType.MULTIPLE)
	and #5 (ZoneSampleType.SINGLE) is used to track which epsilon grouping
	we are going to apply when generating the distribution
4. ZoneSampleType.MULTIPLE means multiple epsilon groups are available
5. ZoneSampleType.SINGLE means a single epsilon group is available
6. the ordinate value gets applied to all of the named targets if the method
	is not epsilon
*/
	void	applyOrdinates(int index, Project2 aProject) {
		BasinModel2	bm = aProject.getBasinModel();
		BasinZone	bz = bm.getZoneConfiguration(getZoneConfigName()).getElementByName(getName());
		Parameter<?>	p = getDataContainer();
		SamplingMethodBase	sm = getSampling();
		ZoneSampleType	zst = getZoneSampleType();
		if (zst.equals(ZoneSampleType.SINGLE)) {
			//if epsilon, sample all zone elements together
			//if one of the others, generate a single value
			if (sm.getType().equals(SamplingMethodType.EPSILON)) {
				List<BasinElement2> aList = new ArrayList<>();
				for (String elemName : bz.getElements()) {
					aList.add(bm.findElementByName(elemName));
				}
				((EpsilonSampling) sm).sampleWithDistributions(index, aProject, aList, -1);
			} else {
				// One value is drawn and then written to every element and every row, so all rows
				// of the table hold the same text.
				String	simVal = getOrdinateText(index, aProject);
				int target = 0;
				for (String elemName : bz.getElements()) {
					BasinElement2	be = bm.findElementByName(elemName);
					be.setParameterValue(p, new HecDouble(simVal));
					setOrdinateValue(index, simVal, target);
					++target;
				}
			}
		} else if (zst.equals(ZoneSampleType.MULTIPLE)) {
			//for each target generate a new sample or get the single sample value
			String	simVal;
			int counter = 0;
			// getValue is called again for each element, and the counter serves as both the table
			// row and the epsilon group. Row k therefore matches element k for writeToDss.
			for (String elemName : bz.getElements()) {
				BasinElement2 be = bm.findElementByName(elemName);
				if (sm.getType().equals(SamplingMethodType.EPSILON)) {
					//epsilon sampling for a list holding just this element
					List<BasinElement2> aList = new ArrayList<>();
					aList.add(be);
					((EpsilonSampling) sm).sampleWithDistributions(index, aProject, aList, counter);
				} else {
					simVal = getOrdinateText(index, aProject);
					be.setParameterValue(p, new HecDouble(simVal));
					setOrdinateValue(index, simVal, counter);
				}
				++counter;
			}
		}
	}

	/**
	 * Needs a sampling method to be set.
	 */
	protected boolean	isCombination() {
		return	getSampling().getType().equals(SamplingMethodType.COMBINATION);
	}

	/**
	 * Starts the chain check with this variable as both the start and the previous link.
	 */
	protected boolean	evaluateCombination() {
		if (getSampling().getType().equals(SamplingMethodType.COMBINATION)) {
			return	checkCombinationConflict(getName(), getDataContainer(), this);
		}

		return	false;
	}

	/**
	 * Finds in the analysis the variable named as this one's independent target, with a matching
	 * owner and index. A match equal to the start reports 15655. For example, if A depends on B
	 * and B on A, the check from A reaches B, and B finds A. A match equal to the previous link
	 * reports 15654: A to B to C to B is caught at C. Otherwise the search continues from the
	 * match, with this variable as the new previous link.
	 */
	private boolean	checkCombinationConflict(String aName, Parameter<?> param, MonteCarloParameter param2) {
		if (getSampling().getType().equals(SamplingMethodType.COMBINATION)) {
			CombinationSampling	cs = (CombinationSampling) getSampling();
			String	bname = cs.getIndependentTargetName();
			Parameter<?>	ind = cs.getIndependentMethod();
			List<MonteCarloParameter> aList = getOwner().getParameterList();
			MonteCarloParameter aParam = null;
			for (MonteCarloParameter pv : aList) {
				if (DataUtil.getCollator().compare(pv.getName(), bname) != 0) {
					continue;
				}
				if (!pv.getVariableType().equals(ind.getOwner())) {
					continue;
				}
				if (pv.getDataContainer().getIndex() != ind.getIndex()) {
					continue;
				}
				aParam = pv;
				break;
			}
			if (aParam != null) {
				if (DataUtil.getCollator().compare(aParam.getName(), aName) == 0) {
					if (aParam.getVariableType().equals(param.getOwner())) {
						if (aParam.getDataContainer().getIndex() == param.getIndex()) {
							Object	args[] = new Object[2];
							args[0] = param.getOwner().getLabel(true);
							args[1] = aName;
							reportError(15655, args, ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
							return	true;
						}
					}
				}
				if (DataUtil.getCollator().compare(aParam.getName(), param2.getName()) == 0) {
					if (aParam.getVariableType().equals(param2.getVariableType())) {
						if (aParam.getDataContainer().getIndex() == param2.getDataContainer().getIndex()) {
							Object	args[] = new Object[4];
							args[0] = getVariableType().getLabel(true);
							args[1] = getName();
							args[2] = ind.getOwner().getLabel(true);
							args[3] = bname;
							reportError(15654, args, ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
							return	true;
						}
					}
				}
				return	aParam.checkCombinationConflict(aName, param, this);
			}
		}
		return	false;
	}

	/**
	 * Follows the same independent-variable links and returns them farthest first, not including
	 * this variable. If A depends on B and B on C, with C not a combination, A returns [C, B].
	 */
	protected List<MonteCarloParameter>	collectDependencies(List<MonteCarloParameter> aList) {
		List<MonteCarloParameter>	rval = new ArrayList<> ();
		if (getSampling().getType().equals(SamplingMethodType.COMBINATION)) {
			CombinationSampling cs = (CombinationSampling) getSampling();
			String bname = cs.getIndependentTargetName();
			Parameter<?> ind = cs.getIndependentMethod();
			MonteCarloParameter aParam = null;
			for (MonteCarloParameter pv : aList) {
				if (DataUtil.getCollator().compare(pv.getName(), bname) != 0) {
					continue;
				}
				if (!pv.getVariableType().equals(ind.getOwner())) {
					continue;
				}
				if (pv.getDataContainer().getIndex() != ind.getIndex()) {
					continue;
				}
				aParam = pv;
				break;
			}
			if (aParam != null) {
				rval = aParam.collectDependencies(aList);
				rval.add(aParam);
			}
		}
		return	rval;
	}

	/**
	 * Builds a new set from the parameter's getOptions, dropping duplicates. It is empty when no
	 * parameter is set.
	 */
	public Collection<String> getDependencyNames() {
		Set<String>	names = new HashSet<>();
		if (variable != null) {
			Collection<String>	deps = variable.getOptions();
			names.addAll(deps);
		}
		return	names;
	}

	/** @return the name of the element the parameter is sampled for. */
	public String getTargetName() {
		return getName();
	}

	/** @return the name of the element the parameter is sampled for. */
	public String getElementName() {
		return getName();
	}

	/** @return the sampled parameter. */
	public Parameter<?> getDataSpec() {
		return getDataContainer();
	}

	/** @return the kind of target, ZONE when a zone configuration is named. */
	public UncertaintyParameterType getType() {
		return getElementType();
	}
}
