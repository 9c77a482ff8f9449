/*
 * Describes each kinematic wave routing parameter for the view. Every constant holds an internal
 * name returned by getKey, a message key that getLabel resolves through Messages, and an order
 * index returned by getIndex. getUnit ties every constant to RouteMethod.KINEMATIC_WAVE_ROUTE.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

/**
 * Parameters for kinematic route parameter for the view.
 */
public enum KinematicParameter implements Descriptor
{
	/**
	 * The four real parameters share order index 0; only UNDEFINED uses -1.
	 */
	INDEX_CELERITY("Index Celerity", "KWRouteIndexCelerityKey", 0),
	INDEX_FLOW("Index Flow", "KWRouteIndexFlowKey", 0),
	INITIAL_OUTFLOW("Initial Outflow", "KWRouteInitialOutflowKey", 0),
	INVERT_ELEV("Invert Elevation", "KWRouteInvertElevationKey", 0),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);
		

	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;

	/**
	 * Constructor
	 *
	 * @param name The internal name.
	 * @param dKey The display key.
	 * @param index The parameter order index.
	 */
	private KinematicParameter(String name, String dKey, int index)
	{
		_internalName = name;
		_displayStringKey = dKey;
		_orderIndex = index;
		_noBlanksName = FileUtil.removeBlanks(name);
	}

	@Override
	public String getKey()
	{
		return _internalName;
	}

	@Override
	public int getIndex()
	{
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean includeModel)
	{
		String displayName;
		// With includeModel the label is the resolved HKW_Name text, then " - ", then the
		// parameter's own text; otherwise the prefix is empty and only the parameter's text is
		// returned.
		if (includeModel)
		{
			displayName = Messages.getString("HKW_Name") + " - ";
		}
		else
		{
			displayName = "";
		}
		displayName = displayName.concat(Messages.getString(_displayStringKey));

		return displayName;
	}

	@Override
	public ModelMethod getUnit()
	{
		return RouteMethod.KINEMATIC_WAVE_ROUTE;
	}

}
