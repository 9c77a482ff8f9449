package hms.model.basin;

import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.layer.BasinFeatureStore;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * <p>Methods for assorted commonly-applied filtering and transformations on lists of BasinModel Elements.</p>
 * */
public class ElementUtils {

	/**
	 * Returns a new list of the elements whose type equals kind, in input order. A null list gives
	 * an empty list, but a null entry in the list throws.
	 */
	public static List<BasinElement2> filterByKind(List<BasinElement2> elems, ElementType kind) {
		List<BasinElement2> matching = new Vector<BasinElement2>();
		if (elems != null) {
			for (BasinElement2 e: elems) {
				if (e.getElementType().equals(kind)) {
					matching.add(e);
				}
			}
		}
		return matching;
	}
	/**
	 * Returns the distinct loss methods of the subbasins in first-seen order. Other element types
	 * are skipped, and a null list throws.
	 */
	public static List<LossMethod> collectLossRates(List<BasinElement2> elements) {
		//Collect the individual Loss Rates references by all the subbasins
		List<LossMethod> rates = new ArrayList<LossMethod>(5);
		elements.stream().filter(Subbasin.class::isInstance).map(Subbasin.class::cast).forEach(sub -> {
			// The linear membership test keeps each method once while keeping the order in which
			// the methods were first met.
			if (! containsLossRate(rates, sub.getLossMethod())) {
				rates.add(sub.getLossMethod());
			}
		});
		return rates;
	}

