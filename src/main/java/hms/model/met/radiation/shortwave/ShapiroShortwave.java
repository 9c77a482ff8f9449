/*
 * Computes a shortwave radiation series for one sub-basin from layered cloud cover and the basin's
 * latitude and longitude. validate checks that the met model's cloud cover is layered and that
 * both coordinates are set and in range, counting one error per failed check. simulate then walks
 * the project's time steps, feeds each step's cloud layers to a LongwaveRadiation solver built for
 * the basin's coordinates, evaluates it at a time shifted by a longitude-derived hour offset, and
 * stores the value in the output series before completing it. There are no properties to read or
 * write and no gage components.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetGageType;
import hms.model.met.cloudcover.CloudCoverType;
import hms.model.met.cloudcover.CloudLayerValues;
import hms.model.met.cloudcover.LayeredCloudCover;
import hms.model.met.radiation.LongwaveRadiation;
import hms.model.met.radiation.Sol;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * {@link ShortwaveRadiationMethod} implementation using the Shapiro Shortwave equations. 
 */
public class ShapiroShortwave extends ShortwaveRadiationMethod {
	/**
	 * Rebuilt at the start of each simulate call and updated with cloud layers step by step, so
	 * its state belongs to the current run only.
	 */
	private LongwaveRadiation solutionControl;

    public ShapiroShortwave(MetComponent startingComponent, int i) {
        super(startingComponent, i);
    }

    public ShapiroShortwave(MetComponent2 comp2, MetComponent parent) {
        super(comp2, parent);
    }

    @Override
    public ShortwaveType getType() {
        return ShortwaveType.SHAPIRO_SHORTWAVE;
    }

    @Override
    public int validate() {
        int errorCount = 0;
        // The null test comes first, so a missing cloud cover reports 25304 instead of throwing.
        if(getOwner().getCloudCover() == null || !getOwner().getCloudCover().getCoverType().equals(CloudCoverType.LAYERED_CLOUD_COVER)) {
        	errorCount++;
        	Object[] data = new Object[1];
			data[0] = getName();
			reportError(25304, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        //validate Sub-basin Latitude is present and in-range
		double latitude = getBasin().getLatitude().getDegrees();
		// This exact value is treated as an unset latitude and reported as 25300; only a set value
		// gets the range check.
		if (latitude == -3.4028234663852886E38) {
			errorCount ++;
			Object[] data = new Object[1];
			data[0] = getName();
			reportError(25300, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			// Bounds are inclusive: 90 passes, while 90.5 reports 25301.
			if (latitude < -90 || latitude > 90) {
				errorCount ++;
				Object[] data = new Object[1];
				data[0] = getName();
				reportError(25301, data,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		
			}
		}

		
		//validate Sub-basin Longitude is present and in-range
        double longitude = getBasin().getLongitude().getDegrees();
        if (longitude == -3.4028234663852886E38) {
			errorCount ++;
			Object[] data = new Object[1];
			data[0] = getName();
			reportError(25302, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			// Bounds are inclusive here too: -180 passes, while 181 reports 25303.
			if (longitude < -180 || longitude > 180) {
				errorCount ++;
				Object[] data = new Object[1];
				data[0] = getName();
				reportError(25303, data,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				
			} 
		}
        return errorCount;
    }

	@Override
	public void simulate(Project2 project) {
		int localTimeZoneOffset = Sol.toHourIndex(getLongitude());
		int minsPerHour = 60;
		// The hour index becomes minutes; an index of 5 gives 300 minutes, which are subtracted
		// from every step time below.
		int timeAdjustment = minsPerHour*localTimeZoneOffset;
		solutionControl = new LongwaveRadiation(getLatitude(), getLongitude());
		
		LocalDateTime endTimeAt = project.getEndTime().getLocalDateTime();
		// Only steps whose start is before the project end are computed; a step starting exactly
		// at the end time is not.
		for (TimeStep timeStep = TimeStep.first(project); timeStep.getStartTime().isBefore(
				endTimeAt); timeStep = timeStep.next()) {
			
			CloudLayerValues metValue = getMetSeries().buildLayers(timeStep);
			solutionControl.updateCloudCover(metValue);
			LocalDateTime solutionTime = timeStep.getTime().minusMinutes(timeAdjustment);
			
			double shortwave = solutionControl.calcLongwaveAt(solutionTime);
			getOutputSeries().setValueAfter(timeStep, shortwave);
		}
		
		// complete is called once, after the last step has been set.
		getOutputSeries().complete();
	}
	
	/**
	 * @return the cloud cover component of the met model as a {@link LayeredCloudCover}
	 */
	private LayeredCloudCover getMetSeries() {
		// validate checks the cover type, not the class; a cover of another class would make this
		// cast throw ClassCastException.
		return (LayeredCloudCover) getOwner().getCloudCover();
	}

	@Override
	public void readProperties(List<ParsedLine> tokens) {
		// no parameters to parse
	}

	@Override
	public int writeProperties(PrintWriter writer) {
		//nothing to write
		return 0;
	}

	@Override
	public Collection<? extends MetGageType> getComponents() {
		return Collections.emptySet();
	}

}
