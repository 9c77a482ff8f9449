package hms.gui;

import hms.Hms;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.ValueField;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;

/**
 * A button that opens a file chooser and writes the chosen path into a ValueField. Its last
 * location is kept in a properties file named after propertiesKey in the app data directory.
 */
public class FileBrowseButton extends JButton {
	
	/* The keyword for getting the properties of the browse in the property file. */
	private String propertiesKey;
	
	/* A filter for the file chooser. */
	private ExtensionFileFilter fileFilter;
	
	/* The text field to place the selected file name. */
	private ValueField textTarget;
	private static final Logger LOGGER = Logger.getLogger(FileBrowseButton.class.getName());

	public FileBrowseButton() {
		super();
	}
	
	public FileBrowseButton(Icon icon) {
		super(icon);
	}
	
	/*
	 * ===== PUBLIC METHODS =====
	 */
	
	public void setFileFilter(ExtensionFileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}
	
	public void setTextTarget(ValueField textTarget) {
		this.textTarget = textTarget;
		// The button is sized to match the target panel.
		ComponentLinker.sizeButtonLike(this, textTarget);
	}
	
	public void setPropertiesKey(String propertiesKey) {
		this.propertiesKey = propertiesKey;
	}
	
	public void setKey(String propertiesKey) {
		setPropertiesKey(propertiesKey);
	}

	public void setPreferenceKey(String propertiesKey) {
		setPropertiesKey(propertiesKey);
	}

	/**
	 * The remembered browse location, or null when none is stored.
	 */
	public File getDirectory() {
		return loadLocation();
	}

	public File getFile() {
		return loadLocation();
	}

	/**
	 * Save the new browse location to the properties file
	 * @param file with the location
	 */
	public void saveLocation(File file) {
		// Chop off file extension
		if (propertiesKey.endsWith(".properties"))
			propertiesKey = propertiesKey.replace(".properties", "");

		// propertiesKey must be set. With the suffix stripped, keys "basin.properties" and "basin"
		// both use basin.properties.
		Path location = Paths.get(FileUtil.getAppDataDirectory() + File.separator + propertiesKey + ".properties");
		if (Files.notExists(location.getParent())) {
			try {
				// Only the last folder is created, not missing ancestors. A failure is only
				// logged, and the write below then fails and is logged too.
				Files.createDirectory(location.getParent());
			} catch (IOException e) {
				LOGGER.log(Level.INFO, e.toString());
			}
		}
		try (OutputStream os = Files.newOutputStream(location, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
			Properties properties = new Properties();
			properties.setProperty("browse_location", file.getPath());
			properties.store(os, null);
		} catch (IOException e) {
			LOGGER.log(Level.INFO, e.toString());
		}
	}

	public void saveLocationPath(String path) {
		saveLocation(new File(path));
	}
	
	public File loadLocation() {
		// Returns null when the file is missing, has no browse_location, names a path that no
		// longer exists, or cannot be read.
		String key = (propertiesKey != null && propertiesKey.endsWith(".properties"))
				? propertiesKey.replace(".properties", "") : propertiesKey;
		Path location = Paths.get(FileUtil.getAppDataDirectory() + File.separator + key + ".properties");
		if (Files.exists(location)) {
			try (InputStream is = Files.newInputStream(location)) {
				Properties properties = new Properties();
				properties.load(is);
				String loc = properties.getProperty("browse_location");
				if (loc == null) {
					return null;
				}
				if (Files.exists(Paths.get(loc))) {
					return new File(loc);
				}
			} catch (IOException e) {
                LOGGER.log(Level.INFO, e.toString());
            }
		}
		return null;
	}
	
	public void browse() {
		// Without a target there is nowhere to put the result, so nothing happens.
		if (textTarget == null) {
			return;
        }
		
		JFileChooser jFileChooser = new JFileChooser();
		if (fileFilter != null) {
			jFileChooser.addChoosableFileFilter(fileFilter);
			jFileChooser.setFileFilter(fileFilter);
		}
		
		File location = loadLocation(); //returns null if not set
		File defaultLocation = new File(ProjectDataRegistry.getSettings().getDirectory());
		// A remembered location takes priority over the project directory. Whichever is chosen is
		// applied only if it exists.
		File toSet = (location != null)? location : defaultLocation;
		
		if (toSet.exists()) {
			jFileChooser.setCurrentDirectory(toSet);
		}
		
		int ret = jFileChooser.showDialog(Hms.hmsFrame(), "Select");
		if (ret == JFileChooser.APPROVE_OPTION) {
			File selectedFile = jFileChooser.getSelectedFile();
			//save the new Parent
			ProjectDataRegistry.getSettings().setLastDirectory(selectedFile.getParent());
			String fpath = selectedFile.getPath();
			textTarget.setText(fpath);
		}
	}
}
