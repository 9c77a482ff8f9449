package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.HmsTimeSeries;

import java.util.Iterator;

/**
 * Conduit that honors the Orifice gate.
 */
public class ChannelElement extends Conduit {
//=== Gate parameters ==========================================================
	//The default range for 'Gate Coefficient' parameter.
	private static final hms.model.ModelParameter GATE_COEFFICIENTDEF =
		new hms.model.ModelParameter(
			OrificeParameter.GATE_COEFFICIENT,
			new hms.ParameterValue(
					0.01, 1e1, 4,
					hms.UnitDimension.NON_DIMENSIONAL, "", ""));
	//The default range for 'Orifice Coefficient' parameter.
	private static final hms.model.ModelParameter ORIFICE_COEFFICIENTDEF =
		new hms.model.ModelParameter(
			OrificeParameter.ORIFICE_COEFFICIENT,
			new hms.ParameterValue(
					0.01, 1, 4,
					hms.UnitDimension.NON_DIMENSIONAL, "", ""));
	//The default range for 'Weir Coefficient' parameter.
	private static final hms.model.ModelParameter WEIR_COEFFICIENTDEF =
		new hms.model.ModelParameter(
			OrificeParameter.WEIR_COEFFICIENT,
			new hms.ParameterValue(
					0.01, 1e2, 4,
					hms.UnitDimension.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S"));
	//The default range for 'Orifice Width' parameter.
	private static final hms.model.ModelParameter WIDTHDEF =
		new hms.model.ModelParameter(
			OrificeParameter.WIDTH,
			new hms.ParameterValue(
					0, 1e3, 4,
					hms.UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	//The default range for 'Invert Elevation' parameter.
	private static final hms.model.ModelParameter INVERT_ELEVDEF =
		new hms.model.ModelParameter(
			OrificeParameter.INVERT_ELEV,
			new hms.ParameterValue(
					-5e2, 1e4, 4,
					hms.UnitDimension.LENGTH_MEDIUM, "M", "FT"));

	private static java.util.List<hms.model.Parameter<?>> s_perDef = new java.util.ArrayList<hms.model.Parameter<?>>();

	static {
		s_perDef.add(GATE_COEFFICIENTDEF);
		s_perDef.add(ORIFICE_COEFFICIENTDEF);
		s_perDef.add(WEIR_COEFFICIENTDEF);
		s_perDef.add(WIDTHDEF);
		s_perDef.add(INVERT_ELEVDEF);
	}

	//Parameter value for 'Gate Coefficient'
	private hms.model.ModelParameter _gateCoefficient;
	//Parameter value for 'Orifice Coefficient'
	private hms.model.ModelParameter _orificeCoefficient;
	//Parameter value for 'Weir Coefficient'
	private hms.model.ModelParameter _weirCoefficient;
	//Parameter value for 'Width'
	private hms.model.ModelParameter _width;
	//Parameter value for 'Invert Elevation'
	private hms.model.ModelParameter _invertElev;

	//The last value for 'Invert Elevation'.
	private double _dLastValue;
	//The gate model
	private OrificeGate _pGate;

	/**
	 * Constructor.
	 * @param pParent: The parent element (reservoir element)
	 */
	public ChannelElement(hms.model.basin.Reservoir pParent) {
		// Every parameter below takes the parent reservoir's parameter index.
		super(pParent);
		int nIndex = pParent.getIndex();

		_gateCoefficient = new hms.model.ModelParameter(GATE_COEFFICIENTDEF, nIndex);
		_orificeCoefficient = new hms.model.ModelParameter(ORIFICE_COEFFICIENTDEF, nIndex);
		_weirCoefficient = new hms.model.ModelParameter(WEIR_COEFFICIENTDEF, nIndex);
		_width = new hms.model.ModelParameter(WIDTHDEF, nIndex);
		_invertElev = new hms.model.ModelParameter(INVERT_ELEVDEF, nIndex);
		// The gate is created last and receives this element as its owner.
		_pGate = new OrificeGate(this);
		onStatusChange(pParent.getUnitSystem());
	}

	/**
	 * Constructor.
	 */
	public ChannelElement(ChannelElement other, hms.model.basin.Reservoir pParent) {
		super(other, pParent);

		_gateCoefficient = new hms.model.ModelParameter(other.getGateCoefficientParam());
		_orificeCoefficient = new hms.model.ModelParameter(other.getOrificeCoefficientParam());
		_weirCoefficient = new hms.model.ModelParameter(other.getWeirCoefficientParam());
		_width = new hms.model.ModelParameter(other.getWidthParam());
		_invertElev = new hms.model.ModelParameter(other.getInvertElevParam());
		// The gate model is built from the other element's gate but is owned by this element.
		_pGate = new OrificeGate(other.getGateModel(), this);
	}

	/**
	 * Releases the gate model.
	 */
	@Override
	public void dispose() {
		// Clearing the field after disposal makes a repeated dispose call skip the gate.
		if (_pGate != null) {
			_pGate.releaseListeners();
			_pGate = null;
		}
		super.dispose();
	}

	/**
     * Get the structure type
	 */
	@Override
	public StructureType getStructureType() {
		return StructureType.GATED_ORIFICE;
	}

	/**
	 * Get the Gate member
	 */
	public OrificeGate getGateModel() {
		return _pGate;
	}

	/**
	 * Internal method to get 'Gate Coefficient' parameter ref
	 */
	private hms.model.ModelParameter getGateCoefficientParam() {
		return _gateCoefficient;
	}

	/**
	 * Internal method to get 'Orifice Coefficient' parameter ref
	 */
	private hms.model.ModelParameter getOrificeCoefficientParam() {
		return _orificeCoefficient;
	}

	/**
	 * Internal method to get 'Weir Coefficient' parameter ref
	 */
	private hms.model.ModelParameter getWeirCoefficientParam() {
		return _weirCoefficient;
	}

	/**
	 * Internal method to get 'Width' parameter ref
	 */
	private hms.model.ModelParameter getWidthParam() {
		return _width;
	}

	/**
	 * Internal method to get 'Invert Elevation' parameter ref
	 */
	private hms.model.ModelParameter getInvertElevParam() {
		return _invertElev;
	}

	/**
	 * Call this method to retrieve the 'Gate Coefficient' param value.
	 * @return ParameterValue, for the value
	 */
	public hms.ParameterValue getGateCoefficient() {
        lock.lock();
		try {
			return new hms.ParameterValue(getGateCoefficientParam().getParameterValue());
		} finally {
            lock.unlock();
		}
	}

	/**
	 * Call this method to retrieve the 'Orifice Coefficient' param value.
	 * @return ParameterValue, for the value
	 */
	public hms.ParameterValue getOrificeCoefficient() {
        lock.lock();
		try {
			return new hms.ParameterValue(getOrificeCoefficientParam().getParameterValue());
		} finally {
            lock.unlock();
		}
	}

	/**
	 * Call this method to retrieve the 'Weir Coefficient' param value.
	 * @return ParameterValue, for the value
	 */
	public hms.ParameterValue getWeirCoefficient() {
        lock.lock();
		try {
			return new hms.ParameterValue(getWeirCoefficientParam().getParameterValue());
		} finally {
            lock.unlock();
		}
	}

	/**
	 * Call this method to retrieve the 'Width' param value.
	 * @return ParameterValue, for the value
	 */
	public hms.ParameterValue getWidth() {
        lock.lock();
		try {
			return new hms.ParameterValue(getWidthParam().getParameterValue());
		} finally {
            lock.unlock();
		}
	}

	/**
	 * Call this method to retrieve the 'Invert Elevation' param value.
	 * @return ParameterValue, for the value
	 */
	public hms.ParameterValue getInvertElev() {
        lock.lock();
		try {
			return new hms.ParameterValue(getInvertElevParam().getParameterValue());
		} finally {
            lock.unlock();
		}
	}

	/**
	 * Call this method to update the 'Gate Coefficient' param value.
	 * @param s : new value to set
	 * @return int: the status code.
	 */
	public int setGateCoefficient(String s) {
		// String and HecDouble setters both go through the base assignment, which returns the
		// status code.
		return assignString(getGateCoefficientParam(), s);
	}

	/**
	 * Call this method to update the 'Gate Coefficient' parameter value.
	 * @param dValue: HecDouble, the new value.
	 * @return int: the status code.
	 */
	public int setGateCoefficient(HecDouble dValue) {
		return assignValue(getGateCoefficientParam(), dValue);
	}

	/**
	 * Call this method to update the 'Orifice Coefficient' param value.
	 * @param s : new value to set
	 * @return int: the status code.
	 */
	public int setOrificeCoefficient(String s) {
		return assignString(getOrificeCoefficientParam(), s);
	}

	/**
	 * Call this method to update the 'Orifice Coefficient' parameter value.
	 * @param dValue: HecDouble, the new value.
	 * @return int: the status code.
	 */
	public int setOrificeCoefficient(HecDouble dValue) {
		return assignValue(getOrificeCoefficientParam(), dValue);
	}

	/**
	 * Call this method to update the 'Weir Coefficient' param value.
	 * @param s : new value to set
	 * @return int: the status code.
	 */
	public int setWeirCoefficient(String s) {
		return assignString(getWeirCoefficientParam(), s);
	}

	/**
	 * Call this method to update the 'Weir Coefficient' parameter value.
	 * @param dValue: HecDouble, the new value.
	 * @return int: the status code.
	 */
	public int setWeirCoefficient(HecDouble dValue) {
		return assignValue(getWeirCoefficientParam(), dValue);
	}

	/**
	 * Call this method to update the 'Width' param value.
	 * @param s : new value to set
	 * @return int: the status code.
	 */
	public int setWidth(String s) {
		return assignString(getWidthParam(), s);
	}

	/**
	 * Call this method to update the 'Width' parameter value.
	 * @param dValue: HecDouble, the new value.
	 * @return int: the status code.
	 */
	public int setWidth(HecDouble dValue) {
		return assignValue(getWidthParam(), dValue);
	}

	/**
	 * Call this method to update the 'Invert Elevation' param value.
	 * @param s : new value to set
	 * @return int: the status code.
	 */
	public int setInvertElev(String s) {
		return assignString(getInvertElevParam(), s);
	}

	/**
	 * Call this method to update the 'Invert Elevation' parameter value.
	 * @param dValue: HecDouble, the new value.
	 * @return int: the status code.
	 */
	public int setInvertElev(HecDouble dValue) {
		return assignValue(getInvertElevParam(), dValue);
	}

	/**
	 * Passes the new status on to each parameter.
	 */
	@Override
	public synchronized void onStatusChange(int nNewStatus) {
		// The status is the reservoir's unit system; the weir coefficient, of no standard unit and
		// no conversion of its own, keeps its number.
		getGateCoefficientParam().setUnitSystem(nNewStatus);
		getOrificeCoefficientParam().setUnitSystem(nNewStatus);
		getWeirCoefficientParam().getParams().setUnitSystem(nNewStatus, false);
		getWidthParam().setUnitSystem(nNewStatus);
		getInvertElevParam().setUnitSystem(nNewStatus);
		super.onStatusChange(nNewStatus);
	}

	/**
	 * Copies the values from another element of the same type.
	 */
	@Override
	public synchronized void copyFrom(BasinElement pRef) {
		// A reference of any other type is ignored, including the base values.
		if (pRef instanceof ChannelElement) {
			super.copyFrom(pRef);
			ChannelElement eRef = (ChannelElement)pRef;
			// Each value is read through the locked getter of the reference element and applied
			// through this element's setter.
			setGateCoefficient(eRef.getGateCoefficient().getHecDouble());
			setOrificeCoefficient(eRef.getOrificeCoefficient().getHecDouble());
			setWeirCoefficient(eRef.getWeirCoefficient().getHecDouble());
			setWidth(eRef.getWidth().getHecDouble());
			setInvertElev(eRef.getInvertElev().getHecDouble());
			getGateModel().changeControlType(eRef.getGateModel().getElement().getControlMethod()).copyFrom(eRef.getGateModel().getElement());
		}
	}

	/**
	 * Call this method to validate the input before saving or compute
	 * @return int: number of wrong input parameters.
	 */
	@Override
	public int getParameterCount() {
		// This returns the number of invalid inputs, not the number of parameters. Each parameter
		// adds at most one message. A missing value takes precedence over an out-of-range check.
		int nError = 0;
		hms.model.basin.Reservoir pParent = getReservoirElement();
		// Both message arguments are the structure number and the reservoir name.
		Object[] oParams = new Object[2];
		oParams[0] = Integer.toString(getStructureNumber());
		oParams[1] = pParent.getName();

		//Check orifice coefficient
		{
			hms.ParameterValue pv = getOrificeCoefficientParam().getParameterValue();
			if (!pv.hasValue()) {
				pParent.addMessage(46150, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
			else if (pv.checkRange() != 0) {
				pParent.addMessage(46151, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
		}

		//Check gate coefficient
		{
			hms.ParameterValue pv = getGateCoefficientParam().getParameterValue();
			if (!pv.hasValue()) {
				pParent.addMessage(46152, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
			else if (pv.checkRange() != 0) {
				pParent.addMessage(46153, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
		}

		//Check weir coefficient
		{
			hms.ParameterValue pv = getWeirCoefficientParam().getParameterValue();
			if (!pv.hasValue()) {
				pParent.addMessage(46154, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
			else if (pv.checkRange() != 0) {
				pParent.addMessage(46155, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
		}

		//Check width
		{
			hms.ParameterValue pv = getWidthParam().getParameterValue();
			if (!pv.hasValue()) {
				pParent.addMessage(46156, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
			else if (pv.checkRange() != 0) {
				pParent.addMessage(46157, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
		}

		//Check invert elevation
		{
			hms.ParameterValue pv = getInvertElevParam().getParameterValue();
			if (!pv.hasValue()) {
				pParent.addMessage(46158, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
			else if (pv.checkRange() != 0) {
				pParent.addMessage(46159, oParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nError++;
			}
		}

		// Errors found by the gate model's own validation are added to the total.
		return nError + getGateModel().validate();
	}

	/**
	 * Call this method to update the Orifice
	 */
	@Override
	public void update() {
		// The base update runs first. The bottom elevation is then taken from the invert elevation
		// as it stands now, and the gate is initialized afterwards.
		super.update();
		// getBottomElevation returns this cached value, so invert changes take effect only after
		// the next update().
		_dLastValue = getInvertElev().getSiValue().value();
		getGateModel().update();
	}

	/**
	 * Call this method to reset the flow change for the next iteration.
	 * @param timeStep: The time step.
	 * @param bHasTime: A flag passed on to the gate model.
	 */
	@Override
	public void resetFlow(hms.model.TimeStep timeStep, boolean bHasTime) {
		super.resetFlow(timeStep, bHasTime);
		// The gate resets after the conduit so both start the iteration from the same step.
		getGateModel().setOperation(timeStep, bHasTime);
	}

	/**
	 * Call this method to free the model internals.
	 */
	@Override
	public void clearData() {
		super.clearData();
		getGateModel().refreshControl();
	}

	/**
	 * Call this method to get the list of series.
	 * @return Returns the list of series of this element and its gate model.
	 */
	@Override
	public java.util.List<HmsTimeSeries> getSeriesList() {
		java.util.List<HmsTimeSeries> listRef = super.getSeriesList();
		// The list returned by the base class is extended in place with the gate series.
		listRef.addAll(getGateModel().getTimeSeries());
		return listRef;
	}

	/**
	 * Call this method to get the flow rate for given a stage.
	 * @param dStage: elevation
	 * @return double: Flow in english or metric units
	 */
	@Override
	public double getFlowForStage(double dStage) {
		// This exact input is returned unchanged without consulting the gate or touching the
		// stored flow rate.
		if (dStage == -3.4028234663852886E38)
			return -3.4028234663852886E38;
		double dFlow = _pGate.computeDischarge(dStage);
		// The gate flow is stored first. A zero or negative flow stays as the result without
		// adjustment.
		setFlowRate(dFlow);
		if (dFlow > 0) {
			doubleContainer dContainer = new doubleContainer();
			dContainer.value = dFlow;
			// Only a positive flow goes through computeValue, which may change it. The adjusted
			// value replaces the stored rate.
			computeValue(dStage, dContainer);
			setFlowRate(dContainer.value);
		}
		return getFlowRate();
	}

	/**
	 * Writes the output of this element and its gate model.
	 */
	@Override
	public void writeOutput(String sVersion, String sVersionDate, String sProg) {
		super.writeOutput(sVersion, sVersionDate, sProg);
		getGateModel().onTextUpdate(sVersion, sVersionDate, sProg);
	}

	/**
	 * Call this method to fill time series with data for given period
	 * @param dtStart    Start time
	 * @param dtEnd      End time
	 */
	@Override
	public void writeRange(java.time.LocalDateTime dtStart,
			java.time.LocalDateTime dtEnd, int lMet) {
		super.writeRange(dtStart, dtEnd, lMet);
		getGateModel().onTimeWindowChanged(dtStart, dtEnd, lMet);
	}

	/**
	 * Internal method to read element details
	 */
	@Override
	public void readDetails(java.util.List<hms.util.ParsedLine> lines) {
		for (hms.util.ParsedLine line : lines) {
			if (line.used)
				continue;
			// Parameter keys are tried first. An unknown key maps to UNDEFINED and falls through
			// to the structural keys below.
			switch (OrificeParameter.fromNoBlanksName(line.key)) {
				case INVERT_ELEV :
					setInvertElev(hms.model.ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
				// The matching key comes from the name "Orifice Width" without blanks, not from
				// "Width".
				case WIDTH :
					setWidth(hms.model.ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
				case GATE_COEFFICIENT :
					setGateCoefficient(hms.model.ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
				case ORIFICE_COEFFICIENT :
					setOrificeCoefficient(hms.model.ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
				case WEIR_COEFFICIENT :
					setWeirCoefficient(hms.model.ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
				default :
					break;
			}
			// A line consumed as a parameter must not also be tested as a structural key.
			if (line.used)
				continue;
			if (line.key.equalsIgnoreCase("ConduitOutlet")) {
				setDiversion(line.value.equalsIgnoreCase("Auxiliary"));
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("OrificeGate")) {
				// The gate reads from the same list. Lines it marks used are skipped by this loop
				// afterwards.
				getGateModel().readParameters(lines);
				line.used = true;
			}
			else if (line.key.compareToIgnoreCase("EndConduit") == 0) {
				// EndConduit ends this conduit's block. Lines after it are left for the caller.
				line.used = true;
				break;
			}
			else if (line.key.compareToIgnoreCase("End") == 0)
				line.used = true;
		}
	}

	/**
	 * Call this method to write element details
	 */
	@Override
	public synchronized void writeDetails(java.io.PrintWriter fileRef) {
		super.writeDetails(fileRef);
		// Order of output: conduit, the five parameters, the gate block, then the closing line,
		// which must come last.
		getGateCoefficientParam().writeSummary(fileRef);
		getOrificeCoefficientParam().writeSummary(fileRef);
		getWeirCoefficientParam().writeSummary(fileRef);
		getWidthParam().writeSummary(fileRef);
		getInvertElevParam().writeSummary(fileRef);
		getGateModel().writeOutput(fileRef);
		fileRef.println("     End Conduit:");
	}

	//    =============Nested Utilities==============================
	/**
	 * Call this method to get the elevation for given flow
	 * @return double: Elevation in ENGLISH OR METRIC UNITS
	 */
	@Override
	protected double getStageForFlow(double flow)
	{
		// This exact input is returned unchanged without asking the gate.
		if(flow == -3.4028234663852886E38)
			return -3.4028234663852886E38;
		double result = 0.0f;
		// The current stage is passed to the gate together with the requested flow.
		double evation = getStage();
		result = _pGate.computeDischargeAt(flow, evation);
		return result;
	}

	/**
	 * Call this method to get the bottom elevation, outlet model dependent
	 * @return double: Elevation in ENGLISH OR METRIC UNITS
	 */
	@Override
	public double getBottomElevation()
	{
		// This is the invert elevation cached by the last update(), not the current parameter
		// value.
		return _dLastValue;
	}

	//Collects the orifice parameter listeners
	private java.util.List<OrificeParameterListener> getListeners() {
		// Matching listeners are copied while holding the lock. Notifications then run on the
		// copy, so the listener list is never held during callbacks.
		java.util.List<OrificeParameterListener> listRef = new java.util.ArrayList<OrificeParameterListener>();
		synchronized (listeners) {
			for (StructureObserver item : listeners)
				if (item instanceof OrificeParameterListener)
					listRef.add((OrificeParameterListener) item);
		}
		return listRef;
	}

	/*
	 * Passes a changed parameter value on to the orifice parameter listeners.
	 */
	@Override protected void applyTo(hms.model.Parameter<?> param)
	{
		// General observers are notified before the orifice-specific listeners.
		notifyChanged();
		java.util.List<OrificeParameterListener> listeners = getListeners();

		// One value object is built per change and passed to every listener.
		hms.ParameterValue value   = new hms.ParameterValue((hms.ParameterValue)param.getValue());
		// The cast assumes an OrificeParameter owner; transform returns this element only for such
		// owners.
		hms.model.basin.hydraulics.OrificeParameter type   = (hms.model.basin.hydraulics.OrificeParameter)param.getOwner();
		Iterator<OrificeParameterListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			OrificeParameterListener listener = iterator.next();
			switch (type){
			case INVERT_ELEV:
				listener.setInvertElev(value);
				break;
			case WIDTH:
				listener.setWidth(value);
				break;
			case GATE_COEFFICIENT:
				listener.setGateCoefficient(value);
				break;
			case ORIFICE_COEFFICIENT:
				listener.setOrificeCoefficient(value);
				break;
			case WEIR_COEFFICIENT:
				listener.setWeirCoefficient(value);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public hms.model.ParameterOwner transform(
		hms.model.ModelParameter param)
	{
		// Parameters owned by anything other than OrificeParameter yield null, meaning this
		// element does not own them.
		hms.model.ParameterOwner result = null;
		if (param.getOwner() instanceof hms.model.basin.hydraulics.OrificeParameter)
		{
			result = this;
		}
		return result;
	}

	@Override
	public hms.ParameterValue createValue(
		hms.model.Parameter<?> param) {
		// The result stays an empty value when the owner is not an orifice parameter or the index
		// is not this structure's number.
		hms.ParameterValue result = new hms.ParameterValue();
		if (param.getOwner() instanceof hms.model.basin.hydraulics.OrificeParameter)
		{
			hms.model.basin.hydraulics.OrificeParameter type
				= (hms.model.basin.hydraulics.OrificeParameter)param.getOwner();
			// Parameters are addressed per structure. Only the one whose index equals this
			// structure number is answered.
			if (param.getIndex() == getStructureNumber())
				switch (type) {
				case INVERT_ELEV:
					result = getInvertElev();
					break;
				case WIDTH:
					result = getWidth();
					break;
				case GATE_COEFFICIENT:
					result = getGateCoefficient();
					break;
				case ORIFICE_COEFFICIENT:
					result = getOrificeCoefficient();
					break;
				case WEIR_COEFFICIENT:
					result = getWeirCoefficient();
					break;
				default:
					// UNDEFINED, or any type without a case, is rejected rather than returning an
					// empty value.
					throw new IllegalArgumentException("parameter type = " + type);
				}
		}
		return result;
	}

	@Override
	public int validateDouble(
		hms.model.Parameter<?> param, HecDouble value) {
		// The result is 1 when the value was applied to this structure and 0 when the parameter
		// belongs elsewhere.
		int result = 0;
		if (param.getOwner() instanceof hms.model.basin.hydraulics.OrificeParameter)
		{
			hms.model.basin.hydraulics.OrificeParameter type
				= (hms.model.basin.hydraulics.OrificeParameter)param.getOwner();
			if (param.getIndex() == getStructureNumber()) {
				switch (type) {
				case INVERT_ELEV:
					// The value is assigned through the setter; the setter's status code is not
					// returned.
					setInvertElev(value);
					result++;
					break;
				case WIDTH:
					setWidth(value);
					result++;
					break;
				case GATE_COEFFICIENT:
					setGateCoefficient(value);
					result++;
					break;
				case ORIFICE_COEFFICIENT:
					setOrificeCoefficient(value);
					result++;
					break;
				case WEIR_COEFFICIENT:
					setWeirCoefficient(value);
					result++;
					break;
				default:
					// UNDEFINED is rejected, as in createValue.
					throw new IllegalArgumentException("parameter type = " + type);
				}
			}
		}
		return result;
	}
}
