/*
 * Lists the loss rate methods a subbasin can use. Each has an untranslated internal name written
 * to files, a message key for its display name and an index for display order. Lookups map either
 * name back to a constant, falling back to UNSPECIFIED_LOSS_RATE. displayNames builds the sorted
 * menu list with LOSS_RATE_NONE first, and create hands each constant to its method class's
 * parameter factory.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

public enum LossMethod implements ModelMethod {
	/**
	 * Order indexes run 1 to 13 for the real methods, while LOSS_RATE_NONE and
	 * UNSPECIFIED_LOSS_RATE share -1, so sortByOrder puts those two ahead of every real method.
	 */
	DEFICIT_CONSTANT ("Deficit Constant",           "LDC_Name",1),
	EXPONENTIAL      ("Exponential",                "LEX_Name",2),
	GREEN_AMPT       ("Green and Ampt",             "LAM_Name",3),
	GRIDDED_DEFICIT_CONSTANT ("Gridded Deficit Constant", "LGD_Name",4),
	GRIDDED_GREEN_AMPT       ("Gridded Green Ampt",       "LAA_Name",5),
	GRIDDED_SCS_LOSS         ("Gridded SCS",              "LGS_Name",6),
	GRIDDED_SOIL_MOISTURE_ACCOUNT("Gridded Soil Moisture Account","LGM_Name",7),
	INITIAL_CONSTANT ("Initial+Constant",           "LIC_Name",8),
	LAYERED_GREEN_AMPT("Layered Green and Ampt",    "LGR_Name",9),
	LINEAR_DEFICIT_CONSTANT ("Linear Deficit Constant",     "LLinearDC_Name",10),
	LOSS_RATE_NONE   ("None",                       "LNN_Name",-1),
	SCS_LOSS         ("SCS",                        "LSC_Name",11),
	SOIL_MOISTURE_ACCOUNT("Soil Moisture Account",  "LSM_Name",12),
	SMITH_PARLANGE   ("Smith Parlange",             "SPG_Name",13),

	UNSPECIFIED_LOSS_RATE ("Unspecified","",-1);
	

 private final String internalName; // the internal (non-translated) name
 private final String displayStringKey; // the key for the (possibly translated) display name
private final int orderIndex; // the order in the display list

private LossMethod(String internalName, String displayStringKey, int orderIndex){
	 this.internalName = internalName;
	 this.displayStringKey = displayStringKey;
	 this.orderIndex = orderIndex;
  }

  @Override
  public String getDisplayName() {return Messages.getText(displayStringKey);}


/**
 * Return a boolean indicating if a method is gridded.
 * @param method the method.
 * @return a boolean indicating if the method is gridded.
 */
public static boolean isGridded (LossMethod method) {
	// Only the four GRIDDED_ constants give true; every other method, including the none and
	// unspecified ones, gives false, and a null method throws NullPointerException from the equals
	// call.
	boolean gridded = false;
    if (method.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT))
        gridded = true;
    else if (method.equals(LossMethod.GRIDDED_SCS_LOSS))
        gridded = true;
    else if (method.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT))
        gridded = true;
    else if (method.equals(LossMethod.GRIDDED_GREEN_AMPT))
        gridded = true;

    return gridded;
}
/**
 * String representation of the enum - the name that NOT translated.
 */
public String toString() {
	// Returns the internal name, not the translated one, so a name written with toString reads
	// back through fromInternalName in any language.
	return internalName;
}

/**
 * Get the enum corresponding to an internal name.
 * @param internalName the internal (untranslated name).
 * @return the enum value.
 */
public static LossMethod fromInternalName(String internalName) {
	// Scans in declaration order with a case-insensitive match, so "scs" finds SCS_LOSS; a name
	// that matches nothing, null included, returns UNSPECIFIED_LOSS_RATE instead of throwing.
	for (LossMethod method : values() ) {
		if (method.toString().equalsIgnoreCase(internalName))
			return method;		
	}
	return UNSPECIFIED_LOSS_RATE;
}

public static Vector<String> displayNames() {
	// Holds the display names of every method except none and unspecified, sorted with the
	// DataUtil collator; the none entry is then inserted at index 0 so it always heads the list.
	Vector<String> vector = new Vector<String>(values().length);
	// Build a set containing all loss methods except loss_rate_none and unspecified
	EnumSet<LossMethod> methods = EnumSet.complementOf(EnumSet.of(LOSS_RATE_NONE, UNSPECIFIED_LOSS_RATE));
	for(LossMethod m: methods) vector.add(m.getDisplayName());
	// sort it, and add LOSS_RATE_NONE to position 0.
	if(!ProjectDataRegistry.isLoaded()){
	}
	vector.sort(DataUtil.getCollator());
	vector.add(0, LOSS_RATE_NONE.getDisplayName());
	return vector;
}
/**
 * Get the enum corresponding to an display name.
 * @param displayName the display (possibly translated) name.
 * @return the enum value.
 */
