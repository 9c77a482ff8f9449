/*
 * Lists the erosion methods a subbasin can use, each with an internal name and a message key for
 * its display name. The internal name is what toString returns and what fromName matches, while
 * the display name is looked up through Messages on each call. getDisplayNames builds the sorted
 * list of choices for the user, and createMethod turns a chosen method into a parameter through
 * that method's own factory.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.EnumSet;
import java.util.Vector;

/**
 * Identifier for each erosion method and for display to the user.
 * 
 * 
 */
public enum ErosionMethodType implements ModelMethod
{
    BUILD_UP_WASH_OFF("Build-up/Wash-off", "EBW_Name"), 
    GRIDDED_RHEM("Gridded RHEM", "EGRID_RHEM_Name"), 
    LA_DEBRIS_FLOW("LA Debris Method EQ1", "ELA_Name"), 
    LA_DEBRIS_FLOW_2T5("LA Debris Method EQ2-5","ELA2T5_Name"), 
    MSDPM("MSDPM", "EMSDPM_Name"), 
    MUSLE("MUSLE", "EMU_Name"), 
    NONE("None", "ENN_Name"), 
    RHEM("RHEM", "ERHEM_Name"), 
    TWO_D_RHEM("2-D RHEM", "E2DRHEM_Name"), 
    TWO_D_ST("TWO_D_ST", "ETST_Name"),
     USGS_LONG_TERM("USGS Long-Term", "EUSGS_LT_Name"), 
    USGS_EMERGENCY_ASSESSMENT("USGS Emergency Assessment", "EUSGS_EA_Name"),
    UNSPECIFIED("Unspecified",
    "EUN_Name"); 
    /**
     * Returned by toString and compared by fromName, so changing it changes which saved names are
     * recognised.
     */
    private final String _internalName;

    /**
     * Resolved on every getDisplayName call rather than once, so the text follows the current
     * messages.
     */
    private final String _displayStringKey;

    private ErosionMethodType(final String internalName, final String displayStringKey)
    {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    @Override
    public String toString()
    {
        return _internalName;
    }

    public static ErosionMethodType fromName(final String nameIn)
    {
        for (ErosionMethodType method : ErosionMethodType.values())
        {
            // The match ignores case, so "musle" returns MUSLE. A name that matches nothing,
            // including null, falls through to UNSPECIFIED.
            if (method.toString().equalsIgnoreCase(nameIn))
            {
                return method;
            }
        }
        return UNSPECIFIED;
    }

    public static Vector<String> getDisplayNames()
    {
        Vector<String> displayNames = new Vector<String>(ErosionMethodType.values().length);
        // Thirteen constants minus these three leaves ten names added below, in declaration order
        // until the sort.
        EnumSet<ErosionMethodType> enumSet = EnumSet.complementOf(EnumSet.of(NONE, UNSPECIFIED, RHEM));
        for (ErosionMethodType method : enumSet)
        {
            displayNames.add(method.getDisplayName());
        }

        // Without a loaded project, two of the ten names are removed, and with None added the list
        // has nine entries instead of eleven.
        if (!ProjectDataRegistry.isLoaded())
        {
        	//!Disable 2D or Gridded RHEM if a project is not loaded.
        	displayNames.remove(GRIDDED_RHEM.getDisplayName());
        	displayNames.remove(TWO_D_RHEM.getDisplayName());
        }
    	
        //!Sort and add 'None' to the top
        displayNames.sort(DataUtil.getStringComparator());
                
        // None is inserted after the sort so it stays first whatever the comparator does.
        displayNames.add(0, NONE.getDisplayName());

        return displayNames;
    }

    @Override
    public String getDisplayName()
    {
        return Messages.get(_displayStringKey);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public MethodCategory getCategory()
    {
        return MethodCategory.EROSION;
    }

    /**
     * Passes name and number unchanged to the factory of one of seven methods. MSDPM calls
     * getParameter where the others call createParameter.
     */
    public static Parameter<?> createMethod(ErosionMethodType method, String name, int number)
    {
        final Parameter<?> result;
        switch (method)
        {
            case BUILD_UP_WASH_OFF:
                result = BuildUpWashOff.createParameter(name, number);
                break;
            case LA_DEBRIS_FLOW:
                result = LosAngelesDebrisFlow.createParameter(name, number);
                break;
            case LA_DEBRIS_FLOW_2T5:
                result = LosAngelesDebrisFlow2T5.createParameter(name, number);
                break;
            case MSDPM:
                result = MsdpmDebrisFlow.getParameter(name, number);
                break;
            case MUSLE:
                result = MusleErosion.createParameter(name, number);
                break;
            case USGS_EMERGENCY_ASSESSMENT:
                result = EmergencyDebrisFlow.createParameter(name, number);
                break;
            case USGS_LONG_TERM:
                result = UsgsLongTermDebrisFlow.createParameter(name, number);
                break;
            case GRIDDED_RHEM:
            case NONE:
            case RHEM:
            case TWO_D_RHEM:
            case UNSPECIFIED:
            // These types have no factory here, so asking for them throws IllegalArgumentException
            // naming the method.
            case TWO_D_ST:
            default:
                throw new IllegalArgumentException("method = " + method);
        }
        return result;
    }
}
