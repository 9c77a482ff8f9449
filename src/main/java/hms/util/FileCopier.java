/*
 * Copies the root file held by FileTreeOperation onto the target with Files.copy, replacing an
 * existing target; run as a task, it logs a failed copy instead of throwing.
 */
package hms.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a file to a target file, replacing it; run as a task or called through copy.
 */
public class FileCopier extends FileTreeOperation implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(FileCopier.class.getName());

	private final File target;

	public FileCopier(File source, File target) {
		super(source);
		this.target = target;
	}

	protected FileCopier() {
		this(null, null);
	}

	@Override
	public void run() {
		// The no-argument constructor leaves both files null, so such a copier does nothing when
		// run.
		if (getRoot() == null || target == null) {
			return;
		}
		try {
			copy(getRoot(), target);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Could not copy " + getRoot() + " to " + target, e);
		}
	}

	protected void copy(File source, File destination) throws IOException {
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
