package hms.util;

import java.io.File;

/**
 * Base of the file operations that work on a directory tree from a root.
 */
public abstract class FileTreeOperation {

	private final File root;

	protected FileTreeOperation(File root) {
		this.root = root;
	}

	public File getRoot() {
		return root;
	}

	/** Deletes the file or empty directory; false when it could not be deleted. */
	protected boolean deleteEntry(File file) {
		return file.delete();
	}

	/** The text after the last '.' of the file name, or "" when there is none. */
	protected static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1);
	}
}
