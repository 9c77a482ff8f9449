package hms.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.NodeType;
import hms.map.MapPanel;
import hms.geo.TaskManager;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataStore;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * Copies one named data entry to a new name and description, choosing the copy routine from the
 * node type. Like the other tasks here, it reports 0 on success and -1 after passing any exception
 * to the error processor.
 */
public class CopyTask implements Callable
{
	/**
	 * A logger.
	 */
	private final static Logger LOGGER = Logger.getLogger(CopyTask.class.getName());

	/**
	 * The type of data entry to copy.
	 */
	private final NodeType type;

	/**
	 * The name of the data entry to copy.
	 */
	private final String source;

	/**
	 * The name to assign to the copy.
	 */
	private final String target;

	/**
	 * The description to assign to the copy.
	 */
	private final String description;

	/**
	 * An optional context object, used by the execute method.
	 */
	private Object context = null;

	/**
	 * Creates a new CopyTask.
	 *
	 * @param type the type of the data entry to copy
	 * @param source the name of the data entry to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	public CopyTask(final NodeType type, final String source, final String target, final String description)
	{
		this.type = type;
		this.source = source;
		this.target = target;
		this.description = description;
	}

	/**
	 * Sets an optional context object used by the execute method.
	 *
	 * @param context the context object
	 */
	public void setContext(final Object context)
	{
		this.context = context;
	}

	/**
	 * Only the branch matching the type runs. A type that matches no branch copies nothing and
	 * still returns 0.
	 */
	public Integer execute() throws Exception
	{
		try
		{
			// All open project data is saved before copying, so the copy is made from the current
			// in-memory state.
			DataStore.getProject().saveAll();

			if (type.equals(NodeType.BASIN))
			{
				copyBasin(source, target, description);
			}
			else if (type.equals(NodeType.MET))
			{
				copyMet(source, target, description);
			}
			else if (type.equals(NodeType.CONTROL))
			{
				copyControl(source, target, description);
			}
			else if (type.equals(NodeType.TERRAIN))
			{
				copyTerrain(source, target, description);
			}
			else if (type.equals(NodeType.ZONE_CONFIGURATION))
			{
				// Zone configurations live inside a basin model, so the context must already be
				// set to the receiving BasinProxy. If it is null or of another type, the exception
				// is caught below and -1 is returned.
				copyBasinData((BasinModel3)this.context, source, target, description);
			}
			else if (type.hasGageType())
			{
				copyGage(type.getGageType(), source, target, description);
			}
			else if (type.hasTableType())
			{
				copyPairedData(type.getTableType(), source, target, description);
			}
			else if (type.hasGridType())
			{
				copyParameterGrid(type.getGridType(), source, target, description);
			}
			return 0;
		}
		catch (final Exception e)
		{
			// Exceptions are reported here instead of being thrown, so callers see only the -1
			// result.
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	/**
	 * Copies a basin model.
	 *
	 * @param source the name of the basin to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyBasin(final String source, final String target, final String description)
	{
		final Project project = DataStore.getProject();
		project.copyBasin(project.getBasinProxy(source), target, false);
		// The copy is looked up again by its target name, because copyBasin here returns no handle
		// to the new basin.
		final BasinModel3 basinProxy = project.getBasinProxy(target);

		final BasinModel2 basinModel = basinProxy.getModel();
		try
		{
			basinModel.setDescription(description);
		}
		finally
		{
			// Each getModel is paired with a release in finally, so the proxy is released even
			// when setting the description fails.
			basinProxy.release();
		}
	}

	/**
	 * Copies a met model.
	 *
	 * @param source the name of the met to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyMet(final String source, final String target, final String description)
	{
		final Project project = DataStore.getProject();
		project.copyMet(project.getMetProxy(source), target, false);
		// The copy is looked up again by its target name, the same way the basin copy is.
		final MetProxy metProxy = project.getMetProxy(target);

		final MetModel metModel = metProxy.getModel();
		try
		{
			metModel.setDescription(description);
		}
		finally
		{
			// The proxy is released in finally, the same way the basin copy does it.
			metProxy.release();
		}
	}

	/**
	 * Copies a terrain.
	 *
	 * @param source the name of the terrain to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyTerrain(final String source, final String target, final String description)
	{
		// The map panel may be absent. When one exists, its layer cache is cleared before the
		// terrain set changes.
		Optional.ofNullable(Hms.hmsFrame().getMapPanel()).ifPresent(MapPanel::clearLayerCache);

		final TaskManager taskManager = DataStore.getTaskManager();
		taskManager.copyTerrain(taskManager.getTerrain(source), target).setDescription(description);
	}

	/**
	 * Copies a control model.
	 *
	 * @param source the name of the control to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyControl(final String source, final String target, final String description)
	{
		final Project project = DataStore.getProject();
		// The control must be opened first, because copyControl and control() both work on the
		// control that is currently open.
		project.openControl(source);
		project.copyControl(target);
		project.control().setDescription(description);
		// The control is saved explicitly after its description changes.
		project.saveControl();
	}

	/**
	 * Copies basin data.
	 *
	 * @param basinProxy the proxy for the BasinModel that will receive the copy
	 * @param source the name of the data entry to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyBasinData(final BasinModel3 basinProxy, final String source, final String target, final String description)
	{
		final BasinModel2 basinModel = basinProxy.getModel();
		try
		{
			// The basin proxy is released in finally whether or not the copy succeeds.
			basinModel.copyZoneConfiguration(source, target, description);
		}
		finally
		{
			basinProxy.release();
		}
	}

	/**
	 * Copies a gage.
	 *
	 * @param gageType the type of the data entry to copy
	 * @param source the name of the data entry to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyGage(final GageType gageType, final String source, final String target, final String description)
	{
		DataStore.getGageData().copyGage(source, target, gageType);

		// The copy is read back by its target name. A null result is only logged, so the task
		// still returns 0.
		final DataEntry dataEntry = DataStore.getGageData().getGage(target, gageType);
		if (dataEntry == null)
		{
			LOGGER.info(() -> "Failed to copy gage: " + target);
			return;
		}

		// For gages, the description is stored through setDPart.
		dataEntry.setDPart(description);
	}

	/**
	 * Copies a paired data element.
	 *
	 * @param pairedDataType the type of the data entry to copy
	 * @param source the name of the data entry to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyPairedData(final PairedDataType pairedDataType, final String source, final String target, final String description)
	{
		DataStore.getPairedDataContainer().renameCopy(source, target, pairedDataType);

		// A paired data copy that cannot be found afterwards is logged, not treated as an error.
		final PairedData pairedData = DataStore.getElementFor(target, pairedDataType);
		if (pairedData == null)
		{
			LOGGER.info(() -> "Failed to copy paired data: " + target);
			return;
		}

		pairedData.setDescription(description);
	}

	/**
	 * Copies a parameter grid.
	 *
	 * @param dataType the type of the data entry to copy
	 * @param source the name of the data entry to copy
	 * @param target the name to assign to the copy
	 * @param description the description to assign to the copy
	 */
	private static void copyParameterGrid(final DataType dataType, final String source, final String target, final String description)
	{
		DataStore.getGridData().setGridLabel(source, target, dataType);

		// A missing grid after the copy is logged, and the task still reports success.
		final CropGrid cropGrid = DataStore.getGridData().getGrid(target, dataType);
		if (cropGrid == null)
		{
			LOGGER.info(() -> "Failed to copy parameter grid: " + target);
			return;
		}

		cropGrid.setDescription(description);
	}

	@Override
	public Object call() throws Exception
	{
		return execute();
	}
}
