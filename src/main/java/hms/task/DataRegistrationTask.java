package hms.task;

import hms.ErrorProcessor;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.Measurable;
import hms.model.data.PairedDataType;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.util.Iterator;

/**
 * Registers data references.
 * 
 */
public class DataRegistrationTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private DataSource2 entries;

	/**
	 * Constructor.
	 */
	public DataRegistrationTask(DataSource2 entries) {

		this.entries = entries;

	}

	/**
	 * Performs the registration.
	 * 
	 * @return Integer count of number of data items registered.
	 */
	public Integer compute() throws Exception {

		try {

			// An empty source registers nothing and returns 0 without touching the stores.
			if(this.entries.isEmpty() ) {

				return 0;

			}

			int count = 0;

			/*
			 * Get a reference to the Element store. Register data stores once 
			 * only with no duplication.
			 */
			PairedDataContainer2 elements = 
				ProjectDataRegistry.getPairedDataContainer();

			// Add the new paired data or gage.
			for(Iterator i = this.entries.iterator(); i.hasNext(); ) {

				GageReference e = (GageReference)i.next();

				String name = e.getName();

				Measurable dataType = e.getType();

				// Type 0: gage.
				if(dataType.getDataType() == 0) {

					// Each entry is added only when no entry of that name and type exists, so
					// repeated runs do not duplicate data and count only new additions.
					if(ProjectDataRegistry.getGageData().findGage(name, (GageType)dataType) == null) {

						ProjectDataRegistry.getGageData().addGage(name, "", (GageType)dataType);

						count++;

					}

				// Type 1: paired data.
				} else if(dataType.getDataType() == 1) {

					if(elements.findData(name, (PairedDataType)dataType) == null) {

						elements.addData(name, "", (PairedDataType)dataType);

						count++;

					}

				// Type 2: grid.
				} else if(dataType.getDataType() == 2) {

					// Grid entries that are not DataType instances are skipped silently.
					if(dataType instanceof DataType) {

						DataType dt = (DataType)dataType;

						if(ProjectDataRegistry.getGridData().findGrid(name, dt) == null) {

							CropGrid g = CropGrid.create(name, dt);

							ProjectDataRegistry.getGridData().addGrid(g);

							count++;

						}

					}

				}

			}

			return new Integer(count);

		} catch(Throwable t) {

			ErrorProcessor.notifyError(t);

			// Errors return null rather than a count, so callers must check before unboxing.
			return null;

		}

	}

	/**
	 * Calls the task.
	 *
	 * @return an Integer value.
	 * @throws java.lang.Exception.
	 */
	public Object call() throws Exception {

		return this.compute();

	}

}
