package hms.model.met.energybudget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The elevation bands of the elements of a snowmelt method, recorded by element name in the order
 * the elements created them.
 */
@Deprecated
public class BandRecords {
	private final Map<String, List<String>> bands = new LinkedHashMap<>();

	/** Records band bandName of element elementName; a band already recorded is kept once. */
	public synchronized void addRecord(String elementName, String bandName) {
		List<String> list = bands.computeIfAbsent(elementName, k -> new ArrayList<>());
		if (!list.contains(bandName)) {
			list.add(bandName);
		}
	}
}
