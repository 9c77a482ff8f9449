package hms.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

/**
 * Copies the files located in a directory to another directory by using 
 * FileCopier asynchronously implemented as a Runnable class.
 */
public class DirectoryCopier extends FileCopier implements FileFilter, 
    Runnable {
  /** source directory's File object. */
	private File sourceDir;
	/** target directory's File object. */
	private File targetDir;
	/** copy only files which have this extension, empty to copy all. */
	private String extension;

	/**
	 * DirectoryCopier constructor.
	 * @param s source directory.
	 * @param t target directory.
	 * @param e file extension to copy, empty to copy all files.
	 */
	public DirectoryCopier(File s, File t, Optional<String> e) {
		sourceDir = s;
		targetDir = t;
		// Lowercasing the extension here and the file's extension in accept makes matching
		// case-insensitive. e must be a non-null Optional.
		extension = "";
		if (e.isPresent() == true) {
			extension = e.get().toLowerCase();
		}
	}

	/**
	 * performs the copy operation.
	 */
	@Override
	public void run() {
		// A missing source or null target ends the copy without any report.
		if ((sourceDir == null) || (sourceDir.exists() == false) ||
			  (sourceDir.isDirectory() == false)) {
			return;
		}
		if (targetDir == null) {
			return;
		}
		if (targetDir.exists() == false) {
			// The target is created together with any missing parent directories.
			targetDir.mkdirs();
		}

		// Only files directly in the source are copied. Subdirectories are not descended into.
		File[] files = sourceDir.listFiles(this);
		// The first IOException ends the remaining copies and is rethrown unchecked.
		try {
			String tp = targetDir.getCanonicalPath();
			File target;
			String path;
			for (int i = 0; i < files.length; i++) {
				path = FileUtils.joinPath(tp, files[i].getName());
				target = new File(path);
				copy(files[i], target);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * accepts files, not directories, which have the configured extension,
	 * or all files when no extension was given.
	 * @param f The file
	 * @return true if the file is accepted.
	 */
	@Override
	public boolean accept(File f) {

		if (f != null) {
			if (f.isDirectory()) {

				// directories are not copied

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
