package hms.model;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.hydraulics.SpillwayRatingCurve;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.AbutmentType;
import hms.model.basin.hydraulics.BreachBase;
import hms.model.basin.hydraulics.BroadCrestedSpillway;
import hms.model.basin.hydraulics.DamTopElement;
import hms.model.basin.hydraulics.DamTopOutletBase;
import hms.model.basin.hydraulics.NonLevelDamTop;
import hms.model.basin.hydraulics.OgeeSpillway;
import hms.model.basin.hydraulics.Orifice;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.OutflowMethod;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.TableType;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Applies the card records of one basin element to that element: routes, reservoir structures,
 * initial conditions and the paired-data tables built from the card values.
 */
public class BasinCardApplier {
	static final Logger logger = Logger.getLogger(BasinCardApplier.class.getName());

	private hms.model.basin.BasinModel2 basin;
	private hms.model.project.Control projectSettings;

	/**
	 * Filled by parseFields; fieldCount says how many entries the card had. Branches call length()
	 * and compareTo on fixed slots up to index 9 without a null check, so every slot must hold a
	 * string.
	 */
	private String []fields = new String[10];
	private int fieldCount;
	private int interval;
	private double areaSum;

	private ModelSetting currentRecord;

	/**
	 * Cards of the current element, applied in list order. Several cards depend on earlier ones:
	 * through tableTarget, topName, sourceCount and rdDefined.
	 */
	private ArrayList<ModelSetting> records = new ArrayList<>();

	private hms.model.basin.BasinElement2 element;
	private String elementName;
	private ElementType elementType;

