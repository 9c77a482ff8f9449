/*
 * Enumerates the transform methods, each carrying an internal name, a message key for its display
 * name and an order index for sorting. Lookups by internal or display name fall back to
 * UNSPECIFIED_TRANSFORM. getTransformNames builds the sorted choice list with No Transform first,
 * and createTransform dispatches to each method's parameter factory.
 */
package hms.model.basin.transform;

import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public enum TransformMethod implements ModelMethod
{
	CLARK("Clark", "TCL_Name", 0),
	KINEMATIC_WAVE("Kinematic Wave", "TKW_Name", 1),
	MOD_CLARK("Modified Clark", "TMO_Name", 2),
	S_GRAPH_TRANSFORM("User-Specified S-Graph", "TSG_Name", 5),
	SCS_TRANSFORM("SCS", "TSC_Name", 4),
	SNYDER("Snyder", "TSN_Name", 3),
	TABULAR_TRANSFORM("User-Specified UH", "TUH_Name", 6),
	TRANSFORM_NONE("No Transform", "TNN_Name", -1),
	TWO_D_DIFFUSION_WAVE("2D Diffusion Wave", "TDW_Name", 7),
	UNSPECIFIED_TRANSFORM("Unspecified", "", -1);

	private String _internalName;
	private String _displayStringKey;
	private int _orderIndex;

	private TransformMethod(String internalName, String displayStringKey, int orderIndex)
	{
		this._internalName = internalName;
		this._displayStringKey = displayStringKey;
		this._orderIndex = orderIndex;
	}

	/**
	 * Compares against toString, which is the internal name, ignoring case; null or unmatched
	 * input returns UNSPECIFIED_TRANSFORM.
	 */
	public static TransformMethod fromName(String name)
	{
		TransformMethod[] methods = values();
		for (int i = 0; i < methods.length; i += 1)
		{
			if (methods[i].toString().equalsIgnoreCase(name))
			{
				return methods[i];
			}
		}
		return UNSPECIFIED_TRANSFORM;
	}

	@Override
	public String toString()
	{
		return this._internalName;
	}

	public static Vector<String> getTransformNames()
	{
		Vector vector = new Vector(values().length);
		// Every method except TRANSFORM_NONE and UNSPECIFIED_TRANSFORM is listed and sorted. No
		// Transform is then put at index 0, so it heads the list regardless of the sort.
		EnumSet lossMethods = EnumSet.complementOf(EnumSet.of(TRANSFORM_NONE, new TransformMethod[]
		{ UNSPECIFIED_TRANSFORM }));
		Iterator indexer = lossMethods.iterator();
		while (indexer.hasNext())
		{
			TransformMethod methodName = (TransformMethod) indexer.next();

			vector.add(methodName.getDisplayName());
		}
		if (!ProjectDataRegistry.isLoaded())
		{
		}
		Collections.sort(vector, DataUtil.getStringComparator());
		vector.add(0, TRANSFORM_NONE.getDisplayName());
		return vector;
	}

	@Override
	public String getDisplayName()
	{
		return hms.Messages.getString(this._displayStringKey);
	}

	/** The display name, as the element tables name it. */
	public String getName()
	{
		return getDisplayName();
	}

	public static int getOrderIndex(TransformMethod method)
	{
		return method._orderIndex;
	}

	public static List<TransformMethod> sortByOrder(List<TransformMethod> methods)
	{
		// Insertion sort: each method goes before the first entry with a larger order index, so
		// equal indexes keep their input order. For example, [SNYDER 3, CLARK 0, TRANSFORM_NONE
		// -1] becomes [CLARK, SNYDER] and then [TRANSFORM_NONE, CLARK, SNYDER].
		List sorted = new ArrayList();
		// A null or empty input yields a new empty list rather than null.
		if ((methods == null) || (methods.size() < 1))
		{
			return sorted;
		}
		sorted.add(methods.get(0));
		for (int i = 1; i < methods.size(); i += 1)
		{
			TransformMethod method = methods.get(i);
			int order = getOrderIndex(method);
			boolean inserted = false;
			for (int j = 0; j < sorted.size(); j += 1)
			{
				TransformMethod nextMethod = (TransformMethod) sorted.get(j);
				int nextOrder = getOrderIndex(nextMethod);
				if (order < nextOrder)
				{
					sorted.add(j, method);
					inserted = true;
					break;
				}
			}
			if (!inserted)
			{
				sorted.add(method);
			}
		}
		return sorted;
	}

	/**
	 * Matches the text hms.Messages returns through getDisplayName, ignoring case; no match
	 * returns UNSPECIFIED_TRANSFORM.
	 */
	public static TransformMethod fromDisplayName(String name)
	{
		TransformMethod[] methods = values();
		for (int i = 0; i < methods.length; i += 1)
		{
			if (methods[i].getDisplayName().equalsIgnoreCase(name))
			{
				return methods[i];
			}
		}
		return UNSPECIFIED_TRANSFORM;
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.TRANSFORM;
	}

	public static Parameter<?> createTransform(TransformMethod method, String descriptor, int position)
	{
		Parameter transform = null;
		// TRANSFORM_NONE and TABULAR_TRANSFORM return null. Methods with no case here,
		// TWO_D_DIFFUSION_WAVE and UNSPECIFIED_TRANSFORM, throw with the internal name in the
		// message.
		switch (method)
		{
		case TRANSFORM_NONE:
		case TABULAR_TRANSFORM:
			break;
		case CLARK:
			transform = ClarkTransform.findParameter(descriptor, position);
			break;
		case KINEMATIC_WAVE:
			transform = KinematicWave.createParameter(descriptor, position);
			break;
		case SCS_TRANSFORM:
			transform = ScsTransform.createParameter(descriptor, position);
			break;
		case SNYDER:
			transform = SnyderTransform.createParameter(descriptor, position);
			break;
		case MOD_CLARK:
			transform = ModClarkTransform.createParameter(descriptor, position);
			break;
		case S_GRAPH_TRANSFORM:
			transform = SGraphTransform.findParameter(descriptor, position);
			break;
		default:
			throw new IllegalArgumentException("method = " + method.toString());
		}
		return transform;
	}
}
