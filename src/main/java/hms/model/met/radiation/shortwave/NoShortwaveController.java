/*
 * Shortwave controller for the no-shortwave choice, which computes, reads and writes nothing. Its
 * elements are NoShortwaveElement instances, its values are NaN, it reports no met types, and it
 * always reports all records as present.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NoShortwaveController extends ShortwaveComponent {
	public NoShortwaveController(MetModel met) {
		super(met);
	}
	NoShortwaveController(ShortwaveComponent met, MetModel model) {
		super(met, model);
	}
	@Override
	public void setCount(int steps) {
	}
	@Override
	public ShortwaveType getType() {
		return ShortwaveType.NO_SHORTWAVE;
	}

	@Override
	public boolean isStormBased() {
		return false;
	}
	@Override
	public boolean isAlignedToTimeWindow() {
		return false;
	}
	@Override
	public ShortwaveRadiationMethod createComponent(MetComponent node) {
		NoShortwaveElement rad = new NoShortwaveElement(node, getUnitSystem());
		rad.setTime(getModifiedTime());
		return rad;
	}
	/**
	 * The copy takes the node's name, so it matches the element it is attached to.
	 */
	@Override
	public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod delegate, MetComponent node) {
		NoShortwaveElement rad = new NoShortwaveElement(delegate, node);
		rad.setName(node.getName());
		return rad;
	}

	/**
	 * No basin receives shortwave values, and the zero count reports that.
	 */
	@Override
	public int applyToBasins(List<Subbasin> subs, TimeStep step) {
		return 0;
	}
	@Override
	public final Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}

	@Override
	public void computeAll(List<? extends MetComponent> bases, String project, Set<MetComponentType2> mets) {
	}

	/**
	 * NaN marks the absence of a value for every element and step.
	 */
	@Override
	public double getValueFor(Element2 locator, TimeStep step) {
		return Double.NaN;
	}
	@Override
	public void readParametersSection(List<ParsedLine> records) {
	}

	/**
	 * Writes nothing and reports zero, as the other "none" methods do.
	 */
	@Override
	public int writeSection(PrintWriter writer) {
		return 0;
	}
	@Override
	public int writeOutput(PrintWriter out) {
		return 0;
	}
	@Override
	public void loadRecords(DataSource2 source) {
	}
	/**
	 * Builds a new HecTime from the fixed value 10 on each call instead of returning a stored
	 * time.
	 */
	@Override
	public HecTime getModifiedTime() {
		return new HecTime(10);
	}
	/**
	 * Nothing is needed, so the records are reported complete for any project.
	 */
	@Override
	public boolean hasAllRecords(Project2 project, List<MetComponent2> components) {
		return true;
	}

}
