/*
 * Edits the file that discretizes a subbasin. The form shows the basin and name rows from the base
 * panel, then a file path field with a button that opens a file chooser. The field starts from the
 * subbasin's current discretization path, and a DiscretizationBasinListener rewrites it when the
 * discretization changes. apply builds a FileDiscretization from the field's text and stores it on
 * the subbasin; for HDF files it first reads the boundary connections. dispose unregisters the
 * listener so it stops writing into this panel.
 */
package hms.gui.basin;

import hms.IconStore;
import hms.Messages;
import hms.geometry.hdf.GeometryReader;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileDiscretization;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DiscretizationPanel extends BasinPanel2
	{
	/**
	 * Holds the discretization file path. It is package-private because
	 * DiscretizationBasinListener sets its original text.
	 */
	final ValueField fileField;

	private final transient Subbasin basin4;
	/**
	 * Created in the constructor and unregistered in dispose.
	 */
	private final transient BasinListenerAdapter2 basinListener2;

	public DiscretizationPanel(Subbasin basin, BasinModel2 parent)
		{
		super(basin, parent);
		this.basin4 = basin;
		basinListener2 = new DiscretizationBasinListener(this, basin);

		// Three columns hold a label, a value and a narrow third cell for the chooser button or a
		// filler. Column 1 has weight 1 and takes all extra width, while the other columns keep
		// weight 0.
		TableLayout panelLayout = new TableLayout(4, 3);
		panelLayout.setColumnFraction(0, 0.75);
		panelLayout.setColumnFraction(1, 0.50);
		panelLayout.setColumnFraction(2, 1.0);
		panelLayout.setColumnAlignment(0, TableLayout.LEFT);
		panelLayout.setColumnAlignment(1, TableLayout.FILL);
		panelLayout.setRowAlignment(0, TableLayout.MIDDLE);
		panelLayout.setRowAlignment(1, TableLayout.MIDDLE);
		panelLayout.setRowAlignment(2, TableLayout.MIDDLE);
		panelLayout.setRowAlignment(3, TableLayout.MIDDLE);
		panelLayout.setInsets(12, 4, 4, 4);
		panelLayout.setHorizontalGap(2);
		panelLayout.setVerticalGap(4);
		panelLayout.setRowSizing(0, 0, TableLayout.PREFERRED);
		panelLayout.setRowSizing(1, 0, TableLayout.PREFERRED);
		panelLayout.setRowSizing(2, 0, TableLayout.PREFERRED);
		panelLayout.setRowSizing(3, 0, TableLayout.PREFERRED);

		panelLayout.setColumnSizing(0, 0, TableLayout.PREFERRED);
		panelLayout.setColumnWeight(0, 0.0D);
		panelLayout.setColumnWeight(1, 1D);
		panelLayout.setColumnWeight(2, 0.0D);
		final FormLabel fileLabel = new FormLabel(Messages.getString("File_L"), true);
		fileLabel.setToolTipText(Messages.getString("File_TT"));

		fileField = new ValueField("", DataFormats.FILE_PATH.getFormat());
		// The chooser button is sized as a square whose sides match the field's minimum, maximum,
		// preferred and current heights, so it lines up with the field in its row.
		int minHeight = (int) fileField.getMinimumSize().getHeight();
		int maxHeight = (int) fileField.getMaximumSize().getHeight();
		int prefHeight = (int) fileField.getPreferredSize().getHeight();
		int height = (int) fileField.getSize().getHeight();

		final JButton fileButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
		fileButton.setMinimumSize(new Dimension(minHeight, minHeight));
		fileButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
		fileButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
		fileButton.setSize(height, height);
		fileButton.setToolTipText(Messages.getString("File_TT"));
		fileButton.addActionListener(e -> chooseFile());
		final String discretizationPath = basin.getDiscretization().getPath();
		// The subbasin's current path is set as the field's original text.
		fileField.setOriginalText(discretizationPath);

		// Components fill the table row by row, three cells per row. Each row therefore adds
		// exactly three components, and fillers pad the rows that have no button.
		this.setLayout(panelLayout);

		this.add(basinNameLabel);
		this.add(basinNameValue);
		this.add(createFiller());

		this.add(nameLabel);
		this.add(nameValue);
		this.add(createFiller());

		this.add(fileLabel);
		this.add(fileField);
		this.add(fileButton);
		}

	@Override
	public boolean apply()
		{
		// For an HDF file the boundaries are read from the area and mesh that share the
		// subbasin's name. Any other file type gets an empty boundary list.
		final String filePath = fileField.getText();
		final List<TwoDConnection> boundaries = new ArrayList<>();
		if(GeometryReader.isHdfFile(filePath))
			{
			final String subbasinName = basin4.getName();
			// The area and the mesh are both looked up by the subbasin's name, and the builder is
			// given readGeometry(false). Only the boundary list is taken from the reader.
			final GeometryReader geometryReader = GeometryReader.newBuilder()
					.path(filePath)
					.areaName(subbasinName)
					.meshName(subbasinName)
					.subbasin(basin4)
					.readGeometry(false)
					.build();
			final List<TwoDConnection> boundariesFromHdf = geometryReader.getBoundaryList();
			boundaries.addAll(boundariesFromHdf);
			}
		// The discretization is rebuilt on every apply, even if the path is unchanged. A non-HDF
		// path gets an empty boundary list.
		final FileDiscretization fileDiscretization = FileDiscretization.builder()
				.path(filePath)
				.setElements(boundaries)
				.build();
		basin4.setDiscretization(fileDiscretization);
		// No branch here returns false; an exception from the HDF reader is not caught in this
		// method.
		return true;
		}

	/**
	 * Opens a file chooser in the last used directory with only the discretization-file filter,
	 * and preselects the field's current path.
	 */
	private void chooseFile()
		{
		final String basinStore = ProjectDataRegistry.getSettings().getLastDirectory();
		final JFileChooser dlgOpen = new JFileChooser(basinStore);
		dlgOpen.setDialogTitle(Messages.getString("discretization_file_selection"));

		final Dimension dialogSize = new Dimension(600, 400);
		dlgOpen.setMinimumSize(dialogSize);
		dlgOpen.setPreferredSize(dialogSize);
		// With the all-files filter turned off, the extension filter is the only choice the user
		// sees.
		dlgOpen.setAcceptAllFileFilterUsed(false);

		final FileNameExtensionFilter filter = new FileNameExtensionFilter("Discretization files (*.mod, *.sqlite, *.hdf5, *.hdf)", "mod", "sqlite", "hdf5", "hdf");
		dlgOpen.addChoosableFileFilter(filter);

		final String oldFilePath = fileField.getText();
		dlgOpen.setSelectedFile(new File(oldFilePath));

		final int returnValue = dlgOpen.showOpenDialog(this);
		if (returnValue == JFileChooser.APPROVE_OPTION)
			{
			final File file = dlgOpen.getSelectedFile();
			// The regex is case-sensitive and anchored at the end. For example, "mesh.hdf" is
			// written to the field but "mesh.HDF" is not, and in that case the field keeps its old
			// text.
			if(file.toString().matches(".*\\.(mod|sqlite|hdf5|hdf)$"))
				{
				fileField.setText(file.toString());
				}
			// The parent directory is recorded for any approved file, including one that failed
			// the extension check above.
			ProjectDataRegistry.getSettings().setLastDirectory(file.getParent());
			}
		}

	@Override
	public void dispose()
		{
		super.dispose();
		// Unregistering stops the listener from writing into fileField after the panel is gone.
		Optional.ofNullable(basinListener2).ifPresent(ComponentEventAdapter::unregister);
		}
	}
