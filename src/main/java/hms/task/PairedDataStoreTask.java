/*
 * Creates one paired-data entry of the stored table type through the shared container, passing
 * sourceName and targetName as the first two arguments. The result is 0 on success or -1 after any
 * Throwable is reported.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;

import java.util.concurrent.Callable;

public class PairedDataStoreTask implements Callable
{
	private String sourceName;
	private String targetName;
	private PairedDataType tableType;

	public PairedDataStoreTask(String sourceName, String targetName, PairedDataType tableType)
	{
		this.sourceName = sourceName;
		this.targetName = targetName;
		this.tableType = tableType;
	}

	public Integer execute() throws Exception
	{
		try
		{
			DataStore.getPairedDataContainer().createPairedData(sourceName, targetName, tableType);
			return new Integer(0);
		}
		catch (Throwable e)
		{
			ErrorProcessor.notifyError(e);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception
	{
		return execute();
	}
}
