/*
 * Enumerates the kinds of flow control structure, each pairing an internal name with a message key
 * for its display text. Lookups by either name scan the constants in declaration order, ignore
 * case, and fall back to UNDEFINED when nothing matches. The UNDEFINED_* constants carry an empty
 * display key, and createStructure turns a concrete type into its parameter by calling the
 * matching structure class while rejecting those constants with an exception.
 */
package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.basin.reservoir.GageRelease;
import hms.model.basin.reservoir.DamSeepage;

/**
 * The flow routing structure method types.
 *
 * <p>Title: StructureType.java</p>
 *
 * <p>Description: Enumeration pattern for the method of computing flows from a reservoir</p>
 *
 */
public enum StructureType implements ModelMethod {
   /**
    * The first argument is the internal name returned by toString and matched by fromInternalName;
    * the second is the Messages key used by getDisplayName. Declaration order decides which
    * constant wins when two names compare equal ignoring case.
    */
   UNDEFINED_CONDUIT          ("Unspecified Conduit",""),
   GATED_ORIFICE              ("Gated Orifice","RGOO_Name"),
   ORIFICE                    ("Orifice", "ROR_Name"),
   OBLAVIA                    ("Oblavia","RCU_Name"),
   GENERAL_OUTLET             ("General Outlet","RGO_Name"),
   UNDEFINED_PUMP             ("Unspecified Pump",""),
   HEAD_DISCHARGE_PUMP        ("Head-Discharge Pump","RHD_Name"),
   UNDEFINED_SPILLWAY         ("Unspecified Spillway",""),
   BROAD_CRESTED_SPILLWAY     ("Broad-Crested Spillway", "RBS_Name"),
   OGEE_SPILLWAY              ("Ogee Spillway", "ROS_Name"),
   RATING_CURVE_SPILLWAY      ("Rating Curve Spillway","RSS_Name"),
   UNDEFINED_DAM_TOP          ("Unspecified Dam",""),
   LEVEL_DAM_TOP              ("Level Dam","RLO_Name"),
   NON_LEVEL_DAM_TOP          ("Non-Level Dam","RNO_Name"),
   UNDEFINED_BREACH           ("Unspecified Breach",""),
   OVERTOP_BREACH             ("Overtop Breach", "ROB_Name"),
   PIPING_BREACH              ("Piping Breach","RPI_Name"),
   UNDEFINED_DAM_SEEPAGE      ("Unspecified Dam Seepage",""),
   TABULAR_DAM_SEEPAGE        ("Tabular Dam Seepage","RTS_Name"),
   UNDEFINED_EVAPORATION      ("Unspecified Evaporation",""),
   UNDEFINED_RELEASE          ("Unspecified Release", ""),
   GAGE_RELEASE               ("Gage Release","RGR_Name"),
   UNDEFINED                  ("Unspecified", "");

   private String _internalName;
   private String _displayStringKey;

   StructureType(String internalName,String _displayStringKey) {
      this._internalName = internalName;
     this._displayStringKey=_displayStringKey;



   }

   /**
    * Returns the internal name rather than the constant name, so OGEE_SPILLWAY prints as "Ogee
    * Spillway"; fromInternalName matches against this text.
    */
   @Override
   public String toString() {
      return(_internalName);
   }


   /**
    *  Get the corresponding StructureType from an internal Name
    *
    *
    * @param internalName Internal Name of the method
    * @return The corresponding StructureType, or UNDEFINED
    */
   public static StructureType fromInternalName(String internalName) {
      // Linear scan over all constants; equalsIgnoreCase returns false for null, so a null name
      // yields UNDEFINED, while "ogee spillway" matches OGEE_SPILLWAY.
      StructureType[] types = StructureType.values();

      for (int ndx = 0; ndx < types.length; ++ndx) {
         if (types[ndx].toString().equalsIgnoreCase(internalName)) {
            return(types[ndx]);
         }
      }

      return(StructureType.UNDEFINED);
   }

   /**
    * Get the Display name
    *
    * @return The Display name of the structure type
    */
   @Override
   public String getDisplayName() {
      // Resolves the key through Messages on every call, so the text follows whatever the message
      // lookup returns at that moment.
      return (Messages.lookup(_displayStringKey)) ;
   }

   /**
    * Get the corresponding StructureType from a display Name
    *
    * @param displayName Display name of the structure type
    * @return The corresponding StructureType, or UNDEFINED
    */
   public static StructureType fromDisplayName(String displayName) {
      StructureType[] types = StructureType.values();

      // Each comparison performs its own Messages lookup, so the search costs one lookup per
      // constant until a match is found.
      for (int ndx = 0; ndx < types.length; ++ndx) {
         if (types[ndx].getDisplayName().equalsIgnoreCase(displayName)) {
            return(types[ndx]);
         }
      }
      return(StructureType.UNDEFINED);
   }


   /**
    * Get the Method Category for this type
    */
   @Override
   public MethodCategory getCategory() {
      // Every constant reports the same category.
      return MethodCategory.CONTROL_STRUCTURE;
   }


   public static Parameter<?> createStructure(StructureType method, String ext, int num) {
      Parameter<?> x1;

      // Each concrete type delegates to a static factory on its own structure class, passing the
      // extension and number through unchanged; GATED_ORIFICE and GENERAL_OUTLET have no case
      // here, so they reach default along with the UNDEFINED_* constants, and a null method throws
      // NullPointerException at the switch.
      switch (method) {
      case BROAD_CRESTED_SPILLWAY:     x1 = BroadCrestedSpillway.createParameter(ext, num); break;
      case OGEE_SPILLWAY:              x1 = OgeeSpillway.createUnset(ext, num); break;
      case RATING_CURVE_SPILLWAY:      x1 = SpillwayRatingCurve.loadRatingTable(ext, num); break;
      case OBLAVIA:                    x1 = OblaviaConduit.findParameter(ext, num); break;
      case ORIFICE:                    x1 = Orifice.createParameter(ext, num); break;
      case LEVEL_DAM_TOP:              x1 = DamTopElement.createParameter(ext, num); break;
      case NON_LEVEL_DAM_TOP:          x1 = NonLevelDamTop.createParameter(ext, num); break;
      case OVERTOP_BREACH:             x1 = OvertopBreach.findParameter(ext, num); break;
      case PIPING_BREACH:              x1 = PipingBreach.findParameter(ext, num); break;
      case TABULAR_DAM_SEEPAGE:        x1 = DamSeepage.findRecord(ext, num); break;
      case GAGE_RELEASE:               x1 = GageRelease.findParameter(ext, num); break;
      case HEAD_DISCHARGE_PUMP:        x1 = HeadDischargePump.createParameter(ext, num); break;

      case UNDEFINED:
      case UNDEFINED_EVAPORATION:
      case UNDEFINED_RELEASE:
      case UNDEFINED_CONDUIT:
      case UNDEFINED_DAM_SEEPAGE:
      case UNDEFINED_DAM_TOP:
      case UNDEFINED_SPILLWAY:
      case UNDEFINED_PUMP:
      case UNDEFINED_BREACH:
      default:
         // The message carries the internal name, for example " type = Unspecified Pump".
         throw new IllegalArgumentException(" type = " + method.toString());
      }

      return x1;
   }
}
