/*
 * Provides a workspace backed by the local file system. openFile and createFile copy the caller's
 * Identifier, attach a FileAdapter for the path and fill in the size, modification time,
 * read-only, hidden and directory flags; createFile first builds any missing parent directories
 * through createDirectories. The lock, map and modification calls keep no state and report
 * success. The state the object does keep is the map extents, the grow-to-extents flag and a
 * coordinate system, which starts as XY with U.S. Feet units.
 */
package hms;

import hec.appInterface.FileOpener;
import hec.appInterface.Workspace;
import hec.io.FileLock;
import hec.io.Identifier;
import hec.map.MapIdentifier;
import hec.map.WorldRect;
import hec.map.appInterface.MapWorkspace;
import hec.map.transform.CoordinateInfo;
import hec.map.transform.XYCoordinateInfo;

import hms.util.FileAdapter;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import rma.lang.Modifiable;
import rma.util.WildCardFileFilter;

public class HmsWorkspace
	implements FileOpener, Workspace, MapWorkspace, Modifiable {

	// extents
	protected WorldRect extents;
	/**
	 * Replaced wholesale by setCoordSys, which gives the new object U.S. Feet units when it has
	 * none.
	 */
	protected CoordinateInfo coordSys;
	/**
	 * Starts true and is only stored and returned by this class.
	 */
	protected boolean growToExtents = true;
	
	/**
	 * Create a new HmsWorkspace
	 */
	public HmsWorkspace() {
		// Default coordinate system, used until setCoordSys is called.
		coordSys = new XYCoordinateInfo();
		coordSys.setUnits("U.S. Feet");
	}
	
	/**
	 * Returns null for a null id or an unreadable path; otherwise returns a new Identifier,
	 * leaving fileId itself unchanged. readWrite is not consulted, and the read-only flag comes
	 * only from File.canWrite.
	 */
	public Identifier openFile(Identifier fileId, boolean readWrite) {
		if (fileId == null) {
			return null;
		}
			
		// Try to get file object, if can't read return null
		Object fileObj = null;
		String filePath = fileId.getPath();
		File f = new File(filePath);
		// canRead is also false for a path that does not exist, so opening never creates anything.
		if (!f.canRead()) {
			return null;
		}
	
		Identifier newFileId = new Identifier(fileId);
		fileObj = new FileAdapter(filePath);
		newFileId.setFile(fileObj);
		newFileId._directory = f.isDirectory();
		newFileId.setLength(f.length());
		newFileId.setLastModified(f.lastModified());
		newFileId.setReadOnly(!f.canWrite());
		newFileId.setHidden(f.isHidden());
		
		return newFileId;
	}

	/**
	 * fileId must be non-null because getPath is called on it directly. Returning null for an
	 * existing path means an existing file or directory is never replaced.
	 */
	public Identifier createFile(Identifier fileId) {
		String filePath = fileId.getPath();
		if (filePath == null) {
			return null;
		}
		
		File f = new File(filePath);
		if (f.exists()) {
			return null;
		}

		// Create directory path for file including parent files,
		// if necessary - e.g. C:\Temp\file.txt => C:\Temp
		boolean leaf = fileId._directory;
		// The _directory flag of the request decides whether the last path component is made as a
		// directory; for a plain file only its parent directories are created here.
		createDirectories(leaf, filePath);
		
		// Wrap the path in a new identifier
		Identifier newFileId = null;
		Object fileObj = null;
		newFileId = new Identifier(fileId);
		FileAdapter fa = new FileAdapter(filePath);
		newFileId.setFile(fa);
		newFileId._directory = fa.isDirectory();
		newFileId.setLength(fa.length());
		newFileId.setLastModified(fa.lastModified());
		newFileId.setReadOnly(!fa.canWrite());
		newFileId.setHidden(fa.isHidden());
		
		return newFileId;
	}
	
	/**
	 * Succeeds whenever both arguments are non-null and records no lock, so unlockFile does not
	 * need a matching lockFile call.
	 */
	public boolean lockFile(Identifier fileId, FileLock fileLock) {
		if (fileId != null && fileLock != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean unlockFile(Identifier fileId, FileLock fileLock) {
		if (fileId != null && fileLock != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns null, not an empty list, when dirName is not a directory, so callers can tell a bad
	 * directory from one with no matching files.
	 */
	public List<File> getFileList(String dirName, String wildCardFilter) {
		File dirFile = new File(dirName);
		
		// Return if not directory
		if (!dirFile.isDirectory()) {
			return null;
		}
		
		// Get list of files that match filter
		WildCardFileFilter filter = new WildCardFileFilter(wildCardFilter);
		// listFiles returns null on an I/O error, which yields an empty list.
		File[] files = dirFile.listFiles(filter);
		List<File> fileList = new Vector<File>();
		if (files == null) {
			return fileList;
		}
		for (int i=0; i<files.length; ++i) {
			fileList.add(files[i]);
		}
		
		return fileList;
	}

	/**
	 * One entry per file system root, for example a single "/" on Unix-like systems.
	 */
	public List<File> getDriveList() {
		File[] roots = File.listRoots();
		List<File> driveList = new Vector<File>();
		for (int i=0; i<roots.length; ++i) {
			driveList.add(roots[i]);
		}
		
		return driveList;
	}

	/**
	 * This and the other map list calls below accept any argument and report success without
	 * changing state.
	 */
	public boolean removeMap(MapIdentifier mapId) {
		return true;
	}
	
	public boolean addMap(MapIdentifier mapId) {
		return true;
	}
	
	public boolean setMapOrder(List mapList) {
		return true;
	}

	public boolean setManagerOrder(List mapList) {
		return true;
	}
	
	public boolean getGrowToExtents() {
		return this.growToExtents;
	}
	

	/**
	 * Keeps the caller's rectangle as given, including null.
	 */
	public boolean setExtents(WorldRect rect) {
		this.extents = rect;
		return true;
	}
	
	public WorldRect getExtents() {
		return this.extents;
	}
	
	public boolean setGrowToExtents(boolean growToExtents) {
		this.growToExtents = growToExtents;
		return true;
	}
	
	/**
	 * The workspace has no path of its own: this returns an empty string, and getRelativePath
	 * returns its input unchanged.
	 */
	public String getWorkspacePath() {
		return new String();
	}

	/**
	 * Always reports unmodified; setModified ignores its argument.
	 */
	public boolean isModified() {
		return false;
	}
	
	public void setModified(boolean mod) {
	}
	
	public String getTitleName() {
		return new String("HEC-HMS");
	}
	
	public String getRelativePath(String path) {
		return path;
	}
	
	public CoordinateInfo getCoordSys() {
		return coordSys;
	}
	
	/**
	 * coordInfo must be non-null because getUnits is called on it, and its units may be set in
	 * place.
	 */
	public boolean setCoordSys(CoordinateInfo coordInfo) {
		coordSys = coordInfo;
		
		// Set default units
		if (coordSys.getUnits() == null) {
			coordSys.setUnits("U.S. Feet");
		}
		return true;
	}

	/**
	 * Builds the path one component at a time, creating each missing prefix as a directory, and
	 * stops at the first prefix that is a regular file. For "/tmp/a/b.txt" with leaf false it
	 * checks "/tmp", creates "/tmp/a" if missing, then reaches the full path and stops without
	 * creating "b.txt".
	 */
	protected synchronized void createDirectories(boolean leaf, String filePath) {
		StringTokenizer st = new StringTokenizer(filePath, File.separator);
		String dirName = "";
		
		// Handle absolute vs. relative paths
		if (filePath.charAt(0) == File.separatorChar) {
			// StringTokenizer drops the leading separator, so it is put back to keep an absolute
			// path absolute.
			dirName = File.separator;
		}
		
		// Create directories as necessary
		while (st.hasMoreTokens()) {
			dirName += st.nextToken();

			// Check for existence of path
			File file = new File(dirName);
			
			// Stop if we find file
			if (file.isFile()) {
				break;
			}
			
			// Create directory
			else if (!file.exists()) {

				// Stop if we find the end of the directory path
				if (dirName.equals(filePath)) {
					// The final component becomes a directory only when the target is itself a
					// directory.
					if (leaf) {
						file.mkdir();
					}
					break;
				}
				else {
					file.mkdir();
				}
			}
			// Adds the separator that the tokenizer removed, before the next component is
			// appended.
			dirName = dirName + File.separator;
		}
	}
	
}
