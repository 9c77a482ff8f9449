/*
 * Builds and drives gage-based longwave radiation at the met model level. createModel and
 * copyModel give each met component its own LongwaveGage named after the component. computeAll
 * asks each component's gage to read its data unless the project execution time is already past
 * that component's latest data. getValue finds the per-basin method by basin name and returns its
 * radiation for the step. readParameters consumes the method's marker lines up to an End key, and
 * writeParameters emits that End: line.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetDataSource;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Container to collect gage-based computation methods for longwave radiation.
 *
 */
public class LongwaveGageMethod
		extends LongwaveRadiationMethod
		implements MetDataSource {

	LongwaveGageMethod(final MetModel model) {
		super(model);
	}

	LongwaveGageMethod(final LongwaveRadiationMethod method, final MetModel model) {
		super(method, model);
	}

	@Override
	public void setCount(final int count) {
		/* ignored */
	}

	@Override
	public LongwaveMethod getMethodType() {
		return LongwaveMethod.GAGE_LONGWAVE;
	}

	@Override
	public boolean isStormBased() {
		return true;
	}

	@Override
	public AbstractLongwaveMethod createModel(final MetComponent component) {
		// The unit system value is passed as the LongwaveGage constructor's int argument.
		final LongwaveGage method = new LongwaveGage(component, this.getUnitSystem());
		method.setName(component.getName());
		return method;
	}

	@Override
	public AbstractLongwaveMethod copyModel(final AbstractLongwaveMethod method, final MetComponent component) {
		// The cast requires the source method to be a LongwaveGage; any other kind throws
		// ClassCastException.
		final LongwaveGage copy = new LongwaveGage((LongwaveGage) method, component);
		copy.setName(component.getName());
		return copy;
	}

	@Override
	public final Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}

	@Override
	public void computeAll(final List<? extends MetComponent> all, final String dss, final Set<MetComponentType2> types) {
		/* the project being run */
		final Project2 project = this.getProject();
		/* skip when the execution time is already past the latest data */
		final HecTime flag = project.getExecutionTime();
		// This first check covers all components at once, so the loop is skipped when even the
		// latest data of the whole list is older than the execution time.
		if (flag.isDefined() && flag.greaterThan(this.getLatestTime(all))) {
			return;
		}
		/* holds one component at a time for the time check */
		final List<MetComponent> busy = new ArrayList<>();
		for (final MetComponent component : all) {
			busy.clear();
			busy.add(component);
			// The same test is applied per component through the one-element list, so only
			// components whose own data is all older are skipped.
			if (flag.isDefined() && flag.greaterThan(this.getLatestTime(busy))) {
				continue;
			}
			/* read the gage data for this component */
			((LongwaveGage) component.getLongwaveRadiation()).prepareRun(project);
			// Yields between components so other threads can run during a long read loop.
			Thread.yield();
		}
	}

	@Override
	public double getValue(final Element2 element, final TimeStep step) {
		final AbstractLongwaveMethod method = this.getElement(element.getBasin().getName());
		// NaN means no gage method is registered for the element's basin name.
		if (method != null) { return method.getRadiation(step); }
		return Double.NaN;
	}

	@Override
	public void readParameters(final List<ParsedLine> props) {
		this.setDirty(false);
		this.readLastModifiedProperties(props);
		for (final ParsedLine line : props) {
			if (!line.used) {
				// Lines with a null or empty key are consumed silently, and the End key stops the
				// scan so lines after it stay unused.
				if (line.key == null || line.key.length() < 1) {
					line.used = true;
				} else if (line.key.equalsIgnoreCase("End")) {
					line.used = true;
					break;
				} else if (line.key.equalsIgnoreCase("Long-WaveMethod")) {
					line.used = true;
				} else if (line.key.equalsIgnoreCase("EndLong-WaveMethod")) {
					line.used = true;
				}
			}
		}
		this.setDirty(true);
	}

	@Override
	public int writeParameters(final PrintWriter writer) {
		super.writeParameters(writer);
		// This End: terminator is the key readParameters stops at when the block is read back.
		writer.println("End:");
		return 0;
	}

	@Override
	public void loadRecords(final DataSource2 source) {}

	@Override
	public GageType getData() {
		return GageType.RADIATION;
	}
}
