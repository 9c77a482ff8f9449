package hms.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;

import java.util.concurrent.Callable;

/**
 * Creates a gridded parameter.
 */
public final class ParameterGridTask implements Callable
{
	/**
	 * The unique name of the data entry.
	 */
	private final String name;

	/**
	 * The description of the data entry.
	 */
	private final String description;

	/**
	 * Defines the type of grid.
	 */
	private final DataType gridType;

	/**
	 * Creates a new ParameterGridTask.
	 *
	 * @param name the unique name of the data entry
	 * @param description the description of the data entry
	 * @param gridType defines the type of grid
	 */
	public ParameterGridTask(final String name, final String description, final DataType gridType)
	{
		this.name = name;
		this.description = description;
		this.gridType = gridType;
	}

	/**
	 * Returns 0 once the grid is added, and -1 after reporting any Throwable, including Errors.
	 */
	public Integer execute() throws Exception
	{
		try
		{
			final DataSetCollection collection = DataStore.getGridData();

			final CropGrid cropGrid = CropGrid.create(name, gridType);
			// The description is set before the grid is added to the collection, so the grid is
			// stored already described.
			cropGrid.setDescription(description);
			collection.addGrid(cropGrid);

			return 0;
		}
		catch (final Throwable e)
		{
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception
	{
		return execute();
	}
}
