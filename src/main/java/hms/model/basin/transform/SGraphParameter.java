/*
 * Defines the seven S-graph transform parameters plus UNDEFINED. Each carries a key, a message key
 * for its label and an order index; fromKey maps file text back to a constant by comparing it,
 * ignoring case, with the key's space-free form.
 */
package hms.model.basin.transform;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameters of the user-specified S-graph transform.
 */
public enum SGraphParameter implements Descriptor
{
    LAG            ("Lag",             "Global_SGraph_Lag",       0),
    STREAM_LENGTH  ("Stream Length",   "Global_SGraph_Length_SI", 1),
    CENTROID_LENGTH("Centroid Length", "Global_SGraph_Centroid_SI", 2),
    STREAM_SLOPE   ("Stream Slope",    "Global_SGraph_Slope_SI",  3),
    ROUGHNESS      ("Roughness",       "Global_SGraph_Roughness", 4),
    M_EXPONENT     ("M Exponent",      "Global_SGraph_MExp",      5),
    P_EXPONENT     ("P Exponent",      "Global_SGraph_PExp",      6),
    /**
     * UNDEFINED takes index -1, outside the 0 to 6 of the real parameters, and is the fallback
     * result of fromKey.
     */
    UNDEFINED      ("Undefined",       "UndefinedParameterKey",   -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int    _orderIndex;

    SGraphParameter(String name, String string, int order)
    {
            _internalName = name;
            _displayStringKey = string;
            _orderIndex = order;
            // fromKey matches against this form, not the internal name.
            _noBlanksName = FileUtil.removeSpaces(name);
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
    public String getLabel(boolean fullName)
    {
        // With fullName the transform's name and " - " come before the parameter's own text;
        // otherwise only that text is returned.
        String label = "";
        if (fullName)
        {
                label = Messages.getText("TSG_Name") + " - ";
        }
        return (label.concat(Messages.getText(_displayStringKey)));
    }


    @Override
    public ModelMethod getUnit()
    {
        // Every constant, UNDEFINED included, reports the S-graph transform.
        return TransformMethod.S_GRAPH_TRANSFORM;
    }


    /**
     * "streamlength" matches STREAM_LENGTH, whose space-free name is "StreamLength", but "Stream
     * Length" keeps its space and, like null, falls through to UNDEFINED.
     */
    public static SGraphParameter fromKey(String name)
    {
        SGraphParameter[] values = SGraphParameter.values();
        for (SGraphParameter value : values)
        {
            if (value.getNoBlanksName().equalsIgnoreCase(name))
            {
                return value;
            }
        }
        return SGraphParameter.UNDEFINED;
    }
}
