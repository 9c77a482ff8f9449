/*
 * Reads the terrain and reconditioned-output paths from the selected basin's GIS store, checks
 * with GDAL that band 1 of the terrain grid declares a no-data value, then opens the
 * reconditioned-terrain dialog for the output path. The basin model is held only while the two
 * paths are read. When the output file already exists, the user must choose Continue before the
 * dialog opens.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;

public class CreateReconditionedTerrainAction extends AbstractAction
{
	
	private static final Logger LOGGER = Logger.getLogger(CreateReconditionedTerrainAction.class.getName());
	
	public CreateReconditionedTerrainAction()
	{
		super(Messages.getString("GS_CreateReconditionedTerrain"), IconStore.getIcon("EX_Basin")); //$NON-NLS-1$
	}

	public void actionPerformed(ActionEvent e)
	{		
		// The basin record hands out its model through acquireModel and must get release back.
		BasinModel3 basinRecord = ProjectDataRegistry.getBasinRecord();
		BasinModel2 basin = basinRecord.acquireModel();
		
		String terrainGridPath;
		String outputPath;
		try
		{
			BasinGisStore gisStoreToUse = basin.getGisStore();
			terrainGridPath = gisStoreToUse.getTerrainFilePath();

			outputPath = gisStoreToUse.getReconditionedFilePath();
		}
		finally
		{
			// Release sits in finally so the model is given back even if reading the GIS store
			// throws.
			basinRecord.release();
		}

		// GDAL's GetNoDataValue fills element 0 of this one-slot array and leaves it null when the
		// band has no no-data value.
		Double[] nodata = new Double[1];
		Dataset dset = gdal.Open(terrainGridPath);
		Band band = dset.GetRasterBand(1);
		band.GetNoDataValue(nodata);
		// Band and dataset are deleted right after the read, so no GDAL handle stays open while
		// dialogs are shown.
		band.delete();
		dset.delete();

		// the terrain grid must define a no-data value
		try
		{
			// Unboxing a null entry throws here, which is how a missing no-data value is detected.
			nodata[0].doubleValue();
		}
		catch (NullPointerException npe)
		{
			LOGGER.log(Level.WARNING, npe, npe::getMessage);
			String msg = Messages.getString("GS_CreateReconditionedTerrain_NoDataError");
			String title = Messages.getString("GS_CreateReconditionedTerrain");
			int option = JOptionPane.showConfirmDialog(Hms.hmsFrame(), msg, title, JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE, null);
			// With DEFAULT_OPTION, dismissing the message by OK or by closing ends the action.
			if (option == JOptionPane.CLOSED_OPTION || option == JOptionPane.OK_OPTION)
			{
				return;
			}
		}

		if (Files.exists(Paths.get(outputPath)))
		{
			String msg = Messages.getString("GS_CreateReconditionedTerrain_Warning");
			String title = Messages.getString("GS_CreateReconditionedTerrain");
			Object[] options = {Messages.getString("GS_CreateReconditionedTerrain_Continue"),
					Messages.getString("GS_CreateReconditionedTerrain_Cancel")};
			int n = JOptionPane.showOptionDialog(Hms.hmsFrame(), msg, title, JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			// Index 1 is Cancel, also the default button; closing the dialog counts as cancel.
			if (n == JOptionPane.CLOSED_OPTION || n == 1)
			{
				return;
			}
			else
			{
				Hms.hmsDialogManager().showReconditionedTerrainDialog(outputPath, Hms.hmsFrame());
				return;
			}
		}
		else
		{
			Hms.hmsDialogManager().showReconditionedTerrainDialog(outputPath, Hms.hmsFrame());
		}
	}
}
