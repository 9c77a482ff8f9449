/*
 * Fluent builder that collects a frame, basin, name, element type, coordinate and map panel, then
 * passes itself to a SubbasinSplitTask; its fields are package-private and have no getters.
 */
package hms.task;

import java.awt.Frame;

import hms.map.MapPanel;
import hms.model.basin.BasinModel3;
import hms.model.project.ElementType;

import org.locationtech.jts.geom.Coordinate;

public class ViewTaskBuilder {

	Frame frame;

	BasinModel3 basin;

	String name;

	ElementType project;

	Coordinate location;

	/**
	 * Defaults to NaN and has no with-method, so it stays NaN unless code in this package assigns
	 * it.
	 */
	double value = Double.NaN;

	MapPanel mapView;

	/**
	 * Unset fields stay null; build checks none of them.
	 */
	public ViewTaskBuilder() {

	}

	public ViewTaskBuilder withFrame(Frame frame) {

		this.frame = frame;

		return this;

	}

	public ViewTaskBuilder withBasin(BasinModel3 basin) {

		this.basin = basin;

		return this;

	}

	public ViewTaskBuilder withName(String name) {

		this.name = name;

		return this;

	}

	public ViewTaskBuilder withProject(ElementType project) {

		this.project = project;

		return this;

	}

	public ViewTaskBuilder withLocation(Coordinate location) {

		this.location = location;

		return this;

	}

	public ViewTaskBuilder withMapView(MapPanel mapView) {

		this.mapView = mapView;

		return this;
	}

	/**
	 * Each call makes a new task and passes the builder itself, not a snapshot of its fields.
	 */
	public SubbasinSplitTask build() {

		return new SubbasinSplitTask(this);

	}

}
