package hms.model.basin.hydraulics;

import hec.heclib.util.doubleContainer;

import hms.model.data.HmsTimeSeries;

/**
 * Conduit that honors the controlled outlet.
 */
public class GeneralOutlet extends Conduit {

	//Controlled element member.
	private ControlledElement _pOutlet;

	/**
     * Constructor.
	 * @param pParent: The parent reservoir element
	 */
	public GeneralOutlet(hms.model.basin.Reservoir pParent) {
		super(pParent);
		// The outlet model is created with this conduit as its owner.
		_pOutlet = new ControlledElement(this);
	}

	/**
     * Constructor.
	 * @param other:   copy values from this element
	 * @param pParent: The parent reservoir element
	 */
	public GeneralOutlet(GeneralOutlet other, hms.model.basin.Reservoir pParent) {
		super(other, pParent);
		// The outlet model is built from the other element's model but is owned by this conduit.
		_pOutlet = new ControlledElement(other.getOutletModel(), this);
	}

	/**
     * Get the structure type
	 */
	@Override
	public StructureType getStructureType() {
		return StructureType.GENERAL_OUTLET;
	}

	/**
	 * Call this method to validate the input before saving or compute
	 * @return int: The result of the outlet model validation.
	 */
	@Override
	public int getParameterCount() {
		// This conduit has no parameters of its own, so only the outlet model's error count is
		// returned.
		int result = 0;
		result += getOutletModel().validate();
		return result;
	}

	/**
	 * Call this method to update the outlet
	 */
	@Override
	public void update() {
		super.update();
		getOutletModel().update();
	}

	/**
	 * Call this method to reset the flow change for the next iteration.
	 * @param timeStep: The time step.
	 * @param bHasTime: A flag passed on to the outlet model.
	 */
	@Override
	public void resetFlow(hms.model.TimeStep timeStep, boolean bHasTime) {
		super.resetFlow(timeStep, bHasTime);
		getOutletModel().onDataChanged(timeStep, bHasTime);
	}

	/**
	 * Call this method to free the model internals.
	 */
	@Override
	public void clearData() {
		super.clearData();
		getOutletModel().onReset();
	}

	/**
	 * Call this method to get the list of series.
	 * @return Returns the list of series of this element and its outlet model.
	 */
	@Override
	public java.util.List<HmsTimeSeries> getSeriesList() {
		java.util.List<HmsTimeSeries> listRef = super.getSeriesList();
		listRef.addAll(getOutletModel().getTimeSeries());
		return listRef;
	}

	/**
	 * Writes the output of this element and its outlet model.
	 */
	@Override
	public void writeOutput(String sVersion, String sVersionDate, String sProg) {
		super.writeOutput(sVersion, sVersionDate, sProg);
		getOutletModel().onTextUpdate(sVersion, sVersionDate, sProg);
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
		getOutletModel().onTimeWindowChanged(dtStart, dtEnd, lMet);
	}

	/**
	 * Call this method to get the flow rate for given a stage.
	 * @param dStage: elevation
	 * @return double: Flow in english or metric units
	 */
	@Override
	public double getFlowForStage(double dStage) {
		// This exact input is returned unchanged without consulting the outlet model.
		if (dStage == -3.4028234663852886E38)
			return -3.4028234663852886E38;
		double rv = getOutletModel().interpolateFlow(dStage);
		// The model flow is stored first. Only a positive flow is passed through computeValue,
		// whose result replaces it.
		setFlowRate(rv);
		if (rv > 0) {
			doubleContainer dContainer = new doubleContainer();
			dContainer.value = rv;
			computeValue(dStage, dContainer);
			setFlowRate(dContainer.value);
		}
		return getFlowRate();
	}

	/**
	 * Internal method to read element details
	 */
	@Override
	public void readDetails(java.util.List<hms.util.ParsedLine> lines) {
		for (hms.util.ParsedLine line : lines) {
			if (line.used)
				continue;
			// Unlike the orifice conduit, there are no parameter keys here. Only structural keys
			// are read.
			if (line.key.equalsIgnoreCase("ConduitOutlet")) {
				setDiversion(line.value.equalsIgnoreCase("Auxiliary"));
				line.used = true;
			}
			else if (line.key.equalsIgnoreCase("VirtualGate")) {
				// The outlet model reads from the same list. Lines it marks used are skipped by
				// this loop afterwards.
				getOutletModel().readParameters(lines);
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
	public synchronized void writeDetails(java.io.PrintWriter writer)
	{
		super.writeDetails(writer);
		// The outlet block must come before the closing line.
		getOutletModel().writeReport(writer);
		writer.println("     End Conduit:");
	}

	//    =============Nested Utilities==============================
	/**
	 * Call this method to get the elevation for given flow
	 * @return double: Elevation in ENGLISH OR METRIC UNITS
	 */
	@Override
	protected double getStageForFlow(double flow)
	{
		if(flow == -3.4028234663852886E38)
			return -3.4028234663852886E38;
		double result = 0.0f;
		double evation = getStage();
		// The current stage is passed to the outlet model together with the requested flow.
		result = getOutletModel().getFlowAt(evation, flow);
		return result;
	}

	/**
	 * Call this method to get the bottom elevation, outlet model dependent
	 * @return double: Elevation in ENGLISH OR METRIC UNITS
	 */
	@Override
	public double getBottomElevation()
	{
		// Unlike the orifice conduit, this is read from the outlet model on every call, not cached
		// at update.
		return getOutletModel().computeBaseStage();
	}

	/**
     * @return Returns the outlet model.
	 */
	public ControlledElement getOutletModel() {
		return _pOutlet;
	}

	/**
	 * This conduit owns no parameters, so parameter changes are not forwarded.
	 */
	@Override
	protected void applyTo(hms.model.Parameter<?> param)
	{
	}
}
