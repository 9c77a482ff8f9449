/*
 * Holds a reference to one of three kinds of data: paired data, a data entry or a crop grid, plus
 * an optional label and label list. Each constructor sets exactly one reference, and the has/get
 * pairs tell which one is present.
 */
package hms.model;

import hms.model.data.PairedData;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;

import java.util.List;

class DataReference {
	PairedData projectRef = null;
	DataEntry modelRef = null;
	CropGrid dataRef = null;
	String label;
	List<String> labels;

	private DataReference(PairedData projectRef) {
		this.projectRef = projectRef;
	}
	private DataReference(DataEntry modelRef) {
		this.modelRef = modelRef;
	}
	private DataReference(CropGrid dataRef) {
		this.dataRef = dataRef;
	}

	final boolean hasProject() {
		return this.projectRef != null;
	}
	final boolean hasModel() {
		return this.modelRef != null;
	}
	final boolean hasData() {
		return this.dataRef != null;
	}
	final PairedData getProject() {
		return this.projectRef;
	}
	final DataEntry getModel() {
		return this.modelRef;
	}
	final CropGrid getData() {
		return this.dataRef;
	}
	/**
	 * The name comes from the first non-null reference, checked in the order project, model, data.
	 * If none is set, an IllegalStateException is thrown.
	 */
	final String getName() {
		if (hasProject())
			return this.projectRef.getPatternName();
		else if (hasModel())
			return this.modelRef.getName();
		else if (hasData())
			return this.dataRef.getName();
		throw new IllegalStateException();
	}
	private void setLabel(String label) {
		this.label = label;
	}
	final String getLabel() {
		return this.label;
	}
	private void setLabels(List<String> labels) {
		this.labels = labels;
	}
	final List<String> getLabels() {
		return this.labels;
	}
}
