/*
 * Holds grid-based longwave radiation for one met component. Its data series is filled by
 * LongwaveGridMethod.computeAll, so prepareRun always throws. It reads no properties, writes an
 * empty summary and declares no station dependencies.
 */
package hms.model.met.radiation.longwave;

import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetGageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Grid-based longwave radiation for one met component.
 *
 */
public class LongwaveGrid extends AbstractLongwaveMethod {
	public LongwaveGrid(final MetComponent component, final int count) {
		super(component, count);
	}

	public LongwaveGrid(final MetComponent2 component, final MetComponent owner) {
		super(component, owner);
	}

	@Override
	public LongwaveMethod getType() {
		return LongwaveMethod.GRID_LONGWAVE;
	}

	@Override
	public void prepareRun(final Project2 project) { throw new UnsupportedOperationException(); }

	@Override
	public void readProperties(final List<ParsedLine> props) {
	}

	@Override
	public int writeSummary(final PrintWriter writer) {
		return 0;
	}

	public Set<MetGageType> getStationSet() {
		return Collections.emptySet();
	}

	@Override
	public Collection getDependencies() {
		return this.getStationSet();
	}
}
