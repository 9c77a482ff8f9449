package hms.task;

import hms.ErrorProcessor;
import hms.model.ModelBase;
import hms.model.basin.BasinModel2;
import hms.model.data.DataSource2;
import hms.model.met.MetModel;
import hms.util.FileUtil;

import java.io.File;

/**
 * Writes a basin model or met model to a file.
 * 
 */
public class ModelWriteTask implements java.util.concurrent.Callable {

	/**
	 * The model to be written.
	 */
	private ModelBase model;

	/**
	 * The File to which contents will be written.
	 */
	private File file;

	/**
	 * The data source of the model being written.
	 */
	private DataSource2 data;

	/**
	 * Flag passed on to writeModel().
	 */
	private boolean overwrite;

	/**
	 * Constructor.
	 */
	public ModelWriteTask(ModelBase model, File file, DataSource2 data) {

		this.model = model;

		this.file = file;

		this.data = data;

		// Writes default to not overwriting unless setOverwrite is called.
		this.overwrite = false;

	}

	/**
	 * Sets the overwrite flag for the model write operation.
	 */
	public void setOverwrite(boolean state) {

		this.overwrite = state;

	}

	/**
	 * Runs the task.
	 * 
	 * @return <code>true</code> if the model was written, <code>false</code>
	 *         for an unsupported model type, <code>null</code> on error.
	 */
	public Boolean compute() throws Exception {

		try {

			// BasinModel2 is tested first; a model that is neither type yields false without
			// writing anything.
			if(this.model instanceof BasinModel2) {

				FileUtil
					.writeModel((BasinModel2)this.model,
						this.file, this.data, this.overwrite);

				return new Boolean(true);

			} else if(this.model instanceof MetModel) {

				FileUtil
					.writeModel((MetModel)this.model, this.file, this.data,
						this.overwrite);

				return new Boolean(true);

			}

			return new Boolean(false);

		} catch(Throwable t) {

			// Errors give null, distinct from false for an unsupported model, so callers must
			// check for null before unboxing.
			ErrorProcessor.notifyError(t);

			return null;

		}

	}

	/**
	 * Calls the task.
	 *
	 * @return a Boolean value.
	 * @throws java.lang.Exception.
	 */
	public Object call() throws Exception {

		return this.compute();

	}

}
