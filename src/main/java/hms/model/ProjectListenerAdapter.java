/*
 * Extends ComputeLink with an empty handler for each project event, so a subclass overrides only
 * the events it cares about. The events cover basin, met and control changes, renames, files,
 * attributes, notes, analyses, time zone and time step.
 */
package hms.model;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinModel3;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetProxy;
import hms.model.project.Control;

import java.util.TimeZone;

public class ProjectListenerAdapter extends ComputeLink {

	public ProjectListenerAdapter(Project project) {
		// ComputeLink receives the project this adapter listens to.
		super(project);
	}

	@Override
	public void onProjectClosing() {
		// Keeps ComputeLink's closing behaviour. A subclass that overrides this should call super
		// too.
		super.onProjectClosing();
	}

 	public void onBasinChanged(BasinModel3 source) {}

	public void onRenamed(String oldValue, String newValue) {}

	public void onCreated(String name, String path) {}

	public void onRemoved(String name) {}

	public void onSelected(String name) {}

	public void onMetChanged(MetProxy source) {}

	public void onPathChanged(String oldPath, String newPath) {}

	public void onAttributeChanged(String key, String value) {}

	public void onFileAdded(String oldPath) {}

	public void onFileRemoved(String oldPath) {}

	public void onItemAdded(Control source) {}

	public void onItemRemoved(Control source) {}

	public void onItemMoved(Control source) {}

	public void onItemSelected(Control source) {}

	public void onPairChanged(String key, String value) {}

	public void onNoteChanged(String value) {}

	public void onDataSetChanged(DepthAreaAnalysis source, boolean value) {}

	public void onDataSetChanged(FrequencyAnalysis source, boolean value) {}

	public void onDescriptionChanged(String value) {}

	public void onTimeZoneChanged(TimeZone value) {}

	public void onTimeStepChanged(double scale, int offset) {}
}
