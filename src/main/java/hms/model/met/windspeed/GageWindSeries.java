/*
 * Gage-based wind speed method at the met-model level: each met component holds a
 * GageWindSpeedController built by createElement. prepareValues asks each component's controller
 * to compute its own values from the project. getValue and getValues find a component by its basin
 * name and read that controller's value at the time step. Input reading and writing handle only
 * the base properties and the closing End line.
 */
package hms.model.met.windspeed;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetDataSource;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Map from a named data source to the individual series for the elements
 */
public class GageWindSeries extends AbstractWindSpeedController implements MetDataSource {
	
	GageWindSeries(MetModel gm) {
		super(gm);
	}

	GageWindSeries(AbstractWindSpeedController temp, MetModel gm) {
		super(temp, gm);
	}

	@Override
	public WindSpeedMethod getMethod() {
		return WindSpeedMethod.GAGE_WIND;
	}

	@Override
	public boolean isGageBased() {
		return true;
	}
	
	@Override
	public WindSpeedControllerBase createElement(MetComponent owner) {
		return new GageWindSpeedController(owner, getUnitSystem());
	}
	@Override
	public WindSpeedControllerBase createElement(WindSpeedControllerBase temp, MetComponent owner) {
		// The template must be a GageWindSpeedController; any other WindSpeedControllerBase fails
		// here with ClassCastException.
		GageWindSpeedController sub = (GageWindSpeedController) temp;
		GageWindSpeedController result = new GageWindSpeedController(sub, owner);
		result.setName(owner.getName());
		return result;
	}

	@Override
	public void prepareValues(final List<? extends MetComponent> subs, String watershedName, Set<MetComponentType2> types) {
		Project2 prj = getProject();
		HecTime latest = prj.getExecutionTime();
		
		// Check on the specific subs to process
		if (latest.isDefined() && latest.greaterThan(getLatestTime(subs))) {
			return;
		}
		List<MetComponent> testList = new ArrayList<>();
		// The same test is repeated for one component at a time, so only components whose latest
		// time reaches the execution time recompute their values.
		for (MetComponent sub : subs) {
			testList.clear();
			testList.add(sub);
			if (latest.isDefined() && latest.greaterThan(getLatestTime(testList))) {
				continue;
			}
			GageWindSpeedController windSpeed = (GageWindSpeedController) sub.getWindSpeed();
			windSpeed.computeValues(prj);
			// Yielding between components gives other threads a turn during a long preparation
			// pass.
			Thread.yield();
		}
	}

	/**
	 * Get the wind speed value
	 * @param area zone polygon for which the value is to be computed
	 * @param time for which the value is desired
	 * @return value at the time
	 */
	@Override
	public double getValue(Element2 area, TimeStep time) {
		String name = area.getBasin().getName();
		WindSpeedControllerBase item = this.findElement(name);
		// A basin name with no matching met component is reported as error 24400, and the
		// computation is aborted with ModelException2 instead of returning a default.
		if (item==null) {
			Object[] messageArgs = new Object[] {name};
			this.report(24400,  messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
		return item.valueAt(time);
	}

	@Override
	public double[] getValues(Element2[] areas, TimeStep time) {
		double[] result = new double[areas.length];
		Arrays.fill(result, Double.NaN);
		for (int i=0; i<areas.length; i++) {
			result[i] = this.getValue(areas[i], time);
		}
		return result;
	}

	@Override
	public double getDefaultValue(Element2 q) {
		return this.findElement(q.getBasin().getName()).getDefaultValue();
	}

	@Override
	WindSpeedControllerBase findElement(String name) {
		WindSpeedControllerBase result = null;
		// Lookup goes through the met model by name, so the result is null when no component has
		// that name; otherwise it is whatever wind speed controller that component holds.
		MetComponent subbasin = this.getMetModel().getComponent(name);
		if (subbasin != null) {
			result = subbasin.getWindSpeed();
		}
		return result;
	}

	@Override
	public void setCount(int nbr) {
		// do nothing
	}

	@Override
	public void updateWindSpeed(DataSource2 store) {
		// do nothing
	}
	
	@Override
	public void writeInputs(List<ParsedLine> section) {
		// Read-only is lifted while the base properties are parsed and set again afterwards; the
		// loop marks the first unused End line as used, which closes this section.
		this.setReadOnly(false);
		this.readBaseProperties(section);
		for (ParsedLine line: section) {
			if (!line.used && line.key.equalsIgnoreCase("End")) {
				line.used = true;
				break;
			}
		}
		this.setReadOnly(true);
	}

	@Override
	public synchronized int writeSection(PrintWriter output) {
		// The base section is followed by the End: line that writeInputs consumes when reading.
		super.writeSection(output);
		output.println("End:");
		return 0;
	}

	@Override
	public GageType getData() {
		return GageType.WINDSPEED;
	}

	
}