	/**Helper method to test if distinct lists keep duplicates out.
	 */
	static boolean containsLossRate(List<LossMethod> l, LossMethod r) {
		// Matches by equals rather than identity, so two equal method values count as one entry.
		boolean found = false;
		for (int i=0; i<l.size(); i++) {
			LossMethod test = l.get(i);
			if (test.equals(r)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**Extracts a list of Transform objects from the subbasin associated with each Element (skipping non-Subbasins)
	 * then returns an List of distinct objects.*/
	public static List<TransformMethod> collectTransforms(List<BasinElement2> elements) {
		//Collect the individual transform methods referenced by all the subbasins
		List<TransformMethod> unitHydrographs = new ArrayList<TransformMethod>(5);
		elements.stream().filter(Subbasin.class::isInstance).map(Subbasin.class::cast).forEach(sub -> {
			if (! containsTransform(unitHydrographs, sub.getTransformMethod())) {
				unitHydrographs.add(sub.getTransformMethod());
			}
		});
		return unitHydrographs;
	}

	/**Returns true if the list already holds the given transform method. */
	static boolean containsTransform(List<TransformMethod> l, TransformMethod u) {
		boolean found = false;
		for (int i=0; i<l.size(); i++) {
			TransformMethod test = l.get(i);
			if (test.equals(u)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/** Extracts a list of all the Baseflow objects from the elements in the list--does not return duplicate entries.*/
	public static List<BaseflowMethod> collectBaseflows(List<BasinElement2> elements) {
		//Collect the individual baseflow methods referenced by all the subbasins
		List<BaseflowMethod> baseflows = new ArrayList<BaseflowMethod>(5);
		elements.stream().filter(Subbasin.class::isInstance).map(Subbasin.class::cast).forEach(sub -> {
			if (! containsBaseflow(baseflows, sub.getBaseflowMethod())) {
				baseflows.add(sub.getBaseflowMethod());
			}
		});
		return baseflows;
	}

	/**
	 * Same rule as containsLossRate: true once any entry equals r, by equals.
	 */
	static boolean containsBaseflow(List<BaseflowMethod> l, BaseflowMethod r) {
		boolean found = false;
		for (int i=0; i<l.size(); i++) {
			BaseflowMethod test = l.get(i);
			if (test.equals(r)) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * Given a list of basin elements and a loss rate, transform, baseflow, canopy, surface and erosion method,
	 * sets each given method that is not the wildcard value on the subbasins and returns the number of components set.
	 * Loss, canopy and surface add a second count, set on the kinematic wave component
	 * when the subbasin uses the kinematic wave transform.
	 */
	public static int countMatchingParams(List<BasinElement2> elements, LossMethod loss, TransformMethod transform, 
									BaseflowMethod baseflow, CanopyMethod canopy, SurfaceMethod surface, ErosionMethodType erosion) {
		// Don't scan if all are wildcard
		if (loss.equals(LossMethod.UNSPECIFIED_LOSS_RATE) 
				&& transform.equals(TransformMethod.UNSPECIFIED_TRANSFORM)
				&& baseflow.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)
				&& canopy.equals(CanopyMethod.UNSPECIFIED)
				&& surface.equals(SurfaceMethod.UNSPECIFIED)
				&& erosion.equals(ErosionMethodType.UNSPECIFIED)) 
			return 0;
		int i=0; 
		int len = elements.size();
		int count = 0;
		while (i<len) {
			// Every entry must be a Subbasin or null. Null entries are skipped, and any other
			// element type throws ClassCastException.
			Subbasin sub = (Subbasin)elements.get(i);
			if (sub != null) {
				// A method left at its wildcard value is never checked, so it adds nothing to the
				// count.
				if (!baseflow.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
					if (sub.setBaseflowMethod(baseflow) != null) count += 1;
				}
				if (!transform.equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
					if (sub.setTransformMethod(transform) != null) count += 1;
				}
				if (!loss.equals(LossMethod.UNSPECIFIED_LOSS_RATE)) {
					HydrologyEvent hl = sub.setLossMethod(loss);
					if (hl != null) count += 1;
					if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
						hl = sub.setLossMethod2(loss);
						if (hl != null) count += 1;
					}
					if (transform.equals(TransformMethod.KINEMATIC_WAVE)) 
						hl = sub.setLossMethod2(loss);
				}
				if (!canopy.equals(CanopyMethod.UNSPECIFIED)) {
					Canopy c = sub.setCanopyMethod(canopy);
					if (c != null) count += 1;
					if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
						c = sub.setCanopyMethod2(canopy);
						if (c != null) count += 1;
					}
					if (transform.equals(TransformMethod.KINEMATIC_WAVE)) 
						c = sub.setCanopyMethod2(canopy);
				}
				if (!surface.equals(SurfaceMethod.UNSPECIFIED)) {
					ComponentSource c = sub.setSurfaceMethod(surface);
					if (c != null) count += 1;
					if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
						c = sub.setSurfaceMethod2(surface);
						if (c != null) count += 1;
					}
					if (transform.equals(TransformMethod.KINEMATIC_WAVE)) 
						c = sub.setSurfaceMethod2(surface);
				}
				if (!erosion.equals(ErosionMethodType.UNSPECIFIED)) {
					if (sub.setErosionMethod(erosion) != null) count += 1;
				}
			}
			i++;
		}
		return count;		
	}
	/**Returns the distinct RouteMethod objects used by the BasinModel elements in the list.*/
	public static List<RouteMethod> collectRoutes(List<BasinElement2> elements) {
	 	List<RouteMethod> routes = new ArrayList<RouteMethod>(5);
		// Only elements that are BasinModel instances contribute. Each distinct route method is
		// kept once, in first-seen order.
		elements.stream().filter(BasinModel.class::isInstance).map(BasinModel.class::cast).forEach(bm -> {
			if (! containsRoute(routes, bm.getRouteMethod())) {
				routes.add(bm.getRouteMethod());
			}
		});
		return routes;
	}	

	/**
	 * True once any entry equals r, by equals.
	 */
	static boolean containsRoute(List<RouteMethod> l, RouteMethod r) {
		boolean found = false;
		for (int i=0; i<l.size(); i++) {
			RouteMethod test = l.get(i);
			if (test.equals(r)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * distinct() uses equals and keeps encounter order, so each snow method appears once, where it
	 * was first seen.
	 */
	public static List<SnowMethod> collectDistinctCategories(List<BasinElement2> elements) {
		return elements.stream().filter(Subbasin.class::isInstance).map(Subbasin.class::cast).map(Subbasin::getSnowMethod).distinct().collect(Collectors.toList());
	}	
	         
	/**
	 * Given a list of basin elements and a route method, channel loss and sediment method, 
	 * sets each given method that is not the wildcard value on the elements and returns the number of components set.
	 */
	public static int countRouteMatches(List<BasinElement2> elements, RouteMethod routeMethod, 
			BasinFlag loss, SedimentMethod sediment) {
		// Don't scan if all are wildcard
		if (routeMethod.equals(RouteMethod.UNSPECIFIED_ROUTE) && loss.equals(BasinFlag.UNSPECIFIED)
				&& sediment.equals(SedimentMethod.UNSPECIFIED)) return 0;
		int i=0; 
		int len = elements.size();
		int count = 0;
		while (i<len) {
			// Every entry must be a BasinModel or null. Null entries are skipped, and any other
			// type throws ClassCastException.
			BasinModel model = (BasinModel)elements.get(i);
			if (model != null) {
				if (!routeMethod.equals(RouteMethod.UNSPECIFIED_ROUTE))
					if (model.setRouteMethod(routeMethod) != null) {
						count += 1;
					}
				if (!loss.equals(BasinFlag.UNSPECIFIED))
					if (model.createLoss(loss) != null) {
						count += 1;
					}
				if (!sediment.equals(SedimentMethod.UNSPECIFIED)) {
					if (model.createSediment(sediment) !=  null) {
						count += 1;
					}
				}
			}
			i++;
		}
		return count;
	}

	/**
	 * The type test comes before the cast, so non-subbasins are never cast. An empty list gives
	 * false.
	 */
	public static boolean anyEnabledSubbasin(List<BasinElement2> elements) {
		for (BasinElement2 e: elements) {
			if (e.getElementType().equals(ElementType.SUBBASIN) && ((Subbasin)e).isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as one subbasin is flagged. An empty list or a list with no subbasins gives
	 * false.
	 */
	public static boolean anyFlaggedSubbasin(List<BasinElement2> elements) {
		for (BasinElement2 e: elements) {
			if (e.getElementType().equals(ElementType.SUBBASIN) && e.isFlagged()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as one subbasin is not flagged. An empty list or a list with no subbasins gives
	 * false.
	 */
	public static boolean anyUnflaggedSubbasin(List<BasinElement2> elements) {
		for (BasinElement2 e: elements) {
			if (e.getElementType().equals(ElementType.SUBBASIN) && !e.isFlagged()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as one subbasin is not enabled. An empty list or a list with no subbasins gives
	 * false.
	 */
	public static boolean anyDisabledSubbasin(List<BasinElement2> elements) {
		for (BasinElement2 e: elements) {
			if (e.getElementType().equals(ElementType.SUBBASIN) && !((Subbasin)e).isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests the options' active flag, which is separate from isEnabled.
	 */
	public static boolean anyActiveSubbasin(List<BasinElement2> elements) {
		return elements.stream().filter(e -> e.getElementType().equals(ElementType.SUBBASIN)).map(e -> (Subbasin)e).anyMatch(sub -> sub.getFlowRatio().isActive());
	}

	/** Returns the elements that have no downstream element, or whose downstream element is not
	 * named in the given list.
	 */
	public static List<BasinElement2> withoutDuplicateNames(List<BasinElement2> elements) {
		// All names are gathered first, so a downstream element is recognised even when it appears
		// later in the list.
		List<String> names = new ArrayList<String>(elements.size());
		for (BasinElement2 e: elements) names.add(e.getName());
		List<BasinElement2> refs = new Vector<BasinElement2>();
		for (BasinElement2 e: elements) {
			// Elements without a downstream element are always kept.
			if (e.getDownstream() == null) refs.add(e);
			else {
				boolean gotMatch = false;
				for (String n: names) {
					// Names are compared with the collator rather than String.equals, so names the
					// collator treats as equal count as a match.
					if (DataUtil.getCollator().equals(n, e.getDownstream().getName())) {
						gotMatch = true;
						break;
					}
				}
				if (! gotMatch) {
					refs.add(e);
				}
			}
		}
		return refs;
	}

	/**@param selected A selected element
	 * @param subs The elements to select the connections from.
	 * @return The elements of subs linked to the selected element or, for a subbasin without links,
	 * linked to the elements on reaches ending in it.*/
	public static List<BasinElement2> findConnected(List<BasinElement2> subs, BasinElement2 selected) {
		List<BasinElement2> connections = new ArrayList<BasinElement2>();
		// A source element never has connections.
		if (selected.getElementType().equals(ElementType.SOURCE)) return connections;
		if (! selected.getElementType().equals(ElementType.SUBBASIN)) {
			for (BasinElement2 e: subs) {
				if (selected.isLinkedTo(e.getName())) {
					connections.add(e);
				}
			}
			return connections;
		}
		// For a subbasin, its own links take precedence. The reach lookup runs only when it has no
		// links and has a downstream element.
		if (! selected.getLinks().isEmpty()) {
			for (BasinElement2 e: subs) {
				if (selected.isLinkedTo(e.getName())) {
					connections.add(e);
				}
			}
		}
		else if ( selected.getDownstream() != null) {
			// Names of the reaches ending in the selected subbasin
			List<String> reachAttributeVals = new ArrayList<String>();
			BasinModel2 model = selected.getModel();
			BasinFeatureStore store = model.getLayerBuilder();
			// The store is closed in finally, even if the reach lookup throws.
			try {
				reachAttributeVals.addAll(BasinFeatureStore.featureNames(store.findReachesEndingIn(selected.getName())));
			}
			finally {store.close();}
			List<BasinElement2> reachElems = new ArrayList<BasinElement2>();
			for (String reachName : reachAttributeVals) {
				BasinElement2 upElem = model.findElementByName(reachName);
				// Skips reach names with no matching element and elements already linked to the
				// selected subbasin.
				if (upElem == null || upElem.isLinkedTo(selected.getName())) continue;
				reachElems.add(upElem);
			}
			for (BasinElement2 upElem: reachElems) {
				for (BasinElement2 e: subs) {
					if (upElem.isLinkedTo(e.getName())) {
						connections.add(e);
					}
				}
			}
			return connections;
		}
		// A subbasin with neither links nor a downstream element gives an empty list.
		return connections;
	
	}
	
	/**Returns the children of the element, with each junction replaced by its own expanded children. */
	public static List<BasinElement2> expandJunctions(BasinElement2 b) {
		// Depth-first: each nested junction is replaced in place by its own expanded children. The
		// child graph must not lead back to the same junction.
		List<BasinElement2> children = b.getChildElementsAll();
		List<BasinElement2> downstream = new ArrayList<BasinElement2>();
		for (BasinElement2 e : children) {
			if (e.getElementType().equals(ElementType.JUNCTION)) {
				downstream.addAll(expandJunctions(e));
			}
			else {
				downstream.add(e);
			}
		}
		return downstream;
	}
}
