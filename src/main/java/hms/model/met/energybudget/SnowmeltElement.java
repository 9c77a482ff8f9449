package hms.model.met.energybudget;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent the snowmelt parameters defined for one element.
 */
@Deprecated
public abstract class SnowmeltElement extends MetComponent2 {

	/**
	 * Snowmelt method settings.
	 */
	private SnowmeltMethod method;

	/**
	 * Create element.
	 *
	 * @param index   the element index
	 * @param element the Met element
	 * @param method  the snowmelt method
	 */
	public SnowmeltElement(int index, SubbasinMet element, SnowmeltMethod method) {
		// Elements keep the method that created them; getSnowmeltMethod returns it unchanged.
		super(element, index);
		this.method = method;
	}

	/**
	 * Create element from another.
	 *
	 * @param source  the source element
	 * @param element the Met element
	 * @param method  the snowmelt method
	 */
	public SnowmeltElement(SnowmeltElement source, SubbasinMet element, SnowmeltMethod method) {
		super(source, element);
		this.method = method;
	}

	/**
	 * Get the snow method.
	 */
	public SnowMethod getMethod() {
		// Always UNDEFINED here, whatever the owning method's type.
		return SnowMethod.UNDEFINED;
	}

	/**
	 * Get the owner of this element.
	 */
	protected SnowmeltMethod getSnowmeltMethod() {
		return method;
	}

	/**
	 * Return cast-version of met element.
	 */
	protected SubbasinMet getMetElement() {
		// The cast holds only while the component given to the constructor is a SubbasinMet.
		return (SubbasinMet) getOwner();
	}

	/**
	 * @return The type of model this component is.
	 */
	public MetComponentType getMetComponentType() {
		return MetComponentType.UNDEFINED_SNOW;
	}

	/** True while the element belongs to a snowmelt method, whose band record takes its bands. */
	protected boolean hasDataSource() {
		return method != null;
	}

	/** The record of the elevation bands of the method's elements. */
	protected BandRecords getDataSource() {
		return method.getBandRecords();
	}

	/**
	 * Compute the snowmelt of the element. The met model's snowmelt elements carry the settings the
	 * subbasin's snow model computes with, so they have no melt of their own: 0 errors.
	 */
	public int computeSnowMelt() {
		return 0;
	}

	/** The time a new element starts at: undefined until the element is given one. */
	public HecTime getDefaultTime() {
		return new HecTime(10);
	}

	/** The state index the energy budget elements size their parameters with: the unit system, as getUnitSystem. */
	public int getEnergyBudgetState() {
		return getUnitSystem();
	}

	public synchronized int writeReport(PrintWriter writer) {
		return 0;
	}

	/**
	 * Read properties.
	 * 
	 * @param props the property lines
	 */
	public abstract void readProperties(List<ParsedLine> props);

	@Override
	protected void valueChanged(Parameter<?> child) {

	}

	/** Hook for checking the element's settings against its subbasin; nothing to check here. */
	protected void validateState() {
	}

	/**
	 * Return the model parameters; always empty here.
	 * 
	 * @return list of ModelParameter instances.
	 */
	@JsonIgnore
	public List<ModelParameter> getParameters() {
		// Each call returns a new empty list, so callers may add to it without changing this
		// element.
		return new ArrayList<>();
	}

	/**
	 * Return the parameters; always empty here.
	 * 
	 * @return list of Parameter instances.
	 */
	@JsonIgnore
	public List<Parameter<?>> getVariables() {
		return new ArrayList<>();
	}

	@JsonIgnore
	public List<ModelParameter> getDefinitions() {
		return new ArrayList<>();
	}

	/**
	 * Set the value of one of the element's parameters.
	 *
	 * @return the count of errors
	 */
	@SuppressWarnings("unchecked")
	public int setVariableValue(Parameter<?> var, HecDouble value) {
		return updateValue((Parameter<ParameterValue>) var, value);
	}

	protected abstract void applyBasin(Subbasin basin);

	public void reset() {
		// Do nothing here
	}
}
