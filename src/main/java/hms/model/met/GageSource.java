package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * A gage-based met component that names the gage it reads: the MetLabeled the gage tables edit,
 * its label the gage name.
 */
public interface GageSource extends GageComponent, MetLabeled {

	String getSourceName();

	void setSourceName(String name);

	@Override
	default String getLabel() {
		return getSourceName();
	}

	@Override
	default void setLabel(String label) {
		setSourceName(label);
	}

	@Override
	default GageType getLabeledData() {
		return getDataType();
	}

	@Override
	default GageType getData() {
		return getDataType();
	}
}