	/**
	 * Applies the routing (R*) and storage/structure (S*) cards of the current element.
	 */
	private void applyRoutingCards() {
		Route route = null;
		Object model = null;
		Object receiver = null;
		Object dataSource2 = null;
		Object model2 = null;
		Object model3 = null;

		OutflowMethod reservoirVariable = OutflowMethod.UNSPECIFIED_VARIABLE;

		String outflowName = new String();
		String topName = new String();
		HecDoubleArray storage = new HecDoubleArray();
		HecDoubleArray area = new HecDoubleArray();
		HecDoubleArray outflow = new HecDoubleArray();
		HecDoubleArray elevation = new HecDoubleArray();
		HecDoubleArray elevationDataSource = new HecDoubleArray();
		// Records which of SV, SQ or SA supplied the first and the second elevation column. There
		// are only two slots, so a third card tagged "SE" in characters 5-6 throws
		// ArrayIndexOutOfBoundsException.
		String[] elevationSource = {"", ""};
		int sourceCount = 0;
		HecDoubleArray stations = new HecDoubleArray();
		HecDoubleArray stationDataSource = new HecDoubleArray();
		HecDoubleArray spillwayElevation = new HecDoubleArray();
		HecDoubleArray outflowDestination = new HecDoubleArray();
		HecDoubleArray stageDataSource = new HecDoubleArray();
		int series = 0;
		int areas = 0;
		int elevations = 0;
		int secondElevations = 0;
		int flows = 0;
		int flowsDead = 0;
		int tailwaterStages = 0;
		int rdDefined = 0; // set once an RD card was read
		boolean tailwaterSet = false;
		int spillwayElevations = 0;
		// Kept as text; "-1.0", "-1." and "-1" mean no starting storage. It is used after the loop
		// only when the reach ends up with a storage-outflow table.
		String initialStorage = "-1.0";
		// 0: storage tables, 1: tailwater rating after SG, 2: dam top profile after ST
		int tableTarget = 0;

		// Each label carries its card code in characters 7-8, so a label shorter than nine
		// characters throws StringIndexOutOfBoundsException. Some branches also compare characters
		// 5-6 against another card code to choose a variant. Every card that is recognised is
		// marked visible.
		int nCards = records.size();
		for (int card = 0; card < nCards; card++) {
			currentRecord = records.get(card);
			String cardTitle = currentRecord.label;
			if (cardTitle.substring(7, 9).compareTo("RN") == 0) { /*RNcard*/
				currentRecord.visible = true;
				try {
					// This is the only cast that catches ClassCastException; when it fails, route
					// keeps its previous value.
					route = ((BasinModel) element).createRoute(RouteMethod.ROUTE_NONE);
				} catch (ClassCastException e) {
					logger.log(Level.WARNING, e, e::getMessage);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RD") == 0) { /*RDcard*/
				currentRecord.visible = true;
				rdDefined = 1;
				parseFields(cardTitle);
				// Channel data is read only when the card has fields and fields[2] is filled.
				// Otherwise an eight-point section is set up, and RC, RX and RY cards supply its
				// values.
				if ((fieldCount != 0) && (fields[2].length() != 0)) {
					route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM_CUNGE);
					// Any shape text starting with C or c gives a circular channel; anything else,
					// blank included, gives a trapezoid.
					if (fields[4].startsWith("C") || fields[4].startsWith("c")) {
						((hms.model.basin.routing.MuskingumCungeBasin) route)
								.setChannelShape(ChannelShape.CIRCULAR);
					} else {
						((hms.model.basin.routing.MuskingumCungeBasin) route)
								.setChannelShape(ChannelShape.TRAPEZOID);
					}
					hms.model.basin.routing.BasinElement channel =
							((hms.model.basin.routing.MuskingumCungeBasin) route).getChannel();
					channel.setPrimaryFromString(fields[0]);
					channel.setSecondaryFromString(fields[1]);
					if (channel.getShape().equals(ChannelShape.TRAPEZOID)) {
						((TrapezoidSection) channel).setManningsN(fields[2]); // Manning's n
						((TrapezoidSection) channel).setBottomWidth(fields[5]); // width
						((TrapezoidSection) channel).setSideSlope(fields[6]);
					} else if (channel.getShape().equals(ChannelShape.CIRCULAR)) {
						((hms.model.basin.routing.CircularSection) channel).setManningsN(fields[2]); // Manning's n
						((hms.model.basin.routing.CircularSection) channel).setDiameterByName(fields[5]);
					}
				} else {
					// no channel data given: eight-point cross section
					route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM_CUNGE);
					((hms.model.basin.routing.MuskingumCungeBasin) route)
							.setChannelShape(ChannelShape.EIGHT_POINT);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RC") == 0) { /*RCcard*/
				currentRecord.visible = true;
				// An RC card without an earlier RD card only warns. It still builds a fresh
				// eight-point route, replacing any route an earlier card built.
				if (rdDefined == 0) {
					ErrorProcessor.notifyError(
							13244,
							null,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM_CUNGE);
				((hms.model.basin.routing.MuskingumCungeBasin) route)
						.setChannelShape(ChannelShape.EIGHT_POINT);
				hms.model.basin.routing.EightPointCrossSection t =
						(hms.model.basin.routing.EightPointCrossSection)
								 ((hms.model.basin.routing.MuskingumCungeBasin) route).getChannel();
				parseFields(cardTitle);
				t.setLeftManningsN(fields[0]);  /* Left over bank Manning's n	*/
				t.setMainManningsN(fields[1]);  /* Main channel Manning's n		*/
				t.setRightManningsN(fields[2]);  /* Right over bank Manning's n  */
				t.setRatioText(fields[3]);
				t.setSecondaryText(fields[4]);
				if (fields[5].length() > 0) {
					Object[] args = new Object[3];
					args[0] = new String("ELMAX");
					args[1] = new String("RC");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13210,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RX") == 0) { /*RXcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// RX stations and RY elevations are written by position from index 0 with no
				// resize or count. A second RX or RY card therefore overwrites the first. RY
				// shares the elevation array with reservoir SE values but does not advance
				// elevations, so it never selects a reservoir layout.
				for (int i = 0; i < fieldCount; i++) {
					stations.element(i).set(fields[i]);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RY") == 0) { /*RYcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				for (int i = 0; i < fieldCount; i++) {
					elevation.element(i).set(fields[i]);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RM") == 0) { /*RMcard*/
				currentRecord.visible = true;
				route = ((BasinModel) element).createRoute(RouteMethod.MUSKINGUM);
				parseFields(cardTitle);

				// All three Muskingum fields follow the same rules. Text that does not parse
				// warns, is blanked and, with d left at 0, is stored blank. A negative value warns
				// and is stored as its magnitude, e.g. "-3" becomes "3.0". The exact texts "-1",
				// "-1." and "-1.0" warn and leave the value unset, while "-1.00" falls through and
				// is stored as "1.0".
				String field = fields[0]; // NSTEPS
				double d = 0.0;
				try {
					d = Double.parseDouble(field);
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);

					field = "";
					Object[] args = new Object[3];
					args[0] = new String("NSTEPS");
					args[1] = new String("RM");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13229,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				if (d < 0.0) {
					if ((!field.equals("-1"))
							&& (!field.equals("-1."))
							&& (!field.equals("-1.0"))) {
						// only set non -1 value
						((hms.model.basin.routing.MuskingumRoute) route)
								.setStepsText(String.valueOf(d * -1.0));
					}
					Object[] args = new Object[2];
					args[0] = new String("NSTPS");
					args[1] = element.getName();
					ErrorProcessor.notifyError(
							13209,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} else {
					((hms.model.basin.routing.MuskingumRoute) route).setStepsText(field);
				}
				field = fields[1]; // AMSKK
				d = 0.0;
				try {
					d = Double.parseDouble(field);
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);

					field = "";
					Object[] args = new Object[3];
					args[0] = new String("AMSKK");
					args[1] = new String("RM");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13229,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				if (d < 0.0) {
					if ((!field.equals("-1"))
							&& (!field.equals("-1."))
							&& (!field.equals("-1.0"))) {
						((hms.model.basin.routing.MuskingumRoute) route)
								.setKText(String.valueOf(d * -1.0));
					}
					Object[] args = new Object[2];
					args[0] = new String("AMSKK");
					args[1] = element.getName();
					ErrorProcessor.notifyError(
							13209,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} else {
					((hms.model.basin.routing.MuskingumRoute) route).setKText(field);
				}
				field = fields[2];
				d = 0.0;
				try {
					d = Double.parseDouble(field);
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);

					field = "";
					Object[] args = new Object[3];
					args[0] = new String("X");
					args[1] = new String("RM");
					args[2] = element.getName();
					ErrorProcessor.notifyError(
							13229,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				if (d < 0.0) {
					if ((!field.equals("-1"))
							&& (!field.equals("-1."))
							&& (!field.equals("-1.0"))) {
						((hms.model.basin.routing.MuskingumRoute) route)
								.setXText(String.valueOf(d * -1.0));
					}
					Object[] args = new Object[2];
					args[0] = new String("X");
					args[1] = element.getName();
					ErrorProcessor.notifyError(
							13209,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} else
					((hms.model.basin.routing.MuskingumRoute) route).setXText(field);
			} else if (cardTitle.substring(7, 9).compareTo("RK") == 0) { /*RKcard*/
				currentRecord.visible = true;
				route = ((BasinModel) element).createRoute(RouteMethod.KINEMATIC_WAVE_ROUTE);
				parseFields(cardTitle);

				((KWaveOwner) route).setLengthText(fields[0]);  /* Plane Length		*/
				((KWaveOwner) route).setWidthText(fields[1]);  /* Plane Width		*/
				((KWaveOwner) route).setFlowText(fields[2]);  /* Design Flow		*/
				((KWaveOwner) route).setCelerityText(fields[5]); /* Initial Celerity	*/
				((KWaveOwner) route).setInvertText(fields[6]); /* Plane Inverts		*/
				// A blank iteration count defaults to 5.
				if ((fields[9].length() == 0))
					((KWaveOwner) route).setIterationText("5");  /* Iterations		*/
				else
					((KWaveOwner) route).setIterationText(fields[9]);

				/* DEEP, CIRC, anything else is TRAP				*/
				if (fields[4].compareTo("DEEP") == 0)
					((KWaveOwner) route).setIndexTypeText("DEEP");
				else if (fields[4].compareTo("CIRC") == 0)
					((KWaveOwner) route).setIndexTypeText("CIRC");
				else
					((KWaveOwner) route).setIndexTypeText("TRAP");
			} else if (cardTitle.substring(7, 9).compareTo("RT") == 0) { /*RTcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				int routingType = 0; /* straddle stagger == 1, lag == 0	*/
				/*
				 * If NSTDL is not an integer, lag routing is assumed.
				 */
				try {
					// Only an NSTDL that parses to the integer 1 selects straddle stagger. Any
					// other integer gives lag silently, and text that is not an integer warns and
					// gives lag.
					int nstdl = 0;
					if ((nstdl = Integer.parseInt(fields[0])) == 1)
						routingType = 1;
					else
						;
				} catch (NumberFormatException e) {
					logger.log(Level.WARNING, e, e::getMessage);
					Object[] args = new Object[1];
					args[0] = elementName;
					ErrorProcessor.notifyError(
							13238,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				if (routingType == 1) { /* straddle stagger routing	*/
					route = ((BasinModel) element).createRoute(RouteMethod.STRADDLE_STAGGER);
					// Interval counts become durations. A count that is zero or negative becomes
					// 1, and text that is not an integer (including "-1.00") warns and keeps 1.
					// The count is then multiplied by the project interval, e.g. 3 intervals of 15
					// give "45.0". The texts "-1", "-1." and "-1.0" skip the setting and warn.
					if ((fields[1].compareTo("-1") != 0)
							&& (fields[1].compareTo("-1.") != 0)
							&& (fields[1].compareTo("-1.0") != 0)) {
						int nthdl = 1;
						try {
							int nstdl = 0;
							if ((nthdl = Integer.parseInt(fields[1])) > 0)
								;
							else
								nthdl = 1;
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
							Object[] args = new Object[1];
							args[0] = elementName;  // element name
							ErrorProcessor.notifyError(
									13237,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						double d = (nthdl * projectSettings.getInterval());
						((StraddleStaggerRoute) route).spanIndexOf(String.valueOf(d));
					} else {
						Object[] args = new Object[2];
						args[0] = new String("NSTDL");
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13209,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					if ((fields[2].compareTo("-1") != 0)
							&& (fields[2].compareTo("-1.") != 0)
							&& (fields[2].compareTo("-1.0") != 0)) {
						int nlag = 1;
						try {
							int nstdl = 0;
							if ((nlag = Integer.parseInt(fields[2])) > 0)
								;
							else
								nlag = 1;
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
							Object[] args = new Object[1];
							args[0] = elementName;
							ErrorProcessor.notifyError(
									13237,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						double d = (nlag * projectSettings.getInterval());
						((StraddleStaggerRoute) route).lagIndexOf(String.valueOf(d));
					} else {
						Object[] args = new Object[2];
						args[0] = new String("LAG");
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13209,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				} else if (routingType == 0) { /* lag routing	*/
					route = ((BasinModel) element).createRoute(RouteMethod.LAG);
					if ((fields[2].compareTo("-1") != 0)
							&& (fields[2].compareTo("-1.") != 0)
							&& (fields[2].compareTo("-1.0") != 0)) {
						int nlag = 1;
						try {
							int nstdl = 0;
							if ((nlag = Integer.parseInt(fields[2])) > 0)
								;
							else
								nlag = 1;
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
							Object[] args = new Object[1];
							args[0] = elementName;
							ErrorProcessor.notifyError(
									13237,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						double d = (nlag * projectSettings.getInterval());
						((hms.model.basin.routing.LagRoute) route).setLagFromText(String.valueOf(d));
					} else {
						Object[] args = new Object[2];
						args[0] = new String("LAG");
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13209,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				} else {
					route = ((BasinModel) element).createRoute(RouteMethod.ROUTE_NONE);
					Object[] args = new Object[2];
					args[0] = new String("tatum routing");
					args[1] = element.getName();

					ErrorProcessor.notifyError(
							13212,
							args,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			} else if (cardTitle.substring(7, 9).compareTo("RS") == 0) { /*RScard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// On a reach an RS card sets up modified Puls; on a reservoir it sets the initial
				// condition. Other element types ignore it.
				if (elementType.equals(ElementType.REACH)) {
					route = ((BasinModel) element).createRoute(RouteMethod.MODIFIED_PULS);
					ModifiedPulsReach m = (ModifiedPulsReach) route;
					if ((fields[0] != null) && (fields[0].length() > 0))
						m.findNumberStepsIndex(fields[0]); /* # of Routing steps	*/
					else
						m.findNumberStepsIndex("1");
					// A fields[2] of "-1", "-1." or "-1.0" means combined inflow. Otherwise
					// fields[1] names what fields[2] holds. A STOR value is only saved here and
					// becomes a starting outflow after the loop, once the storage-outflow table is
					// known.
					if ((fields[2].compareTo("-1") == 0)
							|| (fields[2].compareTo("-1.") == 0)
							|| (fields[2].compareTo("-1.0") == 0))
						m.setVariableType(VariableType.COMBINED_INFLOW);
					else /* record starting storage or flow	*/ {
						if (fields[1].compareTo("STOR") == 0)
							initialStorage = fields[2];
						else if (fields[1].compareTo("ELEV") == 0) {
							m.setVariableType(VariableType.COMBINED_INFLOW);
							Object[] args = new Object[3];
							args[0] = new String("ITYP");
							args[1] = new String("ELEV");
							args[2] = element.getName();
							ErrorProcessor.notifyError(
									13211,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						} else if (fields[1].compareTo("FLOW") == 0) {
							m.setVariableType(VariableType.SPECIFIED_OUTFLOW);
							m.setStageFlowTableName(fields[3]);
						} else
							m.setVariableType(VariableType.COMBINED_INFLOW);
					}
					// fields[3] is parsed only to warn when it is positive; text that does not
					// parse counts as 0 and passes silently.
					if ((fields[3] != null) && (fields[3].length() > 0)) {
						/*
						 * Doesn't matter if an integer
						 * or a real #
						 */
						double d = 0.0;
						try {
							d = Double.parseDouble(fields[3]);
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);
						}
						if (d > 0) {
							Object[] args = new Object[2];
							args[0] = new String("working r&d routing");
							args[1] = element.getName();
							ErrorProcessor.notifyError(
									13212,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				} else if (elementType.equals(ElementType.RESERVOIR)) {
					// The first field is checked only when fields[1] is filled. Any value other
					// than 1 warns, while text that does not parse keeps 1 and passes silently.
					int keyLabel = 1;
					try {
						if (fields[1].length() > 0)
							keyLabel = Integer.parseInt(fields[0]);
					} catch (NumberFormatException e) {
						logger.log(Level.WARNING, e, e::getMessage);
					}
					if (keyLabel != 1) {
						Object[] args = new Object[1];
						args[0] = element.getName(); // element name
						ErrorProcessor.notifyError(
								13246,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					String field = fields[2];
					if ((field != null) && (field.length() >= 1)) {
						double d = 0.0;
						try {
							d = Double.parseDouble(field);
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);

							field = "";
							Object[] args = new Object[3];
							args[0] = new String("RSVRIC");
							args[1] = new String("RS");
							args[2] = element.getName();
							ErrorProcessor.notifyError(
									13229,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						// This compares the parsed value, so "-1.00" also means outflow equals
						// inflow here. Other negatives warn and end the same way after the loop.
						// Text that does not parse warns, leaves d at 0 and so stores a blank
						// initial value under the type named by fields[1]. Any fields[1] other
						// than FLOW or ELEV means storage.
						if (d == -1.0)
							reservoirVariable = OutflowMethod.OUTFLOW_EQUALS_INFLOW;
						else if (d < 0.0) {
							reservoirVariable = OutflowMethod.UNSPECIFIED_VARIABLE;

							Object[] args = new Object[1];
							args[0] = element.getName();
							ErrorProcessor.notifyError(
									13240,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						} else if (fields[1].compareTo("FLOW") == 0) {
							reservoirVariable = OutflowMethod.OUTFLOW;
							outflowName = field;
						} else if (fields[1].compareTo("ELEV") == 0) {
							reservoirVariable = OutflowMethod.ELEVATION;
							outflowName = field;
						} else {
							reservoirVariable = OutflowMethod.STORAGE;
							outflowName = field;
						}
					} else {
						reservoirVariable = OutflowMethod.UNSPECIFIED_VARIABLE;
						Object[] args = new Object[2];
						args[0] = fields[1];
						args[1] = element.getName();
						ErrorProcessor.notifyError(
								13239,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SL") == 0) { /*SLcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					// Each structure card (SL, SS, ST, SG, SB) sets the route method to controlled
					// outflow and attaches its structure to the returned event.
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					Orifice conduit =
							(Orifice) ((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setConduit(StructureType.ORIFICE, -1);
					if (conduit != null) {
						conduit.setCenterElevation(fields[0]);
						conduit.setCrossSectionArea(fields[1]);
						conduit.setDischargeCoefficient(fields[2]);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("EXPL");
						args[1] = new String("SL");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SS") == 0) { /*SScard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					AbstractSpillway conduit;
					// Characters 5-6 of "SG" give an ogee spillway, anything else a broad-crested
					// one. Only the broad-crested spillway takes a top width from fields[2].
					if (cardTitle.substring(5, 7).compareTo("SG") == 0) /* ogee spillway?		*/
						conduit = ((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setSpillway(
								StructureType.OGEE_SPILLWAY,
								-1);
					else
						conduit = ((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setSpillway(
								StructureType.BROAD_CRESTED_SPILLWAY,
								-1);
					if (conduit != null) {
						conduit.setCrestElevation(fields[0]);
						conduit.setCrestLength(fields[1]);
						if (conduit.getStructureType().equals(StructureType.BROAD_CRESTED_SPILLWAY))
							((BroadCrestedSpillway) conduit).setTopWidthText(fields[2]);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("EXPL");
						args[1] = new String("SS");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("ST") == 0) { /*STcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					DamTopOutletBase conduit;
					// Characters 5-6 of "SW" or "SE" give a non-level dam top, whose profile comes
					// from later SE and SW cards. Only a level top takes elevation and length from
					// this card.
					if ((cardTitle.substring(5, 7).compareTo("SW") == 0)
							|| (cardTitle.substring(5, 7).compareTo("SE") == 0))
						conduit = ((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setDamTop(
								StructureType.NON_LEVEL_DAM_TOP, -1);  /* dam top */
					else
						conduit = ((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setDamTop(
								StructureType.LEVEL_DAM_TOP, -1);
					if (conduit != null) {
						// Kept for a later SB card, which names its breach after the dam top. An
						// SB card with no earlier ST card gets the empty name.
						topName = fields[0];
						if (conduit.getStructureType().equals(StructureType.LEVEL_DAM_TOP)) {
							((DamTopElement) conduit).setTopElevationName(fields[0]);
							((DamTopElement) conduit).setTopLengthName(fields[1]);
						}
						conduit.decorateName(fields[2]);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("EXPL");
						args[1] = new String("ST");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					tableTarget = 2; /* following SE card holds the dam top elevations	*/
				}
			} else if (cardTitle.substring(7, 9).compareTo("SG") == 0) { /*SGcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = (Reservoir) element;
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					// Ogee details are applied only when fields[4] is "0", and only to spillway 1.
					// That spillway must be an ogee from an earlier SS card, or the cast throws
					// ClassCastException.
					if (fields[4].equalsIgnoreCase("0"))
					{
						AbstractSpillway conduit;
						conduit = ((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).getSpillway(
								1);
						if (conduit != null) {
							// Only the exact text "10" selects ABUTMENT_10; everything else gets
							// the default.
							if (fields[0].equalsIgnoreCase("10"))
								((OgeeSpillway) conduit).setAbutmentType(
										AbutmentType.ABUTMENT_10);
							else
								((OgeeSpillway) conduit).setAbutmentType(
										AbutmentType.ABUTMENT_DEFAULT);
							((OgeeSpillway) conduit).setDesignHead(fields[5]);
							((OgeeSpillway) conduit).setApronElevation(fields[6]);
							((OgeeSpillway) conduit).setApronWidth(fields[7]);
							((OgeeSpillway) conduit).setApproachLoss(fields[8]);
							((OgeeSpillway) conduit).setApproachDepth(fields[9]);
						}
					}
					// tableTarget is never set back to 0 in this loop. After the exact text "0"
					// here, every later SQ and SE card of the element feeds the tailwater rating,
					// until an ST card sends SE cards to the dam top profile.
					if (fields[1].compareTo("0") == 0) {
						tableTarget = 1; /* following SQ/SE cards hold the tailwater rating	*/
					}
					if (fields[2].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("ISPCTW");
						args[1] = new String("SG");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					if (fields[3].length() > 0) {
						Object[] args = new Object[3];
						args[0] = new String("NGATES");
						args[1] = new String("SG");
						args[2] = element.getName();
						ErrorProcessor.notifyError(
								13210,
								args,
								ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SB") == 0) { /*SBcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (elementType.equals(ElementType.RESERVOIR)) {
					Reservoir basinElement = ((Reservoir) element);
					hms.model.basin.reservoir.RouteMethod mode =
							hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
					ReservoirEvent controlledOutflowCard = basinElement.setRouteMethod(mode);
					BreachBase conduit;
					conduit = ((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setBreach(
							StructureType.OVERTOP_BREACH);
					if (conduit != null) {
						conduit.setCrestElevation(fields[0]);
						conduit.setBreachWidth(fields[1]);
						conduit.setLeftSlope(fields[2]);
						// The single side-slope field is used for both sides of the breach.
						conduit.setRightSlope(fields[2]);
						conduit.setDevelopmentDuration(fields[3]);
						conduit.setTriggerElevation(fields[4]);
						conduit.decorateName(topName);
					}
				}
			} else if (cardTitle.substring(7, 9).compareTo("SV") == 0) { /*SVcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// SV, SQ and SA cards append. Each grows its array by the card's field count and
				// continues the running count, so one table can span several cards. A card tagged
				// "SE" in characters 5-6 also takes the next elevation column slot.
				storage.resize(series + fieldCount);
				for (int i = 0; i < fieldCount; i++) {
					storage.element(series++).set(fields[i]);
				}
				if (cardTitle.substring(5, 7).compareTo("SE") == 0)
					elevationSource[sourceCount++] = "SV";
			} else if (cardTitle.substring(7, 9).compareTo("SQ") == 0) { /*SQcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				// With target 2 (after an ST card), an SQ card matches neither branch and its
				// values are dropped.
				if (tableTarget == 0) {
					outflow.resize(flows + fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						outflow.element(flows++).set(fields[i]);
					}
					if (cardTitle.substring(5, 7).compareTo("SE") == 0)
						elevationSource[sourceCount++] = "SQ";
				} else if (tableTarget == 1) {
					outflowDestination.resize(flowsDead + fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						outflowDestination.element(
								flowsDead++).set(fields[i]);
					}
					tailwaterSet = true;
				}
			} else if (cardTitle.substring(7, 9).compareTo("SA") == 0) { /*SAcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				area.resize(areas + fieldCount);
				for (int i = 0; i < fieldCount; i++) {
					area.element(areas++).set(fields[i]);
				}
				if (cardTitle.substring(5, 7).compareTo("SE") == 0)
					elevationSource[sourceCount++] = "SA";
			} else if (cardTitle.substring(7, 9).compareTo("SE") == 0) { /*SEcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				if (tableTarget == 0) {
					// An SE card fills the elevation column of the tagged card counted so far: the
					// first column when one has been tagged, the second when two have. With none
					// tagged yet its values are dropped, so the tagged SV/SQ/SA card must come
					// before its SE card.
					if (sourceCount == 1) {
						elevation.resize(elevations + fieldCount);
						for (int i = 0; i < fieldCount; i++) {
							elevation.element(elevations++).set(fields[i]);
						}
					} else if (sourceCount == 2) {
						elevationDataSource.resize(secondElevations + fieldCount);
						for (int i = 0; i < fieldCount; i++) {
							elevationDataSource.element(secondElevations++).set(fields[i]);
						}
					}
				} else if (tableTarget == 1) {
					stageDataSource.resize(tailwaterStages + fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						stageDataSource.element(
								tailwaterStages++).set(fields[i]);
					}
					tailwaterSet = true;
				} else if (tableTarget == 2) {
					// Dam top elevations here and SW stations are not appended; each card replaces
					// the previous one, so only the last is kept.
					spillwayElevation.resize(fieldCount);
					for (int i = 0; i < fieldCount; i++) {
						spillwayElevation.element(i).set(fields[i]);
					}
					spillwayElevations = 1;
				}
			} else if (cardTitle.substring(7, 9).compareTo("SW") == 0) { /*SWcard*/
				currentRecord.visible = true;
				parseFields(cardTitle);
				stationDataSource.resize(fieldCount);
				for (int i = 0; i < fieldCount; i++) {
					stationDataSource.element(i).set(fields[i]);
				}
				spillwayElevations = 1;
			}
		}

		if (elementType.equals(ElementType.REACH)) { /*set data for modified puls reach*/
			PairedDataContainer2 c = ProjectDataRegistry.getElementStore();
			// The route is read back from the element, so the method check uses what the element
			// holds rather than the last route a card built.
			if ((series > 0) && (route != null)) {
				route = ((BasinModel) element).getRoute();

				if (route.getMethod().equals(RouteMethod.MODIFIED_PULS)) {
					// Tables are named "element(basin)". When addPairedData returns null for that
					// name, a generated unique name is used and that name is the one stored. Unit
					// system 2 gets metric units and every other value US units. Every table is
					// added disabled.
					String s = elementName + "(" + basin.name() + ")";
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.STORAGE_OUTFLOW_TABLE, "");
						nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("THOU M3", "M3/S", false);
					else
						nameEvent.setUnits("ACRE-FT", "CFS", false);
					nameEvent.setEnabled(false);

					nameEvent.writeOrdinates(storage, outflow);

					ModifiedPulsReach m = (ModifiedPulsReach) route;
					m.setStorageOutflowTable(s);

					if ((initialStorage.compareTo("-1.0") != 0)
							&& (initialStorage.compareTo("-1.") != 0)
							&& (initialStorage.compareTo("-1") != 0)) {
						// The starting outflow is read off the storage-outflow table by linear
						// interpolation. For example, storages 0 and 100 with outflows 0 and 50
						// give 20 for a starting storage of 40. The interpolator needs equal
						// lengths, at least two points and strictly increasing storage. A storage
						// outside the table range throws an IllegalArgumentException, which leaves
						// the variable type as the RS card set it.
						try {
							double intialStage = Double.parseDouble(initialStorage);
							UnivariateInterpolator i = new LinearInterpolator();
							UnivariateFunction f = i.interpolate(storage.getDoubleArray(), outflow.getDoubleArray());
							try {
								double derivedFlow = f.value(intialStage);
								m.setVariableType(VariableType.SPECIFIED_OUTFLOW);
								m.setStaticOutflow(new HecDouble(derivedFlow, 4));
							} catch (IllegalArgumentException e) { // storage is not in table
								logger.log(Level.WARNING, e, e::getMessage);
							}
						} catch (NumberFormatException e) {
							logger.log(Level.WARNING, e, e::getMessage);

							Object[] args = new Object[3];
							args[0] = initialStorage;
							args[1] = new String("STOR");
							args[2] = element.getName();
							ErrorProcessor.notifyError(
									13211,
									args,
									ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

							// A starting storage that does not parse warns and falls back to
							// combined inflow.
							m.setVariableType(VariableType.COMBINED_INFLOW);
						}
					}
				}
			}
			// An eight-point channel gets a station-elevation table built from the RX and RY
			// values.
			if ((route != null)
					&& (route.getMethod().equals(RouteMethod.MUSKINGUM_CUNGE))
					&& ((hms.model.basin.routing.MuskingumCungeBasin) route)
					.getChannel()
					.getShape().equals(ChannelShape.EIGHT_POINT)) {
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.DISTANCE_ELEVATION_TABLE);
				if (nameEvent2 == null) {
					s = c.uniqueName(PairedDataType.DISTANCE_ELEVATION_TABLE, "");
					nameEvent2 = c.addPairedData(s, PairedDataType.DISTANCE_ELEVATION_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent2.setUnits("M", "M", false);
				else
					nameEvent2.setUnits("FT", "FT", false);
				nameEvent2.setEnabled(false);
				nameEvent2.writeOrdinates(stations, elevation);
				((hms.model.basin.routing.EightPointCrossSection) ((hms.model.basin.routing.MuskingumCungeBasin)
						((BasinModel) element)
								.getRoute())
						.getChannel())
						.setTableName(s);
			}
		} else if (elementType.equals(ElementType.RESERVOIR)) { /*set data for reservoir*/
			Reservoir basinElement = (Reservoir) element;
			ReservoirEvent controlledOutflowCard = basinElement.getRouteElement();
			PairedDataContainer2 c = ProjectDataRegistry.getElementStore();
			// The reservoir table layout depends only on which of the outflow, storage, elevation
			// and area counts are nonzero. Any combination not listed here, such as storage with
			// area, writes no table. The initial value, dam top and tailwater steps below still
			// run.
			if ((flows > 0) && (series > 0) && (elevations == 0) && (areas == 0)) { /*stor/flow*/
				controlledOutflowCard.setTableType(TableType.STORAGE_OUTFLOW);
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.STORAGE_OUTFLOW_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.STORAGE_OUTFLOW_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent.setUnits("THOU M3", "M3/S", false);
				else
					nameEvent.setUnits("ACRE-FT", "CFS", false);
				nameEvent.setEnabled(false);
				if ((series > 0) && (flows > 0))
					nameEvent.writeOrdinates(storage, outflow);

				controlledOutflowCard.setStorageOutflowTable(s);
				controlledOutflowCard.setPrimaryTable(PairedDataType.STORAGE_OUTFLOW_TABLE);
				controlledOutflowCard.setTableType(TableType.STORAGE_OUTFLOW);
			} else if ((flows > 0) && (series > 0) && (elevations > 0) && (areas == 0)) { /*elev/stor/flow*/
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(
							TableType.ELEVATION_STORAGE_OUTFLOW);
				else
					controlledOutflowCard.setTableType(
							TableType.ELEVATION_STORAGE);
				String s = elementName + "(" + basin.name() + ")";
				// With two elevation columns, elevationSource decides which column pairs with
				// storage and which with flow. Without an SV or SQ tag the first column is used.
				if ((elevations > 0) && (secondElevations > 0)) {
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_STORAGE_TABLE, "");
						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("M", "THOU M3", false);
					else
						nameEvent.setUnits("FT", "ACRE-FT", false);
					nameEvent.setEnabled(false);

					if (elevationSource[0].compareTo("SV") == 0) { /* Elev/Stor pairs	*/
						if ((elevations > 0) && (series > 0))
							nameEvent.writeOrdinates(elevation, storage);
					} else if (elevationSource[1].compareTo("SV") == 0) {
						if ((secondElevations > 0) && (series > 0))
							nameEvent.writeOrdinates(elevationDataSource, storage);
					} else {
						if ((elevations > 0) && (series > 0))
							nameEvent.writeOrdinates(elevation, storage);
					}
					controlledOutflowCard.setElevationStorageTable(s);

					// The stage-flow table first tries the same name as the elevation-storage
					// table. s changes only when that fails, and the final s is the name used
					// below.
					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");

						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if (elevationSource[0].compareTo("SQ") == 0) { /* Stage/Flow pairs	*/
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					} else if (elevationSource[1].compareTo("SQ") == 0) {
						if ((secondElevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevationDataSource, outflow);
					} else {
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					}
					// Modified Puls stores the stage-flow table name directly; controlled outflow
					// instead adds a rating-curve spillway that points to it.
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					// The primary table follows the longer elevation column; on a tie the first
					// column wins.
					if (elevations >= secondElevations) { /* use first elev col	*/
						if (elevationSource[0].compareTo("SV") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
						else if (elevationSource[0].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
					} else /* use 2nd elev col */ {
						if (elevationSource[1].compareTo("SV") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
						else if (elevationSource[1].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
					}
				} else {
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_STORAGE_TABLE, "");

						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("M", "THOU M3", false);
					else
						nameEvent.setUnits("FT", "ACRE-FT", false);
					nameEvent.setEnabled(false);

					if ((elevations > 0) && (series > 0))
						nameEvent.writeOrdinates(elevation, storage);
					controlledOutflowCard.setElevationStorageTable(s);

					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if ((elevations > 0) && (flows > 0))
						nameEvent2.writeOrdinates(elevation, outflow);
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
				}
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE_OUTFLOW);
				else
					controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE);
			} else if ((flows > 0) && (series == 0) && (elevations > 0) && (areas > 0)) { /*elev/area/flow*/
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA_OUTFLOW);
				else
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
				String s = elementName + "(" + basin.name() + ")";
				if ((elevations > 0) && (secondElevations > 0)) {
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_AREA_TABLE, "");
						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					}
					// In metric units each area value is divided by 10 in place before writing,
					// e.g. 250 becomes 25. This changes area itself; only one layout branch runs,
					// so the division happens once.
					if (basin.getUnitSystem() == 2) {
						nameEvent.setUnits("M", "THOU M2", false);

						for (int i = 0; i < area.numberElements(); i++) {
							area.element(i).divide(10.0);
						}
					} else
						nameEvent.setUnits("FT", "ACRE", false);
					nameEvent.setEnabled(false);

					if (elevationSource[0].compareTo("SA") == 0) { /* Elev/Area pairs	*/
						if ((elevations > 0) && (areas > 0))
							nameEvent.writeOrdinates(elevation, area);
					} else if (elevationSource[1].compareTo("SA") == 0) {
						if ((secondElevations > 0) && (areas > 0))
							nameEvent.writeOrdinates(elevationDataSource, area);
					} else {
						if ((elevations > 0) && (areas > 0))
							nameEvent.writeOrdinates(elevation, area);
					}
					controlledOutflowCard.setElevationAreaTable(s);

					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if (elevationSource[0].compareTo("SQ") == 0) { /* Stage/Flow pairs	*/
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					} else if (elevationSource[1].compareTo("SQ") == 0) {
						if ((secondElevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevationDataSource, outflow);
					} else {
						if ((elevations > 0) && (flows > 0))
							nameEvent2.writeOrdinates(elevation, outflow);
					}
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					if (elevations >= secondElevations) { /* use first elev col	*/
						if (elevationSource[0].compareTo("SA") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
						else if (elevationSource[0].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
					} else /* use 2nd elev col */ {
						if (elevationSource[1].compareTo("SA") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
						else if (elevationSource[1].compareTo("SQ") == 0)
							controlledOutflowCard.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
						else
							controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
					}
				} else {
					DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					if (nameEvent == null) {
						s = c.uniqueName(PairedDataType.ELEVATION_AREA_TABLE, "");

						nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
					}
					// Same in-place metric division of area as in the two-column case.
					if (basin.getUnitSystem() == 2) {
						nameEvent.setUnits("M", "THOU M2", false);

						for (int i = 0; i < area.numberElements(); i++) {
							area.element(i).divide(10.0);
						}
					} else
						nameEvent.setUnits("FT", "ACRE", false);
					nameEvent.setEnabled(false);

					if ((elevations > 0) && (areas > 0))
						nameEvent.writeOrdinates(elevation, area);
					controlledOutflowCard.setElevationAreaTable(s);

					DataObserver nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					if (nameEvent2 == null) {
						s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
						nameEvent2 = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent2.setUnits("M", "M3/S", false);
					else
						nameEvent2.setUnits("FT", "CFS", false);
					nameEvent2.setEnabled(false);

					if ((elevations > 0) && (flows > 0))
						nameEvent2.writeOrdinates(elevation, outflow);
					if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
						controlledOutflowCard.setStageFlowTable(s);
					else if (controlledOutflowCard
							.getRouteMode().equals(
									hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW)) {
						((SpillwayRatingCurve) (((hms.model.basin.reservoir.BasinElement2) controlledOutflowCard).setSpillway(
								StructureType.RATING_CURVE_SPILLWAY,
								-1))).setRatingCurveName(s);
					}
					controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
				}
				if (controlledOutflowCard
						.getRouteMode().equals(
								hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS))
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA_OUTFLOW);
				else
					controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
			} else if ((flows == 0) && (series > 0) && (elevations > 0) && (areas == 0)) { /*elev/stor*/
				controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE);
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.ELEVATION_STORAGE_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_STORAGE_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent.setUnits("M", "THOU M3", false);
				else
					nameEvent.setUnits("FT", "ACRE-FT", false);
				nameEvent.setEnabled(false);

				if ((elevations > 0) && (series > 0))
					nameEvent.writeOrdinates(elevation, storage);
				controlledOutflowCard.setElevationStorageTable(s);

				controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
				controlledOutflowCard.setTableType(TableType.ELEVATION_STORAGE);
			} else if ((flows == 0) && (series == 0) && (elevations > 0) && (areas > 0)) { /*elev/area*/
				controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
				String s = elementName + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.ELEVATION_AREA_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.ELEVATION_AREA_TABLE);
				}
				// Same in-place metric division of area as above.
				if (basin.getUnitSystem() == 2) {
					nameEvent.setUnits("M", "THOU M2", false);

					for (int i = 0; i < area.numberElements(); i++) {
						area.element(i).divide(10.0);
					}
				} else
					nameEvent.setUnits("FT", "ACRE", false);
				nameEvent.setEnabled(false);

				if ((elevations > 0) && (areas > 0))
					nameEvent.writeOrdinates(elevation, area);
				controlledOutflowCard.setElevationAreaTable(s);

				controlledOutflowCard.setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
				controlledOutflowCard.setTableType(TableType.ELEVATION_AREA);
			}

			// UNSPECIFIED_VARIABLE comes from a blank, bad or non-minus-one negative RS value, or
			// from no RS card at all. It ends as outflow equals inflow.
			if ((reservoirVariable.equals(OutflowMethod.OUTFLOW_EQUALS_INFLOW))
					|| (reservoirVariable.equals(OutflowMethod.UNSPECIFIED_VARIABLE)))
				controlledOutflowCard.setOutflowEqualsInflow(true); /* outflow=inflow */
			else if (reservoirVariable.equals(OutflowMethod.OUTFLOW)) /* initial flow */
				controlledOutflowCard.setInitialValueFromString(
						OutflowMethod.OUTFLOW,
						outflowName);
			else if (reservoirVariable.equals(OutflowMethod.ELEVATION)) /* initial elevation */
				controlledOutflowCard.setInitialValueFromString(
						OutflowMethod.ELEVATION,
						outflowName);
			else if (reservoirVariable.equals(OutflowMethod.STORAGE)) /* initial storage */
				controlledOutflowCard.setInitialValueFromString(
						OutflowMethod.STORAGE,
						outflowName);
			// The dam top profile comes from SE cards after ST and from SW cards. It goes to dam
			// top 1, which must be a non-level dam top or the cast throws ClassCastException.
			if (spillwayElevations == 1) {
				Reservoir common_element = ((Reservoir) element);
				hms.model.basin.reservoir.RouteMethod mode = hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW;
				ReservoirEvent e = common_element.setRouteMethod(mode);
				DamTopOutletBase d = ((hms.model.basin.reservoir.BasinElement2) e).getDamTop(1);
				if (d != null) {
					String tempName = elementName + "(" + basin.name() + ")";
					DataObserver nameEvent = c.addPairedData(tempName, PairedDataType.DISTANCE_ELEVATION_TABLE);
					if (nameEvent == null) {
						tempName = c.uniqueName(PairedDataType.DISTANCE_ELEVATION_TABLE, "");
						nameEvent = c.addPairedData(tempName, PairedDataType.DISTANCE_ELEVATION_TABLE);
					}
					if (basin.getUnitSystem() == 2)
						nameEvent.setUnits("M", "M", false);
					else
						nameEvent.setUnits("FT", "FT", false);
					nameEvent.setEnabled(false);

					nameEvent.writeOrdinates(spillwayElevation, stationDataSource);
					((NonLevelDamTop) d).setTopCrossSection(tempName);
				}
			}
			// The tailwater rating built from SQ and SE cards after SG gets its own name,
			// "element-tailwater(basin)", apart from the reservoir's stage-flow table.
			if (tailwaterSet) {
				String s = elementName + "-tailwater" + "(" + basin.name() + ")";
				DataObserver nameEvent = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
				if (nameEvent == null) {
					s = c.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
					nameEvent = c.addPairedData(s, PairedDataType.STAGE_FLOW_TABLE);
				}
				if (basin.getUnitSystem() == 2)
					nameEvent.setUnits("M", "M3/S", false);
				else
					nameEvent.setUnits("FT", "CFS", false);
				nameEvent.setEnabled(false);

				nameEvent.writeOrdinates(stageDataSource, outflowDestination);
				element.setTailwaterName(s);
			}
		}
	}
}