public static LossMethod fromDisplayName(String displayName) {
	// Compares against translated display names, so the result depends on the current message
	// text; with no match it returns UNSPECIFIED_LOSS_RATE.
	for (LossMethod method : LossMethod.values() ) {
		if (method.getDisplayName().equalsIgnoreCase(displayName))
			return method;		
	}
	return UNSPECIFIED_LOSS_RATE;
}

public int getOrderIndex() {
	return orderIndex;
}

static public int orderOf( LossMethod method ) {
	return method.getOrderIndex();
}

/**
 * Insertion sort into a new list that leaves the input untouched: each method goes before the
 * first entry with a strictly larger index, so equal indexes keep their input order. Example:
 * [SCS_LOSS(11), EXPONENTIAL(2), LOSS_RATE_NONE(-1)] becomes [SCS_LOSS], then [EXPONENTIAL,
 * SCS_LOSS], then [LOSS_RATE_NONE, EXPONENTIAL, SCS_LOSS]. A null or empty input yields an empty
 * list.
 */
static public List<LossMethod> sortByOrder( List<LossMethod> losses ) {
	List<LossMethod> result = new ArrayList<LossMethod>();

	if ((losses == null) || (losses.size() < 1))
		return result;

	// sort the losses list by the order index
	result.add(losses.get(0));
	for (int i = 1; i < losses.size(); i++) {
		LossMethod method = losses.get(i);
		int index = orderOf(method);
		boolean added = false;
		for (int j = 0; j < result.size(); j++) {
			if (index < orderOf(result.get(j))) {
				result.add(j, method);
				added = true;
				break;
			}
		}
		if (!added)
			result.add(method);
	}

	return result;
}
@Override
public MethodCategory getCategory() { return MethodCategory.LOSS_RATE; }

/**
 * Delegates to the given method's own factory with the name and id. LOSS_RATE_NONE has no
 * parameters and returns null, so callers must handle null. UNSPECIFIED_LOSS_RATE and any unlisted
 * constant throw IllegalArgumentException, and a null method throws NullPointerException from the
 * switch.
 */
public static Parameter<?> create(LossMethod lossMethod, String autoName, int id) {
	Parameter<?> result;
    switch (lossMethod) {
	    case UNSPECIFIED_LOSS_RATE:
	    default: throw new IllegalArgumentException(
	        "method = " + lossMethod);
	    case LOSS_RATE_NONE:  result = null; break;
	    case DEFICIT_CONSTANT: result =  DeficitConstantMethod.createParameter(autoName, id); break;
	    case EXPONENTIAL:      result =  ExponentialLoss.newParameter(autoName, id); break;
	    case GREEN_AMPT:       result =  EnergyBudgetLossRate.createParameter(autoName, id); break;
	    case LAYERED_GREEN_AMPT:result =  LayeredGreenAmpt.createParameter(autoName, id); break;
	    case GRIDDED_DEFICIT_CONSTANT: result =  GriddedDeficitConstant.findParam(autoName, id); break;
	    case GRIDDED_GREEN_AMPT:       result =  GriddedGreenAmptLoss.create(autoName, id); break;
	    case GRIDDED_SCS_LOSS:         result =  GriddedScsLoss.createParameterByName(autoName, id); break;
	    case GRIDDED_SOIL_MOISTURE_ACCOUNT: result =  GriddedSoilMoistureAccount.createParameter(autoName, id); break;
	    case INITIAL_CONSTANT: result =  InitialConstantState.createTemplateByName(autoName, id); break;
	    case LINEAR_DEFICIT_CONSTANT: result =  LinearDeficitConstantLoss.createParameter(autoName, id); break;
	    case SCS_LOSS:         result =  ScsLoss2.findParameter(autoName, id); break;
	    case SMITH_PARLANGE:   result =  BasinContext.getParameterByName(autoName, id); break;
	    case SOIL_MOISTURE_ACCOUNT: result =  SoilMoistureAccount.createParameter(autoName, id); break;
	}
	return result;
}

/**
 * fromName and fromString both delegate to fromInternalName and share its fallback to
 * UNSPECIFIED_LOSS_RATE.
 */
public static LossMethod fromName(String internalName) {
	return fromInternalName(internalName);
}

/**
 * Same as create, so it also returns null for LOSS_RATE_NONE and throws for UNSPECIFIED_LOSS_RATE.
 */
public static Parameter<?> createParameter(LossMethod lossMethod, String autoName, int id) {
	return create(lossMethod, autoName, id);
}

/** The internal name, as written to files; see fromInternalName. */
public String getInternalName() {
	return toString();
}

public String getLabel() {
	return getDisplayName();
}

public String getName() {
	return toString();
}

public static LossMethod fromString(String internalName) {
	return fromInternalName(internalName);
}
}
