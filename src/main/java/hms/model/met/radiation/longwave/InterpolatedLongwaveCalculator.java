/*
 * Gage-based step for interpolated longwave radiation without grids. When the run is not already
 * past all data, each component whose own latest data time the execution time does not exceed has
 * its interpolated method's delegate, cast to a gage, prepared for the run.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.HecTime;

import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class InterpolatedLongwaveCalculator extends LongwaveGageMethod {
	InterpolatedLongwaveCalculator(MetModel _model) {
		super(_model);
	}

	@Override public void computeAll(List<? extends MetComponent> _models, String _runName, Set<MetComponentType2> _metGenerators) {
		Project2 project = this.getProject();
		HecTime now = project.getExecutionTime();
		if (now.isDefined() && now.greaterThan(this.getLatestTime(_models))) {
			return;
		}

		List<MetComponent> metDummy = new ArrayList<>();

		for (MetComponent model: _models) {
			// The one-element list lets getLatestTime, which takes a list, be asked about a single
			// component.
			metDummy.clear();
			metDummy.add(model);

			if (!now.isDefined() || !now.greaterThan(this.getLatestTime(metDummy))) {
				LongwaveGage delegate = (LongwaveGage) ((InterpolatedLongwaveRadiation) model.getLongwaveRadiation()).getDelegate();
				delegate.prepareRun(project);
				Thread.yield();
			}
		}
	}
}
