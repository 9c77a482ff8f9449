package hms.task;

import hec.io.PairedDataContainer;

import hms.ErrorProcessor;
import hms.cache.ConvergenceResult;
import hms.cache.MarkovSubItem;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataType;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.math3.util.ResizableDoubleArray;

/**
 * Exports the Markov chain samples of an optimization run as paired data tables
 */
public class ExportMarkovTables implements Callable {

	/**
	 * The name of the optimization run
	 */
	private String runName;

	/**
	 * The paired data label for the datasets
	 */
	private String tableLabel;

	/**
	 * The paired data description for the datasets
	 */
	private String tableDescription;

	/**
	 * Constructor
	 * 
	 * @param runName
	 * @param tableLabel
	 * @param tableDescription
	 */
	public ExportMarkovTables(String runName, String tableLabel, String tableDescription) {
		this.runName = runName;
		this.tableLabel = tableLabel;
		this.tableDescription = tableDescription;
	}

	/**
	 * @return 0 if successful, -1 if the run cannot be found or a table name is taken, -2 if the run is not a markov chain run, -3 if the optimizaiton has not been run, -4 if there are no markov tables
	 * @throws Exception
	 */
	public Integer exportTables() throws Exception {

		try {

			// get the run
			TrialProject project = ProjectDataRegistry.getProject().getOptimizationManager().findByName(runName);
			// Codes -1 to -4 distinguish missing run, wrong search type, not yet run and no cached
			// result.
			if (project == null)
				return new Integer(-1);

			// check if it's a markov run
			if (project.getSearchType().equals(SearchType.MARKOV) == false)
				return new Integer(-2);

			// check if it's been run
			if (project.hasResults() == false)
				return new Integer(-3);

			// retrieve the convergence data
			ConvergenceResult result = ProjectDataRegistry.getOptimizationResults()
					.getResult(project.getKey(), true);
			if (result == null)
				return new Integer(-4);

			// get the paired data storage
			PairedDataContainer2 storage = ProjectDataRegistry.getPairedDataManager();

			// if the label or description are blank,
			// use some default values
			if (tableLabel == null || tableLabel.length() == 0)
				tableLabel = storage.uniqueName(PairedDataType.PARAMETER_VALUE, "");
			// A null description becomes empty, so no leading space is added before the item name
			// below.
			if (tableDescription == null)
				tableDescription = "";

			// create the tables
			List items = result.getVariables();
			int tableCount = 1;
			// tableCount starts at 1 and rises per item, giving labels like "label (1)", "label
			// (2)".
			for (Iterator i = items.iterator(); i.hasNext(); tableCount++) {
				// get the beta
				MarkovSubItem word = (MarkovSubItem) i.next();

				// get the record data for the beta
				String label = tableLabel + " (" + Integer.toString(tableCount) + ")";
				StringBuilder descBuilder = new StringBuilder(tableDescription);
				if (descBuilder.length() > 0)
					descBuilder.append(" ");
				descBuilder.append(word.getDataSpecName());
				String description = descBuilder.toString();

				DataRecord record = (DataRecord) storage.createPairedData(label, description, PairedDataType.PARAMETER_VALUE);
				// a name already taken is reported (10532) and makes no table
				if (record == null)
					return new Integer(-1);
				record.setUnits(word.getUnits());

				// now store the beta sample data
				int numberCurves = word.getCount();
				ResizableDoubleArray data = new ResizableDoubleArray();
				// Curves are 1-based; only the first y ordinate array of each non-empty curve is
				// appended.
				for (int curveIndex = 1; curveIndex <= numberCurves; curveIndex++) {
					PairedDataContainer pdc = word.readPairedData(curveIndex);
					if (pdc != null && pdc.numberCurves > 0 && pdc.numberOrdinates > 0) {
						data.addElements(pdc.yOrdinates[0]);
					}
				}

				// store the first y value
				// index, parmValue
				double[] contents = data.getElements();
				String[][] values = new String[contents.length][2];
				// Rows are 1-based index and value pairs, e.g. samples [0.5, 0.7] give rows
				// "1","0.5" and "2","0.7".
				for (int index = 0; index < contents.length; index++) {
					values[index][0] = String.valueOf(index + 1);
					values[index][1] = String.valueOf(contents[index]);
				}
				record.writeValues(values);
			}

			return new Integer(0);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
			// Any exception reuses -1, the same code as a missing run.
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return exportTables();
	}

}
