/*
 * Simulates gage-based shortwave radiation one basin at a time for the interpolated method.
 * computeAll skips the whole pass when the project's execution time is later than the data time of
 * all basins. It then repeats that test for each basin alone and simulates only the basins that
 * pass.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecTime;

import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class DirectShortwaveController extends GageShortwaveMethod {

	public DirectShortwaveController(MetModel metModel) {
		super(metModel);
	}
	@Override
	public void computeAll(List<? extends MetComponent> basins, String fromRun, Set<MetComponentType2> computed) {
		Project2 project = getProject();
		HecTime pt = project.getExecutionTime();
		if (pt.isDefined() && pt.greaterThan(getDataTime(basins))) {
			return;
		}
		List<MetComponent> gageBasins = new ArrayList<>();
		for (MetComponent b: basins) {
			gageBasins.clear();
			gageBasins.add(b);
			if (!pt.isDefined() || !pt.greaterThan(getDataTime(gageBasins))) {
				// Each basin's method must be an InterpolatedShortwaveElement wrapping a
				// GageShortwaveRadiation, or the casts throw ClassCastException.
				GageShortwaveRadiation gage = (GageShortwaveRadiation) ((InterpolatedShortwaveElement) b.getShortwaveRadiation()).getDelegate();
				gage.simulate(project);
				Thread.yield();
			}
		}
	}
}
