/*
 * Turns a method category plus a name into a ModelMethod, and a ModelMethod into its Parameter, by
 * dispatching on the category to the matching enum's static lookup or factory. Both switches cover
 * the same sixteen categories and throw IllegalArgumentException for the rest, such as WIND_SPEED,
 * DEWPOINT or UNDEFINED. The result of createMethod can be handed to createParameter together with
 * an element name and an opLevel, which is passed through to the category's factory.
 */
package hms.model;

import hms.model.basin.RouteMethod;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeSpecificationType;

public class ModelMethodFactory {

	/**
	 * Resolves modelType with the name lookup of the enum that belongs to the category; a null
	 * category throws NullPointerException at the switch.
	 */
	public static ModelMethod createMethod(MethodCategory category, String modelType) {
		ModelMethod result; 
		switch(category) {
		case AIR_TEMPERATURE: {
			result = AirTemperatureType.fromInternalName(modelType);
			break;
		} case BASEFLOW: {
			result = BaseflowMethod.fromName(modelType);
			break;
		} case BLENDING: {
			result = BlendMethodType.fromName(modelType);
			break;
		} case CANOPY: {
			result = CanopyMethod.fromName(modelType);
			break;
		} case CHANNEL_LOSS_GAIN: {
			result = BasinFlag.fromInternalName(modelType);
			break;
		} case CHANNEL_ROUTE: {
			result = RouteMethod.fromInternalName(modelType);
			break;
		} case COMPUTE_SPEC: {
			// The name is ignored; every compute-specification request yields NONE.
			result = ComputeSpecificationType.NONE;
			break;
		} case CONTROL_STRUCTURE: {
			result = StructureType.fromInternalName(modelType);
			break;
		} case DIVERSION: {
			result = hms.model.basin.diverter.DiversionCapEvent.fromName(modelType);
			break;
		} case EROSION: {
			result = ErosionMethodType.fromName(modelType);
			break;
		} case LOSS_RATE: {
			
			result = LossMethod.fromName(modelType);
			break;
		} case PRECIP: {
			result = PrecipMethodType.fromName(modelType);
			break;
		} case RESERVOIR: {
			// Channel routing and reservoir routing use two different RouteMethod enums; the
			// reservoir one is written fully qualified to tell them apart.
			result = hms.model.basin.reservoir.RouteMethod.fromName(modelType);
			break;
		} case SNOW: {
			result = SnowMethod.fromName(modelType);
			break;
		} case SURFACE: {
			result = SurfaceMethod.fromName(modelType);
			break;
		} case TRANSFORM: {
			result = TransformMethod.fromName(modelType);
			break;
		} 
		default: { 
			// Reached by the ten categories without a case, for example ATMOSPHERIC_PRESSURE,
			// CLOUD_COVER, EVAPOTRANSPIRATION or SEDIMENT_ROUTE.
			throw new IllegalArgumentException("category = " + category);
		}
		}
		return result;
	}

	/**
	 * The category comes from the method itself and the method is cast to that category's enum, so
	 * a method whose getCategory does not match its class fails with ClassCastException;
	 * DefaultMethod.UNDEFINED reports UNDEFINED and ends in the IllegalArgumentException.
	 */
	public static Parameter<?> createParameter(ModelMethod method, String elementName, int opLevel){
		
		Parameter<?> result = null;
        MethodCategory category = method.getCategory();
		switch(category) {
		case AIR_TEMPERATURE: {
			result = AirTemperatureType.createParameter((AirTemperatureType)method, elementName, opLevel);
			break;
		} case BASEFLOW: {
			result = BaseflowMethod.createParameter((BaseflowMethod)method, elementName, opLevel);
			break;
		} case BLENDING: {
			result = BlendMethodType.createParameter((BlendMethodType)method, elementName, opLevel);
			break;
		} case CANOPY: {
			result = CanopyMethod.createParameter((CanopyMethod)method, elementName, opLevel);
			break;
		} case CHANNEL_LOSS_GAIN: {
			result = BasinFlag.createParameterForMethod((BasinFlag)method, elementName, opLevel);
			break;
		} case CHANNEL_ROUTE: {
			result = RouteMethod.createMethod((RouteMethod)method, elementName, opLevel);
			break;
		} case COMPUTE_SPEC: {
			// Looks the parameter up by elementName alone; method and opLevel are not used in this
			// case.
			result = ComputeSpecification.parameterByName(elementName);
			break;
		} case CONTROL_STRUCTURE: {
			result = StructureType.createStructure((StructureType)method, elementName, opLevel);
			break;
		} case DIVERSION: {
			result = hms.model.basin.diverter.DiversionCapEvent.createParameter((DiversionCapEvent)method, elementName, opLevel);
			break;
		} case EROSION: {
			result = ErosionMethodType.createMethod((ErosionMethodType)method, elementName, opLevel);
			break;
		} case LOSS_RATE: {
			result = LossMethod.createParameter((LossMethod)method, elementName, opLevel);
			break;
		} case PRECIP: {
			result = PrecipMethodType.createModel((PrecipMethodType)method, elementName, opLevel);
			break;
		} case RESERVOIR: {
			result = hms.model.basin.reservoir.RouteMethod.createMethod((hms.model.basin.reservoir.RouteMethod)method, elementName, opLevel);
			break;
		} case SNOW: {
			result = SnowMethod.createParameter((SnowMethod)method, elementName, opLevel);
			break;
		} case SURFACE: {
			result = SurfaceMethod.createParameter((SurfaceMethod)method, elementName, opLevel);
			break;
		} case TRANSFORM: {
			result = TransformMethod.createTransform((TransformMethod)method, elementName, opLevel);
			break;
		} 
		default: { 
			// Rejects the same set of categories as createMethod.
			throw new IllegalArgumentException("category = " + category);
		}
		}
		return result;		
		
	}

}
