/*
 * Provides the no-longwave choice of longwave method. Its data, compute, file and record methods
 * do nothing or return neutral values: zero, NaN, an empty set or true. Creating or copying a
 * model yields a NoLongwaveModel, which is equally inert, so a met model can run with longwave
 * radiation switched off.
 */
package hms.model.met.radiation.longwave;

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

/**
 * A longwave method that does nothing.
 */
public class NoLongwaveMethod extends LongwaveRadiationMethod {

	public NoLongwaveMethod(MetModel parent) {
		super(parent);
	}

	NoLongwaveMethod(LongwaveRadiationMethod base, MetModel parent) {
		super(base, parent);
	}

	@Override
	public void setCount(int timeStep) {
	}

	@Override
	public LongwaveMethod getMethodType() {		
		return LongwaveMethod.NO_LONGWAVE;
	}

	@Override
	public boolean isStormBased() {	
		return false;
	}

	@Override
	public boolean isMissingData() {
		return false;
	}

	@Override
	public AbstractLongwaveMethod createModel(MetComponent component) {
		// The model's time comes from getDefaultTime, so each created model gets its own new
		// HecTime.
		NoLongwaveModel model = new NoLongwaveModel(component, getUnitSystem());
		model.setTime(getDefaultTime());
		return model;
	}
	
	@Override
	public AbstractLongwaveMethod copyModel(AbstractLongwaveMethod base, MetComponent metModel) {
		NoLongwaveModel model = new NoLongwaveModel(base, metModel);
		model.setTimeStep(metModel.getUnitSystem());
		return model;
	}
	
	/**
	 * Reports 0 and leaves the subbasins untouched.
	 */
	@Override
	public int applyTo(List<Subbasin> subs, TimeStep ts) { return 0; }

	@Override
	public final Set<MetComponentType2> getMetTypes() {	
		return Collections.emptySet();
	}

	@Override
	public void computeAll(List<? extends MetComponent> elems, String name, Set<MetComponentType2> covered) {	}

	@Override
	public double getValue(Element2 element, TimeStep ts) {		
		// NaN rather than 0 marks that no longwave value exists, for any element or step.
		return Double.NaN;
	}

	@Override
	public void readParameters(List<ParsedLine> lines) { }

	/**
	 * Writes nothing and reports 0.
	 */
	@Override
	public int writeParameters(PrintWriter out) { return 0; }

	@Override
	public void loadRecords(DataSource2 source) { }

	@Override
	public HecTime getDefaultTime() {	
		return new HecTime(10);
	}

	@Override
	public boolean hasAllRecords(Project2 project, List<MetComponent2> elems) {	
		// Always true, reporting that no records are lacking.
		return true;
	}

}
