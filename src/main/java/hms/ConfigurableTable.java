package hms;

/**
 * A parameter value laid out by a specification and shown with a given number of decimals,
 * as the layer tables of the loss and baseflow methods hold them.
 */
public class ConfigurableTable extends ParameterValue {

	public ConfigurableTable() {
		super();
	}

	public ConfigurableTable(ParamSpec spec, int decimals) {
		super(spec);
		setPrecision(decimals);
	}
}
