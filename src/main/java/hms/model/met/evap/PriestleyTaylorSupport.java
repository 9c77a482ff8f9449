package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.CropCoefficientCanopy;
import hms.model.basin.canopy.CropCoefficientType;
import hms.model.basin.canopy.InterceptionCapacityType;
import hms.model.basin.canopy.InterceptionModel;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.RunProject;

import java.util.HashSet;
import java.util.List;

/**
 * The dryness coefficient concept is old. 
 * This class encapsulates the code needed to move data from the deprecated
 * Meteorology paradigm to the new Run/Basin paradigm.
 * 
 *
 */
public class PriestleyTaylorSupport {

	/**
	 * Moves crop coefficient gage settings from a Priestley-Taylor meteorologic model
	 * into the basin models of the runs that use it.
	 * @param met The Meteorologic model to check for the need to do updates.
	 */
	public static void updateBasinSettings(MetModel met) {
		// Only Priestley-Taylor models carry crop gages to migrate. All their stations are cast to
		// MetDrynessRecord.
		if (!met.getEvapType().equals(EtType.PRIESTLEY_TAYLOR))
			return;
		
		// We have a priestly-taylor met model.
		
		List<MetComponent2> elements = met.getComponents(MetComponentType2.EVAPOTRANSPIRATION);
		boolean coeffNeedsUpdating = false;
		for (MetComponent2 element : elements) {
			if (hasCropGage((MetDrynessRecord)element)) {
				coeffNeedsUpdating = true;
				break;
			}
		}
		// Nothing is done unless at least one station still names a crop gage. After a migration
		// clears the gages, later calls return here.
		if (!coeffNeedsUpdating)
			return;
		
		// Get a list of all the Run projects that use this met model.
		Project project = ProjectDataRegistry.getProject();
		List<RunProject> runs = project.getRunManager().getRuns();
		String metName = met.name();
		// A set ensures that a basin shared by several runs is updated only once.
		HashSet<String> basinNames = new HashSet<>();
		for (RunProject run : runs) {
			if (DataUtil.getCollator().equals(run.getMeteorologyName(), metName)) {
				basinNames.add(run.getBasinName());
			}
		}
		
		// Update each basin model
		for (String basinName : basinNames) {
			BasinModel3 basinProxy = project.getBasinProxy(basinName);
			// A run may name a basin that has no proxy, so that basin is skipped.
			if (basinProxy == null)
				continue;
			
			ErrorProcessor.notifyError(21690, new Object[]{met.name(), basinProxy.getNameSync()}, 
					ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			// The acquired model is paired with release() once the stations are applied.
			BasinModel2 basin = basinProxy.acquireModel();
			
			applyToBasins(elements, basin);
			
			basinProxy.release();
		}
		
		// Finally, clear out the cropgage settings
		for (MetComponent2 element : elements) {
			((MetDrynessRecord)element).setCropGage("");
		}
		
		// Mark the evapotranspiration method as modified.
		met.getEvapMethod().setModified(true);
	}
	
	private static boolean hasCropGage(MetDrynessRecord element) {
		boolean hasCropGage = false;
		String cropGage = element.getCropGageName();
		if (cropGage != null && cropGage.length() > 0)
			hasCropGage = true;
		
		return hasCropGage;
	}
	
	private static void applyToBasins(List<MetComponent2> elements, BasinModel2 basin) {
		for (MetComponent2 element : elements) {
			// Stations are matched to subbasins by name, and stations with no match are skipped.
			Subbasin subbasin = (Subbasin)basin.findElementByName(element.getName());
			if (subbasin != null) {
				applyToBasin((MetDrynessRecord)element, subbasin);
			}
		}
	}
	
	private static void applyToBasin(MetDrynessRecord element, Subbasin subbasin) {
		Canopy currentCanopy = subbasin.getCanopy();
		
		// Don't modify the basin if a canopy is not being used
		if (currentCanopy == null)
			return;
		
		// An existing element canopy gets the gage only when its crop coefficient is already a
		// time series.
		if (currentCanopy instanceof CanopyElement) {
			CanopyElement elementCanopy = (CanopyElement)currentCanopy;
			if (elementCanopy.getCropCoefficientMethod().getCoefficientType().equals(CropCoefficientType.TIME_SERIES)) {
				((CropCoefficientCanopy)elementCanopy.getCropCoefficientMethod()).setGageName(element.getCropGageName());
			}
		}
		else if (currentCanopy instanceof SimpleCanopy) {
			SimpleCanopy simpleCanopy = (SimpleCanopy)currentCanopy;
			// Storage values are read before setCanopyMethod replaces the simple canopy, so they
			// can be carried over.
			ParameterValue percentFull = simpleCanopy.getInitialStoragePercentCopy();
			ParameterValue capacity = simpleCanopy.getStorageCapacityCopy();
			
			CanopyElement canopy = (CanopyElement)subbasin.setCanopyMethod(CanopyMethod.DYNAMIC);
			canopy.setInitialStorage(percentFull.copyValue());
			canopy.setCapacityType(InterceptionCapacityType.FIXED);
			((InterceptionModel)canopy.getInterceptionMethod()).setCapacity(capacity.copyValue());
			canopy.setCropCoefficientType(CropCoefficientType.TIME_SERIES);
			
			((CropCoefficientCanopy)canopy.getCropCoefficientMethod()).setGageName(element.getCropGageName());
			
			if (simpleCanopy.getUptakeMethod() != null) {
				canopy.setUptakeMethod(simpleCanopy.getUptakeMethod().getUptakeMethod());
				canopy.getUptakeMethod().copyStateFrom(simpleCanopy.getUptakeMethod());
			}
		}
		else if (currentCanopy instanceof Canopy) {
			// Other canopies become dynamic with zero initial storage and zero fixed capacity,
			// plus the time-series crop gage.
			CanopyElement canopy = (CanopyElement)subbasin.setCanopyMethod(CanopyMethod.DYNAMIC);
			canopy.setInitialStorage(new HecDouble(0.0));
			canopy.setCapacityType(InterceptionCapacityType.FIXED);
			((InterceptionModel)canopy.getInterceptionMethod()).setCapacity(new HecDouble(0.0));
			canopy.setCropCoefficientType(CropCoefficientType.TIME_SERIES);
			
			((CropCoefficientCanopy)canopy.getCropCoefficientMethod()).setGageName(element.getCropGageName());
		}
	}
	
}
