/*
 * Receives a gridded soil moisture account but stores none of it itself, since it only passes the
 * account to the base class. Every event callback and every setter below has an empty body.
 * Element, step, basin, reach and layer events therefore leave no trace here, and so do all label,
 * unit and parameter settings.
 */
package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;
import hms.model.basin.GridType;

/**
 * Listener for the gridded soil moisture accounting method; all notifications are ignored.
 */

public class GriddedModelListener extends BasinListenerBase{

	/** Instantiates a new gridded model listener. */
	public GriddedModelListener(GriddedSoilMoistureAccount parameters) {
		super(parameters);
	}
	/**
	 * Each start and end pair takes a grid type that is never read, so events can arrive in any
	 * order or unpaired.
	 */
	public void onElementStart(GridType elementType){}
	public void onElementEnd(GridType elementType){}
	public void onStepStart(GridType elementType){}
	public void onStepEnd(GridType elementType){}
	public void onBasinStart(GridType elementType){}
	public void onBasinEnd(GridType elementType){}
	public void onReachStart(GridType elementType){}
	public void onReachEnd(GridType elementType){}
	public void onLayerStart(GridType elementType){}
	public void onLayerEnd(GridType elementType){}
	/**
	 * The string setters discard their argument, so null or empty text has no effect.
	 */
	public void setCode(String s){}
	public void setAlias(String s){}
	public void setKey(String s){}
	public void setTag(String s){}
	public void setLegend(String s){}
	public void setLabel(String s){}
	public void setFooter(String s){}
	public void setTitle(String s){}
	public void setSymbol(String s){}
	public void setKind(String k){}
	public void setDescription(String d){}
	public void setSource(String s){}
	public void setUnits(String u){}
	public void setRole(String r){}
	public void setNote(String r){}
	/**
	 * The decimal count is not kept, so no rounding follows from this call.
	 */
	public void setDecimals(int dec){}
	/**
	 * Value and pattern arguments are dropped without being read, so a null argument is accepted.
	 */
	public void setQuantity(ParameterValue q){}
	public void setLimit(ParameterValue q){}
	public void setRange(ParameterValue q){}
	public void setParameter(PatternType p){}
	public void setParameterDefault(PatternType p){}
	public void setParameterMin(PatternType p){}
	public void setParameterMax(PatternType p){}
	public void setParameterUnits(PatternType p){}
}
