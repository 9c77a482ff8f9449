package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

/**
 * Removes an item from a frequency analysis
 */
public class RemoveFrequencyItem implements Callable {

	/**
	 * The name of the analysis.
	 */
	private final String name;

	/**
	 * The name of the item.
	 */
	private final String itemId;

	/**
	 * Constructor
	 * @param name
	 * @param itemId
	 */
	public RemoveFrequencyItem(String name, String itemId) {
		this.name = name;
		this.itemId = itemId;
	}

	/**
	 * Removes the specified item
	 * @return 0 if successful
	 * @throws Exception
	 */
	public Integer removeItem() throws Exception {
		try {
			// A missing analysis or item throws inside the try and is reported, returning -1.
			FrequencyAnalysis fa = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().findAnalysis(name);
			boolean result = fa.removeItem(fa.getItem(itemId));
			// Only a true removal returns 0; false becomes -1.
			if (result == true)
				return 0;
			else
				return -1;
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return removeItem();
	}

}
