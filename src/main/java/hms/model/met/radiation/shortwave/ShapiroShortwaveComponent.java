/*
 * Controls the Shapiro shortwave method for a met model: it creates or copies one ShapiroShortwave
 * per met component, declares cloud cover as its only needed input, and drives the computation.
 * computeAll runs each component's simulate unless the compute-through time already lies past that
 * data's end, judged first for the whole list and then per component. getValueFor reads a computed
 * value back by basin element name. The parameter section holds only base properties, closed by an
 * End line that readParametersSection stops at and writeSection emits.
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

/**
 * MetComponent for Shapiro Shortwave method
 */
public class ShapiroShortwaveComponent  extends ShortwaveComponent {

    /**
     * Package-private; ShortwaveComponent.create builds it for SHAPIRO_SHORTWAVE.
     */
    ShapiroShortwaveComponent(MetModel parent) {
        super(parent);
    }

    ShapiroShortwaveComponent(ShapiroShortwaveComponent other, MetModel parent) {
        super(other, parent);
    }

    @Override
    public void setCount(int balanceType) {
        // nothing to set up
    }

    @Override
    public ShortwaveType getType() {
        return ShortwaveType.SHAPIRO_SHORTWAVE;
    }

	@Override
	public boolean isAvailable() {
		return true;
	}

    @Override
    public ShortwaveRadiationMethod createComponent(MetComponent parent) {
        // Each method takes the parent's name, which getValueFor later uses through
        // lookupComponent to find it again.
        ShapiroShortwave method = new ShapiroShortwave(parent, getUnitSystem());
        method.setName(parent.getName());
        return method;
    }

    @Override
    public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod method, MetComponent parent) {
        ShapiroShortwave shortwaveMethod = new ShapiroShortwave(method, parent);
        shortwaveMethod.setName(parent.getName());
        return shortwaveMethod;
    }

    /**
	 * @return a set holding {@link MetComponentType2#CLOUD_COVER}
     */
    @Override
    public final Set<MetComponentType2> getMetTypes() {
        // A new set is built on each call, so a caller may change it without affecting later
        // calls.
        Set<MetComponentType2> result = new HashSet<>();
		result.add(MetComponentType2.CLOUD_COVER);
		return result;
    }

    @Override
	public void computeAll(List<? extends MetComponent> componentList, String scope, Set<MetComponentType2> standAlone) {
		Project2 project = getProject();
        HecTime computeThroughTime = project.getComputeThroughTime();
        // If the compute-through time is past the latest end time over all components, the whole
        // call returns without simulating anything.
        if (computeThroughTime.isDefined()) {
            if (computeThroughTime.greaterThan(getDataTime(componentList))) {
                return;
            }
        }
		List<MetComponent> tentativeComponentsList = new ArrayList<>();
		for (MetComponent component : componentList) {
			// One reusable list is cleared and refilled so getDataTime judges a single component
			// at a time.
			tentativeComponentsList.clear();
			tentativeComponentsList.add(component);
			if (computeThroughTime.isDefined()) {
	            if (computeThroughTime.greaterThan(getDataTime(tentativeComponentsList))) {
	                continue;
	            }
	        }
			// The cast expects every listed component to carry a ShapiroShortwave, as
			// createComponent and copyComponent produce.
			ShapiroShortwave method = (ShapiroShortwave) component.getShortwaveMethod();
			method.simulate(project);
			Thread.yield();
		}
	}

	@Override
	public double getValueFor(Element2 sourceElem, TimeStep timeStep) {
		ShortwaveRadiationMethod method = lookupComponent(sourceElem.getBasinElement().getName());
        if (method != null) {
            return method.getShortwaveAt(timeStep);
        }
        // NaN is returned when no met component has the element's name.
        return Double.NaN;
	}

	@Override
	public void clearDataSource(DataSource2 dataSource) {
		// not implemented
	}

	@Override
	public void readParametersSection(List<ParsedLine> tokens) {
		// Events stay off while base properties and tokens are read, and are switched back on at
		// the end.
		setEventsEnabled(false);
        
        readBaseProperties(tokens);

        for (ParsedLine tok : tokens) {
            if (tok.used) {
                continue;
            }
            // Tokens with no key are marked used and skipped; the first End token is marked used
            // and stops the scan, leaving any later tokens untouched.
            if(tok.key == null || tok.key.length() < 1) {
                tok.used = true;
                continue;
            }
            if (tok.key.equalsIgnoreCase("End")) {
                tok.used = true;
                break;
            }
        }
        
        setEventsEnabled(true);
	}

	@Override
	public int writeSection(PrintWriter writer) {
		super.writeSection(writer);
        // The End: line closes the section written by the base method and matches the End key that
        // readParametersSection stops at.
        writer.println("End:");
        return 0;
	}
}
