/*
 * Section-level component for the Bristow-Campbell shortwave method across a meteorologic model.
 * It creates and copies BristowCampbellShortwave instances named after their owning component, and
 * runs each one's simulate over the project. Values are served per element by looking up the
 * method for the element's basin name. Reading and writing wrap the base section properties with
 * an "End" marker.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShortwaveSection extends ShortwaveComponent
{
	ShortwaveSection(final MetModel owner)
	{
		super(owner);
	}

	ShortwaveSection(final ShortwaveSection section, final MetModel owner)
	{
		super(section, owner);
	}

	@Override
	public ShortwaveType getType()
	{
		return ShortwaveType.BRISTOW_CAMPBELL;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public void setCount(final int index)
	{
	}

	@Override
	public ShortwaveRadiationMethod copyComponent(final ShortwaveRadiationMethod toBeCopied, final MetComponent newOwner)
	{
		// The cast requires the method being copied to be a BristowCampbellShortwave.
		final BristowCampbellShortwave oldOne = (BristowCampbellShortwave)toBeCopied;
		final BristowCampbellShortwave newOne = new BristowCampbellShortwave(oldOne, newOwner);

		newOne.setName(newOwner.getName());

		return newOne;
	}

	@Override
	public ShortwaveRadiationMethod createComponent(final MetComponent owner)
	{
		// getUnitSystem() is passed as the constructor's index argument.
		final BristowCampbellShortwave shortwave = new BristowCampbellShortwave(owner, getUnitSystem());

		shortwave.setName(owner.getName());

		return shortwave;
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	@Override
	public final Set<MetComponentType2> getMetTypes()
	{
		final Set<MetComponentType2> vars = new HashSet<>();
		vars.add(MetComponentType2.AIR_TEMPERATURE);
		return vars;
	}

	@Override
	public void computeAll(final List<? extends MetComponent> components, final String sessionId, final Set<MetComponentType2> variables)
	{
		// If the project start is defined and lies after the latest time of all components,
		// nothing is computed.
		final Project2 project = getProject();
		final HecTime earliest = project.getStartTime();

		if(earliest.isDefined() && earliest.greaterThan(getLatestTime(components)))
			return;

		final List<MetComponent> elements = new ArrayList<>();
		for(final MetComponent component : components)
		{
			elements.clear();
			elements.add(component);

			// The same start-time test is repeated for each component alone, so components whose
			// data end before the start are skipped.
			if(earliest.isDefined() && earliest.greaterThan(getLatestTime(elements)))
				continue;

			// Each component's shortwave method is cast to BristowCampbellShortwave, so each one
			// must be of that type.
			final BristowCampbellShortwave shortwave = (BristowCampbellShortwave)component.getShortwaveMethod();

			shortwave.simulate(project);
			Thread.yield();
		}
	}

	@Override
	public double getValueFor(final Element2 target, final TimeStep time)
	{
		// Returns NaN when no method is registered under the target's basin name.
		final ShortwaveRadiationMethod shortwave = lookupComponent(target.getBasin().getName());

		if(shortwave != null)
			return shortwave.getShortwaveAt(time);

		return Double.NaN;
	}

	@Override
	public void validateDataSource(final DataSource2 source)
	{
	}

	@Override
	public void readParametersSection(final List<ParsedLine> lines)
	{
		setNotificationsEnabled(false);
		readBaseProperties(lines);

		for(final ParsedLine line : lines)
		{
			// Blank keys are consumed and skipped. The loop stops at "End", leaving later lines
			// for other readers.
			if(line.used)
				continue;

			if(line.key == null || line.key.length() < 1)
			{
				line.used = true;
				continue;
			}

			if(line.key.equalsIgnoreCase("End"))
			{
				line.used = true;
				break;
			}
		}
		setNotificationsEnabled(true);

	}

	@Override
	public int writeSection(final PrintWriter pw)
	{
		super.writeSection(pw);
		pw.println("End:");
		return 0;
	}
}
