/*
 * Lists the parameter kinds of the normal depth routing method. Each constant holds a key, a
 * resource key for its display text, an order index and a space-free name, which is worked out
 * once in the constructor. parse matches raw keys against that space-free name.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

public enum ParamKind implements Descriptor
{
    // The second string is the resource key of the display text.
    INDEX_FLOW("Index Flow", "NDRouteIndexFlowKey", 0),
    INITIAL_OUTFLOW("Initial Outflow", "NDRouteInitialOutflow", 0),
    INVERT_ELEV("Invert Elevation", "NDRouteInvertElevationKey", 2),
    /**
     * UNDEFINED is the fallback returned by parse. Its index of -1 sets it apart from the real
     * kinds, two of which share index 0.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    private ParamKind(String key, String s, int i)
    {
        _internalName = key;
        _displayStringKey = s;
        _orderIndex = i;
        _noBlanksName = FileUtil.removeSpaces(key);
    }

    @Override
    public String getKey()
    {
        return _internalName;
    }
    public String getNoBlanksName()
    {
        return _noBlanksName;
    }
    @Override
    public int getIndex()
    {
        return _orderIndex;
    }
    @Override
    public String getLabel(boolean local)
    {
        String text;
        // A local label is prefixed with the resolved HND_Name text and " - ". Otherwise it is
        // just the display text.
        if (local)
            text = Messages.getText("HND_Name") + " - ";
        else
            text = "";
        return text.concat(Messages.getText(_displayStringKey));
    }
    @Override
    public ModelMethod getUnit()
    {
        // All of these parameters belong to the normal depth method.
        return RouteMethod.NORMAL_DEPTH;
    }
    public static ParamKind parse(String rawKey)
    {
        // The comparison ignores case but not spaces, and a null key matches nothing.
        for (ParamKind pk : values())
            if (pk.getNoBlanksName().equalsIgnoreCase(rawKey))
                return pk;
        return UNDEFINED;
    }
}
