package hms.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Optional;

/**
 * asynchronously deletes the files specified by an optional extension from 
 * a directory and deletes the directory based on a parameter.
 */
public class FileDeleter extends FileTreeOperation implements FileFilter, 
  Runnable {
  /** removes the directory if it is empty afterwards and this is true. */
	private boolean removeEmptyDirs;
	/** file suffix to limit delete operation to. */
	private String extension;

	/**
	 * FileDeleter constructor.
	 * @param f directory File object.
	 * @param removeEmptyDirs true to remove the directory when it is empty.
	 * @param e extension to remove, empty to remove all files.
	 */
	public FileDeleter(File f, boolean removeEmptyDirs, Optional<String> e) {
		super(f);
		this.removeEmptyDirs = removeEmptyDirs;
		// Lowercasing the extension here and the file's extension in accept makes matching
		// case-insensitive. e must be a non-null Optional.
		extension = "";
		if (e.isPresent() == true) {
			extension = e.get().toLowerCase();
		}
	}

	/**
	 * performs the delete operation.
	 */
	@Override
	public void run() {
		File file = getRoot();
		// Nothing is deleted when the root is missing or is not a directory.
		if ((file == null) || (file.exists() == false) ||
			  (file.isDirectory() == false)) {
			return;
		}

		// Only matching files directly in the root are deleted. Subdirectories and their contents
		// remain.
		File[] files = file.listFiles(this);
		for (File currentFile : files) {
			deleteEntry(currentFile);
		}

		if (removeEmptyDirs == true) {
			// The root is removed only when nothing at all is left, neither subdirectories nor
			// non-matching files.
			String[] fileList = file.list();
			if (fileList.length == 0) {
				deleteEntry(file);
			}
		}
	}

	/**
	 * accepts files, not directories, which have the configured extension,
	 * or all files when no extension was given.
	 * @param f The file.
	 * @return true if the file is accepted.
	 */
	@Override
	public boolean accept(File f) {
		if (f != null) {
			if (f.isDirectory()) {

				// directories are not deleted here

			} else {
				// An empty extension accepts every file.
				if (extension.length() == 0) {
					return true;
				}
				String ext = getExtension(f);
				ext = ext.toLowerCase();
				if ((ext != null) && (ext.length() > 0)) {
					if (ext.equals(extension)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
