/*
 * Keeps Monte Carlo table sampling pointed at its paired-data table after a rename. When a
 * parameter-value table is renamed, it walks every analysis in the store's shared component list
 * and rewrites each matching table-sampling method's table name.
 */
package hms.model.montecarlo;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Listener for renamed monte carlo parameters.
 */
class MonteCarloParameterListener extends PairedDataListener
{

	/**
	 * Monte Carlo analysis store.
	 */
	final MonteCarloStore f_store;
	
	/**
	 * Constructor.
	 * @param store monte carlo store
	 * @param dataStore data store
	 */
	MonteCarloParameterListener(final MonteCarloStore store, PairedDataContainer2 dataStore)
	{
		super(dataStore);
		f_store = store;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see hms.model.data.PairedDataListener#onPairedDataRenamed(java.lang.String,
	 *      hms.model.data.PairedData)
	 */
	@Override
	public void onPairedDataRenamed(String oldName, PairedData paired)
	{
		
		// Renames of other paired data types return without scanning any analysis.
		if(paired.getType() != PairedDataType.PARAMETER_VALUE)
			return;
		
		for(MonteCarloAnalysis mca : f_store.f_components)
		{
			for(MonteCarloParameter param : mca.getParameterList())
			{
				SamplingMethodBase base = param.getSampling();
				// Parameters with no sampling method are skipped.
				if(base == null)
					continue;
				SamplingMethodType type = base.getType();
				// Only these three types are cast to TableSamplingMethod; parameters using any
				// other type are left unchanged.
				if(type.equals(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX) 
						|| type.equals(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX)
						|| type.equals(SamplingMethodType.SPECIFIED_SEQUENCE))
				{
					TableSamplingMethod method = (TableSamplingMethod) base;
					// The match is an exact, case-sensitive String comparison against the old
					// name.
					if(oldName.equals(method.getTableName()))
					{
						method.setTableName(paired.getPatternName());
					}
				}
			}
		}
	}
}
