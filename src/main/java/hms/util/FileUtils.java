package hms.util;

import hec.environment.EnvironmentImpl;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.MethodCategory;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;
import hms.model.met.MetModel;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.StringCharacterIterator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * A category class for file utilities.
 */
public class FileUtils {
	/**
	 * Only static members; never instantiated. FileUtil extends it with the rest of the file
	 * utilities, so both names answer with the same members.
	 */
	protected FileUtils() {
	}
	
	/**
	 * Tests if the value is defined. The definition of defined is subjective.
	 * In this implementation, defined means that the number has a valid value
	 * and is not infinite. The number also cannot be equal to -3.40282346638528860e+38.
	 *  
	 * @param value is the number to test
	 * @return true if the value is defined or false if not
	 */
	public static boolean isDefinedValue(double value) {
		boolean result = true;
		if (Double.isNaN(value))
			result = false;
		else if (Double.isInfinite(value))
			result = false;
		else if (value == -3.40282346638528860e+38)
			result = false;
		
		return result;
	}

	/**
	 * Tests if the value is missing. The definition of defined is subjective.
	 * In this implementation, missing means that the number has an invalid
	 * that is Not a Number or is equal to -3.40282346638528860e+38. 
	 *  
	 * @param value is the number to test
	 * @return true if the value is missing or false if not
	 */
	public static boolean isMissingValue(double value) {
		// Unlike isDefinedValue, infinities are not missing, so an infinite value is neither
		// defined nor missing.
		boolean result = false;
		if (Double.isNaN(value))
			result = true;
		else if (value == -3.40282346638528860e+38)
			result = true;
		
		return result;
	}
	
	/**
	 * Compares values considering their precision
	 * @param value1 is the first value to compare
	 * @param value2 is the second value to compare
	 * @return true if both values have the same precision and value, false otherwise
	 */
	public static boolean sameValue(HecDouble value1, HecDouble value2) {
		// Precision is compared as well, so values that match but carry different precision are
		// reported as different.
		boolean result = value1.precision() == value2.precision() && value1.equals(value2);
		return result;
	}

	/**
	 * Tests if a record value matches another given value.
	 * @param record is a record from which to retrieve the actual value
	 * @param value is the value to compare
	 * @return true if both values match; false otherwise
	 */
	public static boolean matchesRecordValue(ParameterValue record, HecDouble value) {
		HecDouble recValue = record.getValue();
		return recValue.precision() == value.precision() && recValue.equals(value);
	}
	
	/**
	 * Each method group has its own lock. Callers of one method are serialized, but different
	 * methods can still run at the same time.
	 */
	private static ReentrantLock numberFormatLockAlt = new ReentrantLock();
	
	/**
	 * Formats a number honoring the decimal style preference, using
	 * fewer fraction digits the larger the value is.
	 * @param value is the value to be converted to a string
	 * @param precision is the number of digits of significance
	 * @return decimal formatted number representation
	 */
	public static String formatNumber(double value, int precision) {
		numberFormatLockAlt.lock();
		try {
			String result = "";
			
			// Decimal style 2 uses a period, 1 a comma
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			// Any other style keeps the default locale's separator. With style 1, 3.14159 at
			// precision 3 prints "3,14".
			if (ProjectDataRegistry.getSettings().getDecimalStyle() == 2)
				symbols.setDecimalSeparator('.');
			else if (ProjectDataRegistry.getSettings().getDecimalStyle() == 1) 
				symbols.setDecimalSeparator(',');
		
			// The pattern has no grouping and at least one integer digit, so 0.5 prints "0.5" and
			// 12345 prints "12345". The switch below replaces its fraction digit counts.
			DecimalFormat format = new DecimalFormat("###0.000", symbols);
			// Fraction digits shrink as the value grows, so the total stays near precision digits.
			// With precision 3, 123.4 gives "123", 12.34 gives "12.3", 1.234 gives "1.23" and
			// 0.1234 gives "0.123". The tests use the signed value, so every negative value takes
			// the branch with the most fraction digits.
			switch (precision){
				case 0:
					format.setMinimumFractionDigits(0);
					format.setMaximumFractionDigits(0);
					break;
				case 1:
					if (value >= 1.0) {
						format.setMinimumFractionDigits(0);
						format.setMaximumFractionDigits(0);
					} else {
						format.setMinimumFractionDigits(1);
						format.setMaximumFractionDigits(1);
					}
					break;
				case 2:
					if (value >= 10.0) {
						format.setMinimumFractionDigits(0);
						format.setMaximumFractionDigits(0);
					} else if (value >= 1.0) {
						format.setMinimumFractionDigits(1);
						format.setMaximumFractionDigits(1);
					} else {
						format.setMinimumFractionDigits(2);
						format.setMaximumFractionDigits(2);
					}
					break;
				case 3:
					if (value >= 100.0) {
						format.setMinimumFractionDigits(0);
						format.setMaximumFractionDigits(0);
					} else if (value >= 10.0) {
						format.setMinimumFractionDigits(1);
						format.setMaximumFractionDigits(1);
					} else if (value >= 1.0) {
						format.setMinimumFractionDigits(2);
						format.setMaximumFractionDigits(2);
					} else {
						format.setMinimumFractionDigits(3);
						format.setMaximumFractionDigits(3);
					}
					break;
				case 4:
					if (value >= 1000.0) {
						format.setMinimumFractionDigits(0);
						format.setMaximumFractionDigits(0);
					} else if (value >= 100.0) {
						format.setMinimumFractionDigits(1);
						format.setMaximumFractionDigits(1);
					} else if (value >= 10.0) {
						format.setMinimumFractionDigits(2);
						format.setMaximumFractionDigits(2);
					} else if (value >= 1.0) {
						format.setMinimumFractionDigits(3);
						format.setMaximumFractionDigits(3);
					} else {
						format.setMinimumFractionDigits(4);
						format.setMaximumFractionDigits(4);
					}
					break;
				// Precisions above 4 or below 0 land here. From 1000 upward one fraction digit is
				// kept, then one more for each power of ten down to five below 1.
				default:
				    if (value >= 10000.0) {
				    	format.setMinimumFractionDigits(0);
				    	format.setMaximumFractionDigits(0);		    	
				    }
					if (value >= 1000.0) {
						format.setMinimumFractionDigits(1);
						format.setMaximumFractionDigits(1);
					} else if (value >= 100.0) {
						format.setMinimumFractionDigits(2);
						format.setMaximumFractionDigits(2);
					} else if (value >= 10.0) {
						format.setMinimumFractionDigits(3);
						format.setMaximumFractionDigits(3);
					} else if (value >= 1.0) {
						format.setMinimumFractionDigits(4);
						format.setMaximumFractionDigits(4);
					} else {
						format.setMinimumFractionDigits(5);
						format.setMaximumFractionDigits(5);
					}
			}
			
			// DecimalFormat rounds half-even by default, so 0.125 with two fraction digits prints
			// "0.12".
			result = format.format(value);
			
			return result;
		}
		finally {
			numberFormatLockAlt.unlock();
		}
	}
	
	private static ReentrantLock stringSanitizeLockPath = new ReentrantLock();
	
	/**
	 * Removes unsafe characters in the path replacing them with a '?'.
	 * This is different from sanitization in which the invalid chars
	 * are replaced with '_' regardless of their client OS validity.
	 * @param path The unsanitized path
	 * @return Sanitized path
	 */
	public static String replaceUnsafeChars(String path) {
		stringSanitizeLockPath.lock();
		try {
			StringBuffer sb = new StringBuffer(path);
			int count = sb.length();
			for (int i = 0; i < count; i++){
				char c = sb.charAt(i);
				// Kept: ASCII letters and digits, space and the listed punctuation, including '\'
				// and ':'. '/', '?', '*', quotes, control and non-ASCII chars become '?'. The
				// length never changes: "a/b*c" gives "a?b?c".
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
					 c == ' ' || c == '-' || c == '_' || c == '~' || c == '`' || c == '!' || c == '@' || 
					 c == '#' || c == '$' || c == '%' || c == '^' || c == '+' || c == '=' || c == '|' ||
					 c == '\\' || c == '{' || c == '}' || c == '[' || c == ']' || c == ':' || c == ';' ||
					 c == '<' || c == '>' || c == '&' || c == '(' || c == ')' || c == ',' || c == '.')
					continue;
				
				sb.setCharAt(i, '?');
			}
			
			return new String(sb);
		}
		finally {
			stringSanitizeLockPath.unlock();
		}
	}
	
	private static ReentrantLock subbasinLock = new ReentrantLock();

	/**
	 * Gets the sub-basin names for a basin model
	 * @param model from which to get sub-basin names
	 * @return List of sub-basin names
	 */
	public static List<String> getSubbasinNames(BasinModel2 model) {
		subbasinLock.lock();
		try {
			List<String> result = new ArrayList<>();
			
			for (BasinElement2 element : model.getElementsOfType(ElementType.SUBBASIN))
				result.add(element.getName());
			
			return result;
		}
		finally {
			subbasinLock.unlock();
		}
	}
	
	/**
	 * Gets the subbasin names for a *.basin file
	 * @param path to the *.basin file
	 * @return List of subbasin names in the basin file
	 */
	public static List<String> getBasinSubbasinNames(String path) {
		subbasinLock.lock();
		try {
			List<String> result = new ArrayList<>();	
			
			if (ProjectDataRegistry.getProject().isBasinInList(path)) {
				BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(path);
				try {
					// subbasinLock is reentrant, so the nested getSubbasinNames call on this
					// thread takes it again instead of blocking.
					result.addAll(getSubbasinNames(proxy.acquireModel()));
				}
				finally {
					proxy.release();
				}
			}
			
			return result;
		}
		finally {
			subbasinLock.unlock();
		}
	}
	
	private static ReentrantLock listSearchLock = new ReentrantLock();
	
	/**
	 * Searches to see if a list contains a string
	 * @param list the list to search
	 * @param string the string to find in the list
	 * @param bIgnoreCase indicates if the search ignores case
	 * @return true if the string was found, false otherwise
	 */
	public static boolean containsString(List<String> list, String string, boolean bIgnoreCase) {
		listSearchLock.lock();
		try {
			boolean result = false;
			
			// A null entry or a null string throws NullPointerException; an empty list gives
			// false.
			int count = list.size();
			for (int i = 0; i < count; i++){
				String s = list.get(i);
				if (bIgnoreCase) {
					if (s.compareToIgnoreCase(string) == 0) {
						result = true;
						break;
					}
				}
				else {
					if (s.compareTo(string) == 0) {
						result = true;
						break;
					}
				}
			}
			
			return result;
		}
		finally {
			listSearchLock.unlock();
		}
	}
	
	private static ReentrantLock pathTruncateLock = new ReentrantLock();
	
	/**
	 * Truncates the path to be less than the given length,
	 * honoring the file separator.
	 * @param path is the path to truncate
	 * @param nMaxLength is the maximum number of characters to display
	 * @return String truncated if the path length is greater
	 * than the maximum length
	 */
	public static String abbreviatePath(String path, int nMaxLength){
		pathTruncateLock.lock();
		try {
			String abbreviatedPath = path;
			String fSeparator = System.getProperty("file.separator");
			String osName = System.getProperty("os.name");
			osName = osName.toLowerCase();
			if (osName.startsWith("windows")) { // Windows OS
				// Any failure here, including a file chooser that cannot be built, leaves the path
				// unshortened.
				try {
					JFileChooser fc = new JFileChooser();
					FileSystemView fsv = fc.getFileSystemView();
					File defaultDir = fsv.getDefaultDirectory();
					String srcDirPath = defaultDir.toString();
					if (abbreviatedPath.startsWith(srcDirPath)) { // Abbreviate the default documents folder
						int i = srcDirPath.length();
						while (i > 0 && srcDirPath.substring(i - 1, i).compareTo(fSeparator) != 0)
							i--;
						abbreviatedPath = abbreviatedPath.substring(0, 1) + ":\\...\\" + abbreviatedPath.substring(i);
					}
				}
				catch (Exception e) {
				}
			}

			// Truncation tokenizes the original path, so when it applies, the documents shortening
			// above is not carried over. An nMaxLength of 3 or less disables it.
			if (nMaxLength > 3 && abbreviatedPath.length() > nMaxLength) {
				StringTokenizer tok = new StringTokenizer(path, fSeparator);
				int tokCount = tok.countTokens();
				// When the system separator splits nothing, '/' is tried so Unix-style paths can
				// still be shortened.
				if (tokCount < 2) {
					tok = new StringTokenizer(path, "/"); // Unix
					tokCount = tok.countTokens();
				}
	
				ArrayList<String> tokens = new ArrayList<>();
				for (int i = 0; i < tokCount; i++)
					tokens.add(tok.nextToken());
				
				String firstSegment = tokens.get(0);
				String lastSegment = tokens.get(tokens.size()-1);
				
				// The 5 covers two one-character separators and "...". With nMaxLength 30, "C:"
				// and "a.hms" need 12, so middle segments are added left to right while the total
				// stays under 30. Otherwise only the first and last segments remain, and that
				// result can still exceed nMaxLength.
				if (firstSegment.length() + lastSegment.length() + 5 <= nMaxLength) {
					abbreviatedPath = firstSegment;
					int i = 1;
					while (abbreviatedPath.length() + lastSegment.length() +
						   tokens.get(i).length() + 5 < nMaxLength) {
						abbreviatedPath = abbreviatedPath.concat(fSeparator + tokens.get(i++));
						// This stops before the last segment, which is appended after "..." below.
						// "..." is inserted even when every middle segment fitted.
						if (i == tokCount - 1) // Keep final sub-folder
							break;
					}
					abbreviatedPath = abbreviatedPath.concat(fSeparator + "..." + fSeparator + lastSegment);
				}
				else
					abbreviatedPath = firstSegment + fSeparator + "..." + fSeparator + lastSegment;
				
			}
			
			return abbreviatedPath;
		}
		finally {
			pathTruncateLock.unlock();
		}
	}
	
	private static ReentrantLock nameSanitizeLock = new ReentrantLock();
	
	/**
	 * Concatenates and sanitizes the passed in name and extension replacing any invalid characters
	 * @param name to convert to a safe file name
	 * @param extension to use for the file name
	 * @return safe file name
	 */
	public static String buildSafeFileName(String name, String extension){
		nameSanitizeLock.lock();
		try {
			String period = ".";
			String strBuff = name;
			if (extension.length() > 0) {
				// An extension containing a '.' is appended as given, otherwise a '.' is inserted,
				// so ("a", "txt") and ("a", ".txt") both give "a.txt".
				if (extension.indexOf(period) >= 0)
					strBuff = strBuff.concat(extension);
				else
					strBuff = strBuff.concat(period + extension);
			}

			// Replace any illegal characters with '_'
			StringBuffer sb = new StringBuffer(strBuff);
			int count = sb.length();
			for (int i = 0; i < count; i++){
				char c = sb.charAt(i);
				// Space, '-' and ':' are replaced too, while '\' survives. "My Basin-1" with "run"
				// gives "My_Basin_1.run".
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
					 c == '_' || c == '+' || c == '\\' || c == '.')
					continue;
				
				sb.setCharAt(i, '_');
			}
			
			return new String(sb);
		}
		finally {
			nameSanitizeLock.unlock();
		}
	}
	
	private static ReentrantLock childPathLock = new ReentrantLock();
    
    /**
     * Strips the parent path from a path when the parent is one of its ancestors.
     * @param parent The parent path
     * @param path The path to be tested
	 * @return the path relative to the parent, or the path unchanged
     */
	public static String stripParentPath(String parent, String path) {
		childPathLock.lock();
		try {
			// Nothing to strip from an empty path
			if ((path == null) || (path.length() < 1))
				return path;
			
			// If path shorter than parent there cannot be a child
			if (path.length() <= parent.length())
				return path;
			
			File child = new File(path);
			File ancestor = new File(parent);
			
			// Walk up the ancestors of the path looking for the parent
	    	boolean bFound = false;
	    	// Ancestors are compared as whole path strings, case-sensitively. At the root
	    	// getParentFile returns null, and the NullPointerException from toString ends the
	    	// walk.
	    	do {
	    		try {
	    			File test = child.getParentFile();
	        		if(test.toString().equals(ancestor.toString())) {
	            		bFound = true;
	            		break;
	        		}
	        		
	        		child = test;
	    		}
	    		catch (NullPointerException e) {
	    			break;
	    		}
	    	}
	    	while (!bFound);

			// One separator after the parent is dropped, so the parent is expected without a
			// trailing one: "C:\a" with "C:\a\b\c.txt" gives "b\c.txt".
			if (bFound)
				path = path.substring(parent.length() + 1);
	    	
	    	return path;
		}
		finally {
			childPathLock.unlock();
		}
	}
    
	private static ReentrantLock relativePathLock = new ReentrantLock();
	
	/**
	 * Creates a relative path for a target file or directory from another file or directory.
	 * @param baseFolder "From" directory
	 * @param targetFolder "To" file or directory
	 * @return The relative path of the target file or directory from the base directory
	 */
	public static String relativePath(String baseFolder, String targetFolder) {
		relativePathLock.lock();
		try {
			if (targetFolder == null || targetFolder.isEmpty())
				return "";
			
			// When no ancestor is shared, for example on another drive, the walk passes the root
			// and the NullPointerException is caught, so the target comes back unchanged. A null
			// baseFolder ends the same way.
			String result = targetFolder; // Assume absolute path as default
			
			try {
				File base = new File(baseFolder);
				File target = new File(targetFolder);
				
				// Folders are compared name by name. Base "C:\p" and target "C:\p\data\f.dss" give
				// "data\f.dss"; the base folder itself gives "".
				if (target.toPath().startsWith(base.toPath())) {
					result = target.getPath().substring(Math.min(base.getPath().length() + 1, target.getPath().length()));
				}
				else {
					File mutual = new File(baseFolder);
					int count = 0; // upward depth
					boolean bFound = false;
					// Walks up from the base, adding one ".." per level, until a folder is a
					// prefix of the target. Base "C:\p\runs" and target "C:\p\data\f.dss" meet at
					// "C:\p" after one step and give "..\data\f.dss".
					do {
				        if (mutual != null && !bFound) {
				        	if(target.toPath().startsWith(mutual.toPath()))
				        		bFound = true;
				        }
				        
				    	if(!bFound)
				    	{
				    		mutual = mutual.getParentFile();
				    		count++;
				    	}
				    } while (!bFound);
					
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < count; i++)
						sb.append("..").append(File.separator);
					String mutualPath = mutual.getPath();
					int rem = mutualPath.length();
					// A root such as "C:\" already ends in a separator, so no extra character is
					// skipped after it.
					if (!mutualPath.endsWith(File.separator))
						rem++;
					sb.append(target.getPath().substring(rem));
					
					result = sb.toString();
				}
			}
			catch (NullPointerException e) {
			}
			
			return result;
		}
		finally {
			relativePathLock.unlock();
		}
	}
	
	private static ReentrantLock separatorLock = new ReentrantLock();
	
    /**
     * Replaces any of the legal file separators with the system file separator.
     * @param path The path to normalize
     * @param fileSeparator the file separator used by the client OS
     * @return Normalized file separators in the path
     */
    public static String normalizeSeparators(String path, String fileSeparator) {
    	separatorLock.lock();
    	try {
	    	String localFileSeparator = System.getProperty("file.separator");
	    	
	    	// This is a literal replace, not a regex: with "/" on Windows, "a/b/c" gives "a\b\c".
	    	return path.replace(fileSeparator, localFileSeparator);
    	}
    	finally {
        	separatorLock.unlock();    		
    	}
    }
    
    private static ReentrantLock pathJoinLock = new ReentrantLock();
    
    /**
     * Concatenates parent and child pathnames removing any extra or missing file separators.
     * The path is returned free of relative folder navigation 
     * @param parentPath The path of the parent folder
     * @param childPath The child path, either a file or folder
     * @return canonical absolute or relative path
     */
	public static String joinPath(String parentPath, String childPath) {		
		pathJoinLock.lock();
		try {
			// An empty parent returns the child untouched, and an absolute child wins over the
			// parent. Only the joined case is canonicalized.
			if (parentPath == null || parentPath.length() == 0)
				return childPath;
	
			if (childPath == null || childPath.length() == 0)
				return parentPath;
	
			// On Windows a child like "\x" has no drive, so it is not absolute and gets joined.
			if (new File(childPath).isAbsolute()) {
		        return childPath;
		    }
			
			String canonicalPath = "";
			String separator = System.getProperty("file.separator");
			// Exactly one separator ends up between the parts: "C:\p\" with "\x" and "C:\p" with
			// "x" both give "C:\p\x".
			if (parentPath.endsWith(separator) && childPath.startsWith(separator))
				canonicalPath = parentPath.substring(0, parentPath.length() - separator.length()) + childPath;
			else if (!parentPath.endsWith(separator) && !childPath.startsWith(separator))
				canonicalPath = parentPath + separator + childPath;
			else
				canonicalPath = parentPath + childPath;
			
			try {
				// getCanonicalPath removes "." and ".." and always returns an absolute path, so a
				// relative parent is resolved against the working directory. On IOException the
				// joined, uncanonicalized string is kept.
				canonicalPath = new File(canonicalPath).getCanonicalPath();
			} 
			catch (IOException e) {
			}
	
			return canonicalPath;
		}
		finally {
			pathJoinLock.unlock();
		}
	}
	
	private static ReentrantLock timeShiftLock = new ReentrantLock();
	
	/**
	 * Returns a new HecTime object adjusted to UTC time according to the client OS time
	 * @param time The original time to adjust
	 * @return The UTC adjusted time
	 */
	public static HecTime toUtcTime(HecTime time) {
		timeShiftLock.lock();
		try{
			// Determine the standard zone offset for this client/machine in minutes
			Calendar cal = Calendar.getInstance();
			// ZONE_OFFSET is the default zone's raw offset in milliseconds. Dividing by 60000
			// gives minutes, e.g. -18000000 becomes -300 for a zone five hours behind UTC.
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET) / 60000;
			
			// Determine if there is DST in place and if so the number of minutes it is offset by
			cal.setTime(time.getJavaDate(zoneOffset));
			// DST is looked up at the given time, not now, so a summer time gets the extra hour
			// and a winter time does not.
			int dstOffset = cal.get(Calendar.DST_OFFSET) / 60000;
			
			// Subtract zone and DST offsets from the time to get UTC time,
			// keeping the granularity of the original time
			HecTime newTime = null;
			// Granularities 0 to 2 are kept as given; any other value is rebuilt as granularity 3.
			if (time.timeGranularity() == 0) 
				newTime = new HecTime(0);
			else if (time.timeGranularity() == 1) 
				newTime = new HecTime(1);
			else if (time.timeGranularity() == 2) 
				newTime = new HecTime(2);
			else
				newTime = new HecTime(3);

			newTime.set(time);
			// Subtracting the signed total moves toward UTC. With -300 and 60, 08:00 becomes
			// 12:00.
			newTime.subtractMinutes(zoneOffset + dstOffset);		
			
			return newTime;
		}
		finally {
			timeShiftLock.unlock();
		}
	}
	
	private static ReentrantLock localTimeLock = new ReentrantLock();
	
	/**
	 * Returns a new HecTime object adjusted from UTC time to local client OS time.
	 * @param time The original time to adjust
	 * @return The adjusted time
	 */
	public static HecTime toLocalTime(HecTime time) {
		localTimeLock.lock();
		try {
			// Determine the standard zone offset for this client/machine in minutes
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET) / 60000;
			
			// Determine if there is DST in place and if so the number of minutes it is offset by
			cal.setTime(time.getJavaDate(zoneOffset));
			int dstOffset = cal.get(Calendar.DST_OFFSET) / 60000;
	
			// Add zone and DST offset to the time, keeping the granularity of the original time
			HecTime newTime = null;
			if (time.timeGranularity() == 0) 
				newTime = new HecTime(0);
			else if (time.timeGranularity() == 1) 
				newTime = new HecTime(1);
			else if (time.timeGranularity() == 2) 
				newTime = new HecTime(2);
			else
				newTime = new HecTime(3);
	
			newTime.set(time);
			// Adding the signed total moves away from UTC. With -300 and 60, 12:00 becomes 08:00.
			newTime.addMinutes(zoneOffset + dstOffset);
	
			return newTime;
		}
		finally {
			localTimeLock.unlock();
		}
	}
	
	private static ReentrantLock intervalLock = new ReentrantLock();
	
	/**
	 * Tests if the time of day falls on a multiple of the interval.
	 * @param time is the time to test
	 * @param interval is the interval in minutes, at most one day
	 * @return true if the time is on the interval
	 */
	public static boolean isOnInterval(HecTime time, int interval) {
		intervalLock.lock();
		try {
			boolean result = false;
			
			if (!time.isDefined())
				return result;
			if (interval <= 0)
				return result;
			
			// Intervals over 1440 minutes always report false, even at midnight; 1440 itself is
			// true only at midnight.
			if (interval > 60*24)
				return result; // A day at a time only
			else {
				// IEEEremainder is zero only for an exact multiple: 90 minutes with interval 30
				// gives 0, and 45 with 30 gives -15.
				double modifier = Math.IEEEremainder(time.minutesSinceMidnight(), interval);
				if (modifier == 0) // Is longer interval zero index?
					result = true;
				
				return result;
			}
		}
		finally {
			intervalLock.unlock();
		}
	}
	
	/**
	 * Tests if the span between two times is a whole number of intervals.
	 * @param start is the start time
	 * @param end is the end time
	 * @param interval is the interval in minutes, at most one day
	 * @return true if the span covers at least two intervals and is a multiple of the interval
	 */
	public static boolean isIntervalAligned(HecTime start, HecTime end, int interval) {
		intervalLock.lock();
		try {
			boolean result = false;
			
			if (!start.isDefined())
				return result;
			
			if (!end.isDefined())
				return result;
			
			if (end.lessThanEqualTo(start)) // sanity check
				return result;
			
			if (interval <= 0)
				return result;
			
			if (interval > 60*24) // Care only about day or less
				return result;
			
			long minutesRange = end.getMinutes() - start.getMinutes();
			int intRange = (int)minutesRange;
			// A 60-minute span with interval 60 fails here, while 120 passes. Only the span is
			// tested, so 00:15 to 02:15 with interval 60 counts as aligned.
			if (intRange < 2 * interval)
				return result; // Require at least two intervals
			
			double modifier = Math.IEEEremainder(minutesRange, interval);
			
			if (modifier == 0)
				result = true;
			
			return result;
		}
		finally {
			intervalLock.unlock();
		}
	}

    /**
     * Gets the absolute path of the app data directory.
     * Supports Windows, macOS and Linux.
     */
    public static String getAppDataDirectory() {
        String osName = System.getProperty("os.name").toLowerCase();
        String userHome = System.getProperty("user.home");

        if (osName.startsWith("windows")) {
            try {
                // If the environment lookup fails, the roaming profile under user.home is used
                // instead.
                EnvironmentImpl env = new EnvironmentImpl();
                return env.getUserAppData() + File.separator +
                       "HEC" + File.separator + "HEC-HMS";
            } catch (Exception e) {
                return userHome + File.separator + "AppData" + File.separator + "Roaming" +
                       File.separator + "HEC" + File.separator + "HEC-HMS";
            }
        } else if (osName.contains("mac")) {
            return userHome + File.separator + "Library" +
            	   File.separator + "Application Support" +
                   File.separator + "HEC" + File.separator + "HEC-HMS";
        } else {
            // Linux/Unix default
            return userHome + File.separator + ".hec" + File.separator + "hec-hms";
        }
    }
    
    /**
     * Gets the absolute path of the ~/.hms directory.
     */
    public static String getUserHmsDirectory() {
    	String userHome = System.getProperty("user.home");
    	return userHome + File.separator + ".hms";
    }
    	
	private static ReentrantLock readLinesLock = new ReentrantLock();
	
	/**
	 * Read file lines as a list of strings
	 * @param dirPath is the path of the directory
	 * @param fname is the file name to read
	 * @return List of Strings representing the lines of the file
	 */
	public static List<String> readLines(String dirPath, String fname) {
		readLinesLock.lock();
		try {
			// Returns null for a null or empty argument or a missing file. A read that fails
			// midway returns the lines read so far, and an empty file gives an empty list.
			if (dirPath == null || dirPath.length() == 0)
				return null;
				
			if (fname == null || fname.length() == 0)
				return null;
				
			// joinPath canonicalizes the path and takes its own lock while readLinesLock is held.
			String file_path = joinPath(dirPath, fname);
				
			File test = new File(file_path);
			if (!test.exists())
				return null;
				
			FileReader file = null;
			try {
				// FileReader decodes with the default charset.
				file = new FileReader(file_path);
			} 
			catch (FileNotFoundException e) {
				System.out.println("File Not Found Exception: " + fname);
				System.out.println(e.getMessage());
				e.printStackTrace();
				return null;
			}
				
			BufferedReader buff = new BufferedReader(file);
			String buffer = null;
			List<String> lines = new Vector<String>();
			try {
				while((buffer = buff.readLine()) != null){
					lines.add(buffer);
					}
				} 
				catch (IOException e) {
					System.out.println("File IO Exception: " + file.toString());
					System.out.println(e.getMessage());
					e.printStackTrace();
				}
				
			try {
				buff.close();
			} 
			catch (IOException e) {
			}
			
			return lines;
		}
		finally {
			readLinesLock.unlock();
		}
	}

	private static ReentrantLock metDataLock = new ReentrantLock();
	
	/**
	 * Copies the gage, paired and grid data found in a directory into the project
	 * and points the meteorologic model's data references at the copies.
	 * @param met is the meteorologic model to update
	 * @param dir is the directory holding the data files
	 * @param model is the list of data references to copy
	 * @param bSameUnits is passed on to the data copies
	 */
	public static void loadMetData(MetModel met, File dir, DataSource2 model, boolean bSameUnits) {
		metDataLock.lock();
		try {
			if (!dir.isDirectory())
				return;
			
			if (met == null)
				return;
			
			boolean bIssueGageWarning, bIssuePdataWarning, bIssueGridWarning;
			bIssueGageWarning = bIssuePdataWarning = bIssueGridWarning = true;
			
			String[] files = dir.list();
			
			String gageFilename = "";
			String pDataFilename = "";
			String gridFilename = "";
			
			// When several files match, the last one listed wins. indexOf > 0 ignores a name that
			// starts with the suffix, and the suffix may sit anywhere, so "x.gage.bak" counts. A
			// name matching two suffixes is taken by the first test.
			for (int j = 0; j < files.length; j++) {
				if (files[j].toLowerCase().indexOf(".gage") > 0)
					gageFilename = files[j];
				else if (files[j].toLowerCase().indexOf(".pdata") > 0)
					pDataFilename = files[j];
				else if (files[j].toLowerCase().indexOf(".grid") > 0)
					gridFilename = files[j];
			}
			// a project keeps its paired data file in its data folder
			String[] dataFiles = new File(dir, "data").list();
			for (int j = 0; dataFiles != null && j < dataFiles.length; j++) {
				if (dataFiles[j].toLowerCase().indexOf(".pdata") > 0)
					pDataFilename = "data" + File.separator + dataFiles[j];
			}
		
			hms.model.data.gage.DataSource2 gageModel = null;
			Map<GageReference,String> gagesPaired = new HashMap<GageReference,String>(10);
			
			// The one override map is passed to all three loaders, in gage, paired, grid order.
			HashMap<String,String> fileOverrides = new HashMap<String,String>();
			if (gageFilename.length() > 0) {
				gageModel = hms.model.data.gage.GageFileWriter.create(joinPath(dir.getPath(), gageFilename))
						.withDssFile(dir.getPath())
						.withOverrides(fileOverrides)
						.write();
			}
			
			PairedDataContainer2 pdataModel = null;
			Map<GageReference,String> pdataPaired = new HashMap<GageReference,String>(10);

			if (pDataFilename.length() > 0) {
				pdataModel = new PairedDataContainer2(null, null, null);
				pdataModel.setFilePath(joinPath(dir.getPath(), pDataFilename));
				pdataModel.load(dir.getPath(), fileOverrides, false, true);
			}
			
			DataSetCollection gridModel = null;
			Map<GageReference,String> gridPaired = new HashMap<GageReference,String>(10);

			if (gridFilename.length() > 0) {
				gridModel = hms.model.data.grid.GridManagerParser.forFile(joinPath(dir.getPath(), gridFilename))
						.withBaseDir(dir.getPath())
						.withFileMappings(fileOverrides)
						.build();
			}
			
			Iterator<GageReference> it = model.iterator();
			while(it.hasNext()){
				GageReference gage = it.next();
				// Rank 0 is read as a gage series, 1 as paired data and 2 as a grid; any other
				// rank is ignored.
				if (gage.getType().getRank() == 0) {
					if (gageModel != null) {
						hms.model.data.gage.DataEntry entry = gageModel.getSeries(gage.getName(), (GageType)gage.getType());			
						// When the copy is null, no rename is recorded and the reference keeps its
						// name.
						entry = ProjectDataRegistry.getGageData().copyStoredSeries(entry, bSameUnits);
						// If entry added, replace name in met model
						if (entry != null) {
							gagesPaired.put(gage, entry.getName());
						}
					}
					else if (bIssueGageWarning) {
						// Each missing file type warns once per call, however many references need
						// it.
						bIssueGageWarning = false;
						ErrorProcessor.notifyError(14803, new Object[]{met.name()},
								 				   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				else if (gage.getType().getRank() == 1) {
					if (pdataModel != null) {
						PairedData pData = pdataModel.findData(gage.getName(), (PairedDataType)gage.getType());			
						pData = ProjectDataRegistry.getPairedDataContainer().copyPairedData(pData, bSameUnits, pdataModel.savedModelVersion());
						if (pData != null) {
							pdataPaired.put(gage, pData.getPatternName());
						}
					}
					else if (bIssuePdataWarning) {
						bIssuePdataWarning = false;
						ErrorProcessor.notifyError(14804, new Object[]{met.name()},
								 				   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				else if (gage.getType().getRank() == 2) {
					if (gridModel != null) {
						CropGrid grid = gridModel.getGrid(gage.getName(), (DataType)gage.getType());		
						grid = ProjectDataRegistry.getGridData().copyGrid(grid, bSameUnits);
						if (grid != null) {
							gridPaired.put(gage, grid.getName());
						}
					}
					else if (bIssueGridWarning) {
						bIssueGridWarning = false;
						ErrorProcessor.notifyError(14805, new Object[]{met.name()},
								 				   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			}
			
			// Renames are applied only after every reference has been copied. HashMap iteration
			// leaves their order unspecified.
			if (gagesPaired.size() > 0) {
				Iterator<GageReference> it2 = gagesPaired.keySet().iterator();
				while(it2.hasNext()) {
					GageReference gage = it2.next();
					String dataName = gagesPaired.get(gage);
					met.replaceDataRecords(gage.getName(), dataName, (GageType)gage.getType());
				}
			}
			
			if (pdataPaired.size() > 0) {
				Iterator<GageReference> it2 = pdataPaired.keySet().iterator();
				while(it2.hasNext()) {
					GageReference gage = it2.next();
					String dataName = pdataPaired.get(gage);
					met.replaceDataVariables(gage.getName(), dataName, (PairedDataType)gage.getType());
				}
			}
			
			if (gridPaired.size() > 0) {
				Iterator<GageReference> it2 = gridPaired.keySet().iterator();
				while(it2.hasNext()) {
					GageReference grid = it2.next();
					String dataName = gridPaired.get(grid);
					met.replaceDataCategories(grid.getName(), dataName, (DataType)grid.getType());
				}
			}
			
			if (gageModel != null) {
				gageModel.releaseReferences();
			}
			
			if (pdataModel != null) {
				pdataModel.releaseReferences();
			}
			
			if (gridModel != null) {
				gridModel.releaseReferences();
			}
		}
		finally {
			metDataLock.unlock();
		}
	}
	
	private static ReentrantLock basinDataLock = new ReentrantLock();
	
	/**
	 * Copies the gage, paired and grid data found in a directory into the project
	 * and points the basin model's data references at the copies.
	 * @param basin is the basin model to update
	 * @param dir is the directory holding the data files
	 * @param model is the list of data references to copy
	 * @param bSameUnits is passed on to the data copies
	 */
	public static void loadBasinData(BasinModel2 basin, File dir, DataSource2 model, boolean bSameUnits) {
		// Same steps as loadMetData; only the warning codes and the model that is updated differ.
		basinDataLock.lock();
		try {
			if (!dir.isDirectory())
				return;
			
			if (basin == null)
				return;
			
			boolean bIssueGageWarning, bIssuePdataWarning, bIssueGridWarning;
			bIssueGageWarning = bIssuePdataWarning = bIssueGridWarning = true;
			
			String[] files = dir.list();
			
			String gageFilename = "";
			String pDataFilename = "";
			String gridFilename = "";
			
			for (int j = 0; j < files.length; j++) {
				String fName = files[j].toLowerCase();
				
				if (fName.indexOf(".gage") > 0)
					gageFilename = files[j];
				else if (fName.indexOf(".pdata") > 0)
					pDataFilename = files[j];
				else if (fName.indexOf(".grid") > 0)
					gridFilename = files[j];
			}
			// a project keeps its paired data file in its data folder
			String[] dataFiles = new File(dir, "data").list();
			for (int j = 0; dataFiles != null && j < dataFiles.length; j++) {
				if (dataFiles[j].toLowerCase().indexOf(".pdata") > 0)
					pDataFilename = "data" + File.separator + dataFiles[j];
			}
		
			hms.model.data.gage.DataSource2 gageModel = null;
			Map<GageReference,String> gagesPaired = new HashMap<GageReference,String>(10);
			
			HashMap<String,String> fileOverrides = new HashMap<String,String>();

			if (gageFilename.length() > 0) {
				gageModel = hms.model.data.gage.GageFileWriter.create(joinPath(dir.getPath(), gageFilename))
						.withDssFile(dir.getPath())
						.withOverrides(fileOverrides)
						.write();
			}
			
			PairedDataContainer2 pdataModel = null;
			Map<GageReference,String> pdataPaired = new HashMap<GageReference,String>(10);

			if (pDataFilename.length() > 0) {
				pdataModel = new PairedDataContainer2(null, null, null);
				pdataModel.setFilePath(joinPath(dir.getPath(), pDataFilename));
				pdataModel.load(dir.getPath(), fileOverrides, false, true);
			}
			
			DataSetCollection gridModel = null;
			Map<GageReference,String> gridPaired = new HashMap<GageReference,String>(10);

			if (gridFilename.length() > 0) {
				gridModel = hms.model.data.grid.GridManagerParser.forFile(joinPath(dir.getPath(), gridFilename))
						.withBaseDir(dir.getPath())
						.withFileMappings(fileOverrides)
						.build();
			}
			
			Iterator<GageReference> it = model.iterator();
			while(it.hasNext()){
				GageReference gage = it.next();
				
				if (gage.getType().getRank() == 0) {
					if (gageModel != null) {
						hms.model.data.gage.DataEntry entry = gageModel.getSeries(gage.getName(), (GageType)gage.getType());			
						entry = ProjectDataRegistry.getGageData().copyStoredSeries(entry, bSameUnits);
						// If entry added, replace name in basin model
						if (entry != null) {
							gagesPaired.put(gage, entry.getName());
						}
					}
					else if (bIssueGageWarning) {
						bIssueGageWarning = false;
						ErrorProcessor.notifyError(14800, new Object[]{basin.name()},
								 				   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				else if (gage.getType().getRank() == 1) {
					if (pdataModel != null) {
						PairedData pData = pdataModel.findData(gage.getName(), (PairedDataType)gage.getType());			
						pData = ProjectDataRegistry.getPairedDataContainer().copyPairedData(pData, bSameUnits, pdataModel.savedModelVersion());
						if (pData != null) {
							pdataPaired.put(gage, pData.getPatternName());
						}
					}
					else if (bIssuePdataWarning) {
						bIssuePdataWarning = false;
						ErrorProcessor.notifyError(14801, new Object[]{basin.name()},
								 				   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				else if (gage.getType().getRank() == 2) {
					if (gridModel != null) {
						CropGrid grid = gridModel.getGrid(gage.getName(), (DataType)gage.getType());		
						grid = ProjectDataRegistry.getGridData().copyGrid(grid, bSameUnits);
						if (grid != null) {
							gridPaired.put(gage, grid.getName());
						}
					}
					else if (bIssueGridWarning) {
						bIssueGridWarning = false;
						ErrorProcessor.notifyError(14802, new Object[]{basin.name()},
								 				   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			}
			
			if (gagesPaired.size() > 0) {
				Iterator<GageReference> it2 = gagesPaired.keySet().iterator();
				while(it2.hasNext()) {
					GageReference gage = it2.next();
					String dataName = gagesPaired.get(gage);
					basin.renameDataReference(gage.getName(), dataName, (GageType)gage.getType());
				}
			}

			if (pdataPaired.size() > 0) {
				Iterator<GageReference> it2 = pdataPaired.keySet().iterator();
				while(it2.hasNext()) {
					GageReference gage = it2.next();
					String dataName = pdataPaired.get(gage);
					basin.renameDataReference(gage.getName(), dataName, (PairedDataType)gage.getType());
				}
			}
			
			if (gridPaired.size() > 0) {
				Iterator<GageReference> it2 = gridPaired.keySet().iterator();
				while(it2.hasNext()) {
					GageReference gage = it2.next();
					String dataName = gridPaired.get(gage);
					basin.renameDataReference(gage.getName(), dataName, (DataType)gage.getType());
				}
			}
			
			if (gageModel != null) {
				gageModel.releaseReferences();
			}
			
			if (pdataModel != null) {
				pdataModel.releaseReferences();
			}
						
			if (gridModel != null) {
				gridModel.releaseReferences();
			}
		}
		finally {
			basinDataLock.unlock();
		}
	}
	
	private static ReentrantLock readRecordsLock = new ReentrantLock();
		
	/**
	 * Reads parsed lines up to the end of the current block.
	 * @param reader is the source of the lines
	 * @param records receives the parsed lines
	 * @param makeLower is passed on to the line parser
	 * @param splitSpaces is passed on to the line parser
	 * @return the number of records read, or 0 on a read error
	 */
	public static int readRecords(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		readRecordsLock.lock();
		try {
			int nRecord = 0;
			String line;
				
			try {
				records.clear();
			} 
			catch (NullPointerException ne) {
				records = new ArrayList<ParsedLine>(25);
			}
				
			String fileSeparator = File.separator;
				
			try {
				// Reading stops after an end marker, which is counted and stored, and leaves the
				// reader on the following line for the next block. Without a marker it reads to
				// the end of the stream.
				while ((line = reader.readLine()) != null) {
					ParsedLine pl = ParsedLine.parse(line, makeLower, splitSpaces);
					// Lines whose parsed key is empty are neither counted nor stored.
					if (pl.key.length() > 0) {
						nRecord++;
						// Any key containing "file" in any case is normalized, "Filename"
						// included.
						if (pl.getKey().toLowerCase().contains("file")) { // This file or some other?
							String filePath = pl.getValue();
							// Values already holding the local separator are left alone. Otherwise
							// both '\' and '/' become the local separator, so on Unix "data\f.dss"
							// gives "data/f.dss".
							if (!filePath.contains(fileSeparator)) {
								filePath = filePath.replace("\\", File.separator);
								filePath = filePath.replace("/", File.separator);
								filePath = filePath.replace("\\\\", File.separator);
							}
							pl.setValue(filePath);
						}
						records.add(pl);
						// End markers close the block
						if (pl.key.equalsIgnoreCase("End"))
							break;
						else if (pl.key.equalsIgnoreCase("EndComputationPoint"))
							break;
						else if (pl.key.equalsIgnoreCase("EndZoneConfiguration"))
							break;
					}
				}
			}
			catch (IOException e) {
				// Records parsed before the failure stay in the list even though 0 is returned.
				return 0;
			}
				
			return nRecord;
		}
		finally {
			readRecordsLock.unlock();
		}
	}
	
	private static ReentrantLock spaceStripLock = new ReentrantLock();
	
	/**
	 * Strips spaces from the path
	 * @param path to strip spaces from
	 * @return The string without spaces
	 */
	public static String removeSpaces(String path) {
		spaceStripLock.lock();
		try {
			// spaceStripLock is reentrant, so removeSpacesInBuffer can take it again on this
			// thread.
			return removeSpacesInBuffer(new StringBuffer(path));
		}
		finally {
			spaceStripLock.unlock();
		}
	}
	
	/**
	 * Removes spaces in a string buffer
	 * @param sb is a mutable string buffer to strip out any spaces
	 * @return String without spaces
	 */
	public static String removeSpacesInBuffer(StringBuffer sb) {
		spaceStripLock.lock();
		try{
			int len = sb.length();
			// Deleting from the end keeps the indices not yet visited valid. Only ' ' is removed,
			// not tabs, and the caller's buffer is changed in place.
			for (int i = len - 1; i >= 0; i--) {
				if (sb.charAt(i) == ' ')
					sb.deleteCharAt(i);
			}
			return new String(sb);
		}
		finally {
			spaceStripLock.unlock();
		}
	}
	
    /**
     * Replaces every character other than letters, digits, '-', '.' and '_' with '_'
     * @param path to sanitize
     * @return The sanitized string
     */
    public static String sanitizeName(String path) {
        // Unlike buildSafeFileName, '-' is kept while '+' and '\' are replaced: "a+b c-d" gives
        // "a_b_c-d".
        return path.replaceAll("[^-a-zA-Z0-9._]", "_");
    }
	
	private static ReentrantLock fileNameLock = new ReentrantLock();
	
	/**
	 * Extracts the name of the file from its path
	 * @param path is the path of the file
	 * @return The name of the file without its parent path
	 */
	public static String getFileName(String path) {
		fileNameLock.lock();
		try{
			File file = new File(path);
			return file.getName();
		}
		finally {
			fileNameLock.unlock();;
		}
	}

	private static ReentrantLock parentDirLock = new ReentrantLock();
	
	/**
	 * Gets the parent name of a file or folder
	 * @param path is the path of the file or folder from which to extract the parent path
	 * @return The parent name of the specified path
	 */
	public static String getParentPath(String path) {
		parentDirLock.lock();
		try{
			File file = new File(path);
			// Returns null for a path with no parent, such as "a.hms".
			return file.getParent();
		}
		finally {
			parentDirLock.unlock();
		}
	}
	
	private static ReentrantLock extensionLock = new ReentrantLock();
	
	/**
	 * Gets the extension part of a file
	 * @param path of the file to extract the extension from
	 * @return The extension of the specified path
	 */
	public static String getExtension(String path) {
		extensionLock.lock();
		try{
			// The last '.' anywhere in the path counts, even one in a folder name. "a.tar.gz"
			// gives "gz", "C:\v1.2\data" gives "2\data", and no dot gives "".
			int dot = path.lastIndexOf(".");
			String ext = "";
			if (dot >= 0)
				ext = path.substring((dot + 1), path.length());
			
			return ext;
		}
		finally {
			extensionLock.unlock();
		}
	}
	
	private static ReentrantLock delete = new ReentrantLock();
	
	/**
	 * Recursively deletes a file or folder
	 * @param file is the file or folder to delete
	 */
	public static void deleteRecursively(File file) {
		delete.lock();
		try {
			// Returns on a missing file and on "." so the working directory is not emptied.
			if (!file.exists() || file.toString().equals(".")) { // are we done yet?
				return;
			}

			// Children go first because deleteIfExists fails on a non-empty folder; listFiles is
			// null for plain files. The reentrant lock stays held through the recursion.
			File[] contents = file.listFiles();
			if (contents != null) {
				for (File f : contents) {
					FileUtils.deleteRecursively(f);
				}
			}

			Files.deleteIfExists(file.toPath());
		} catch (IOException e) {
			// A failure is logged, not rethrown. A folder whose child could not be deleted then
			// fails too and is logged as well.
			logger.log(Level.WARNING, e, e::getMessage);
		} finally {
			delete.unlock();
		}
	}

	private static ReentrantLock pathPrefixLock = new ReentrantLock();
	
	/**
	 * Removes a parent path removing any extra leading (left-most) file separator 
	 * @param prefixPath to remove from the path
	 * @param path from which to remove the prefix
	 * @return The path without the prefix path and any leading file separator
	 */
	public static String stripPrefix(String prefixPath, String path) {
		pathPrefixLock.lock();
		try {
			if (!path.startsWith(prefixPath))
				return path;

			// The test is on characters, not path elements, and only one leading separator is
			// removed: "C:\p" with "C:\p\a.dss" gives "a.dss".
			path = path.substring(prefixPath.length());
			String separator = System.getProperty("file.separator");
			if (path.startsWith(separator)) {
				path = path.substring(separator.length());
			}

			return path;
		}
		finally {
			pathPrefixLock.unlock();
		}
	}
	
	/**
	 * Strips the extension (including the period) from the path
	 * @param path is the path from which extract the extension
	 * @return The file name without the following period and extension
	 */
	public static String stripExtension(String path) {
		pathPrefixLock.lock();
		try {
			// Same last-dot rule: "C:\p\a.b.hms" gives "C:\p\a.b". This shares pathPrefixLock with
			// stripPrefix.
			int dot = path.lastIndexOf(".");
			String str = path;
			if (dot >= 0)
				str = path.substring(0, dot);
			
			return str;
		}
		finally {
			pathPrefixLock.unlock();
		}
	}
	
    /**
     * Tests if a path starts with another path.
     * @param path to the folder or network resource
     * @param parent path to the folder or network resource that contains the target
     * @return true if path contains parent, false otherwise
     */
    public static boolean pathStartsWith(Path path, Path parent) {
		// Path.startsWith compares whole name elements, so "/a/bc" does not start with "/a/b".
		// Only the parent is made absolute, so a relative path never matches.
		return (path.startsWith(parent.toAbsolutePath()));
	}
    
    /**
     * Tests if a path starts with another path.
     * @param strPath to the folder or network resource
     * @param strParent to the folder or network resource that contains the target
     * @return true if path contains parent, false otherwise
     */
	public static boolean pathStringStartsWith(String strPath, String strParent) {
		Path path = Paths.get(strPath);
		Path parent = Paths.get(strParent);
		return pathStartsWith(path, parent);
	}
    
	private static ReentrantLock reachabilityLock = new ReentrantLock();
	
    /**
     * Tests that a path exists.
     * @param path to the folder or network resource
     * @return true as soon as it can be found or false if not reachable within a 
     * specified amount of time
     */
	public static boolean isHostReachable(String path) {
		reachabilityLock.lock();
		try{
			boolean result = false;
			
			FileExistsTask task = new FileExistsTask(path);
			
		 	// Waits at most 150 ms, and a timeout, interruption or task failure reports false. The
		 	// future is not cancelled. The lock is held during the wait, so concurrent callers
		 	// take turns. The check runs on a thread of its own: a caller on the serial queue (a
		 	// rename or delete task opening a closed basin model) would wait for it behind itself.
		 	Duration timeout = Duration.ofMillis(150); // Dirty heuristic timeout
		 	FutureTask<Boolean> future = new FutureTask<>(task::exists);
		 	new Thread(future).start();
		 	try {
		 		result = future.get(timeout.toMillis(), TimeUnit.MILLISECONDS);
		 	}
			catch (TimeoutException | InterruptedException | ExecutionException e) {
			}

			return result;
		}
		finally {
			reachabilityLock.unlock();
		}
	}
	
	private static ReentrantLock fileCopyLock = new ReentrantLock();
	
	/**
	 * Copy a file to a new location.
	 * @param src File path for the source file.
	 * @param dest File path for the destination file.
	 * @return 0 when done.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static int copyFile(String src, String dest) throws FileNotFoundException, IOException {
		fileCopyLock.lock();
		try {
			InputStream in;
			OutputStream out;
			int c;

			File srcFile = new File(src);
			File destFile = new File(dest);

			// Pathnames that File.compareTo treats as equal make this a no-op that returns 0.
			if (srcFile.compareTo(destFile) == 0)
				return 0;

			try {
				in = new FileInputStream(srcFile);
			} 
			catch (FileNotFoundException fne) {
				throw fne;
			}
			// Missing destination folders are created first.
			File outFolder = new File(destFile.getParent());
			if (!outFolder.exists())
				outFolder.mkdirs();

			try {
				out = new FileOutputStream(destFile);
			}
			catch (FileNotFoundException fne) {
				in.close();
				throw fne;
			}

			try {
				// Copies the raw bytes through a buffer.
				byte[] buf = new byte[1024];
				while ((c = in.read(buf)) != -1)
					out.write(buf, 0, c);
			} 
			catch (IOException e) {
				throw e;
			}
			finally {
				try {
					in.close();
				}
				finally {
					out.close();
				}
			}
			return 0;
		}
		finally {
			fileCopyLock.unlock();
		}
	}
	
	private static ReentrantLock copyLock = new ReentrantLock();
	
	/**
	 * This is a potentially destructive routine in that zero length files are created in the destination
	 * before copying any data. If an error occurs while copying (for example the source file is locked),
	 * then these zero length files or empty folders will remain.
	 * @param src is the path to the file to copy
	 * @param dest is the destination path
	 * @return true on success; false otherwise
	 */
	public static boolean copyRecursively(File src, File dest) {
		copyLock.lock();
		try {
			boolean success = true;
			// Check to ensure that the source is valid...
			if (src == null || !src.exists() || dest == null) {
				return false;
			}
			else if (!dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			
			// Is this a directory copy?
			if (src.isDirectory()) {
				if (!dest.exists()) { // Does the destination directory exist?
					dest.mkdir();
				}
				File[] files = src.listFiles();
				try {
					// Children are copied under the canonical destination path, keeping their own
					// names.
					String destPath = dest.getCanonicalPath();
					for (int i = 0; i < files.length; i++) {
						String dst = joinPath(destPath, files[i].getName());
						if (!copyRecursively(files[i], new File(dst)))
							success = false;
					}
				} 
				catch (IOException e) {
					return false; // unable to build a valid destination file path
				}
			} 
			else {			
				Object inStream = null;
				try {
					inStream = new FileInputStream(src);
				}
				catch(FileNotFoundException e) {
					return false; // source file cannot be opened
				}

				Object outStream = null;
				try {
					// FileOutputStream truncates an existing destination file.
					outStream = new FileOutputStream(dest);
				}
				catch(FileNotFoundException e) {
					try {
						((InputStream) inStream).close();
						return false; // unable to open destination file
					} 
					catch (IOException ex) {
						return false; // failed to properly close source file
					}
				}
				
				FileChannel inChannel = ((FileInputStream)inStream).getChannel();
				FileChannel outChannel = ((FileOutputStream)outStream).getChannel();
				ByteBuffer buffer = ByteBuffer.allocate(1024);
				// Loop until the buffer isn't filled
				try {
					// read returns -1 at end of file. flip readies the filled bytes for writing,
					// and clear refills the buffer from the start.
					while (inChannel.read(buffer) != -1) {
					    buffer.flip(); // prepare the buffer for a read by the target channel
					    outChannel.write(buffer);
					    buffer.clear();
					}
				}
				catch(Exception e) { // Something went sour while reading source and writing destination
					success = false;
				}
				// Close the streams and channels
				finally {
					// Closing each stream also closes its channel.
					if (inStream != null) {
						try {
							((InputStream) inStream).close();
						} 
						catch (IOException e) {
						}
					}
					if (outStream != null) {
						try {
							((OutputStream) outStream).close();
						} 
						catch (IOException e) {
						}
					}
				}
			}
			return success;
		}
		finally {
			copyLock.unlock();
		}
	}
	
	private static ReentrantLock unzipLock = new ReentrantLock();
	
	/**
	 * This method extracts the contents of the zip file to the destination directory preserving any
	 * existing contents in the destination directory.
	 * @param zipFile is the zip archive
	 * @param destinationDir is the target destination directory
	 * @return 0 indicates success non-zero is failure (-1 null zip; -2 null dest; -3 zip format error; -4 IO error)
	 */
	public static int unzipFile(File zipFile, File destinationDir) {
		unzipLock.lock();
		try {
			if (zipFile == null || !zipFile.exists())
				return -1;
			if (destinationDir == null)
				return -2;

			int result = 0;
			try {
				ZipFile zip = new ZipFile(zipFile);
				try {
				Enumeration<?> entries = zip.entries();
				InputStream entryIn = null;
				FileOutputStream fileout = null;
				String strIn;
				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					// If this entry is a directory pass on...
					if (entry.isDirectory()) {
						continue;
					}
					// Write out the decompressed version of the data to the destination directory
					strIn = System.getProperty("file.separator");
					File outFile = new File(destinationDir.getAbsolutePath() + strIn + entry.toString());
					// Only extract entries that resolve to a location within the destination directory
					Path destRoot = destinationDir.getCanonicalFile().toPath();
					Path outPath = outFile.getCanonicalFile().toPath();
					if (!outPath.startsWith(destRoot) || outPath.equals(destRoot)) {
						continue;
					}
					// Read this entry reversing any compression
					entryIn = zip.getInputStream(entry);
					outFile.getParentFile().mkdirs();
					// createNewFile leaves an existing file in place and the FileOutputStream then
					// truncates it. Same-named files are overwritten, while the rest of
					// destinationDir is kept.
					outFile.createNewFile();
					fileout = new FileOutputStream(outFile);

					try {
					byte bItem[] = new byte[1024];
					while (entryIn.available() > 0) {
						fileout.write(bItem, 0, entryIn.read(bItem, 0, Math.min(1024, entryIn.available())));
					}
					}
					finally {
						try {
							entryIn.close();
						}
						finally {
							fileout.close();
						}
					}
				} // while
				}
				finally {
					zip.close();
				}
			} catch (ZipException ze) {
				result =  -3;
			} catch (IOException e) {
				result =  -4;
			}

			return result;
		}
		finally {
			unzipLock.unlock();
		}
	}
	
	private static ReentrantLock temperatureLock = new ReentrantLock();
	
	/**
	 * Converts a unit of temperature
	 * @param value is the temperature value to be converted
	 * @param fromType is the unit system code it is converted from (130 or 230)
	 * @param toType is the unit system code it is converted to (130 or 230)
	 * @return The converted value
	 */
	public static double convertTemperature(double value, int fromType, int toType) { 
		temperatureLock.lock();
		try {
			// A fromType other than 130 or 230 returns the value unchanged; an unknown toType
			// still converts.
			if (fromType == 130) {
				// If requesting units are same as from units
				if (toType == 130) {
					return value; // pass thru no change
				}
				else {
					// From 130 to any other code, 100 gives 212.
					return ((value * 9.00) / 5.00) + 32.00;
				}
			}
			else if (fromType == 230) {
				// If requesting units are same as from units
				if (toType == 230) {
					return value; // pass thru no change
				}
				else {
					// From 230 to any other code, 212 gives 100.
					return ((value - 32.00) * 5.00) / 9.00;
				}
			} 
			else // Unexpected units
				return value;
		}
		finally {
			temperatureLock.unlock();
		}
	}
	
	private static ReentrantLock countDefinedLock = new ReentrantLock();
	
	/**
	 * Counts the number of defined elements in the container
	 * @param tsc is the time series container from which count defined values
	 * @return Number of defined elements in the container
	 */
	public static int countDefinedValues(TimeSeriesContainer tsc) {
		countDefinedLock.lock();
		try {
			int count = 0;
			
			if (tsc != null) {
				if (tsc.values != null) {
					if (tsc.values.length > 0) {
						for (int i = 0; i < tsc.values.length; i++) {
							// Only the marker counts as undefined here. NaN and infinities are
							// counted, unlike in isDefinedValue. A null container or values array
							// gives 0.
							if (tsc.values[i] != -3.40282346638528860e+38)
								count++;
						}
					}
				}
			}		
			return count;
		}
		finally {
			countDefinedLock.unlock();
		}
	}
	
	private static ReentrantLock missingCountLock = new ReentrantLock();
	
	/**
	 * Counts the values equal to the missing value marker.
	 * @param values is the array of double values to count
	 * @return Number of missing elements in the given array, or -1 for no array
	 */
	public static int countMissingValues(double[] values) {
		missingCountLock.lock();
		try {
			// Returning -1 for no array keeps it apart from 0 for an empty one. NaN is not
			// counted, unlike in isMissingValue.
			if (values == null)
				return -1;
				
			int count = 0;
			for (int i = 0; i < values.length; i++) {
				if (values[i] == -3.40282346638528860e+38)
					count++;					
			}
			
			return count;
		}
		finally {
			missingCountLock.unlock();
		}
	}

	private static ReentrantLock runFileQueryLock = new ReentrantLock();
	
	/**
	 * Query the list of runs in the run file next to the project for a list of name, description pairs
	 * @param projPath is the full path of the project file
	 * @return List of name, description pairs
	 */	
	public static Map<String,String> getRunFileProperties(String projPath) {
		runFileQueryLock.lock();
		try {
			Map<String,String> properties = new HashMap<String,String>(10);
			
			// Get the run file path
			String parentPath = FileUtils.getParentPath(projPath);
			String filePath = FileUtils.stripExtension(FileUtils.getFileName(projPath));
			// "C:\p\My Project.hms" gives "C:\p\My_Project.run". While runFileQueryLock is held,
			// the helper locks are taken and released one after another.
			String runPath = FileUtils.joinPath(parentPath, FileUtils.buildSafeFileName(filePath, ".run"));
			
			// Open the run manager
			RunManager model = new RunManager(null, runPath);
			
			for (RunProject rProject : model.getRuns()) {
				// Runs sharing a name keep only the last one's description.
				properties.put(rProject.getName(), rProject.getDescription());
			}
			
			model.releaseReferences();
			model = null;
			
			return properties;
		}
		finally {
			runFileQueryLock.unlock();
		}
	}
	
	/**
	 * Looks up a run by name in the run file next to the project and returns its basin name
	 * @param projPath is the full path of the project file
	 * @param view is the name of the run
	 * @return The basin name of the run, or an empty string if not found
	 */	
	public static String getRunFileValue(String projPath, String view) {
		runFileQueryLock.lock();
		try {
			String value = "";
			
			// Get the run file path
			String parentPath = FileUtils.getParentPath(projPath);
			String filePath = FileUtils.stripExtension(FileUtils.getFileName(projPath));
			String runPath = FileUtils.joinPath(parentPath, FileUtils.buildSafeFileName(filePath, ".run"));
			
			// Open the run manager
			RunManager model = new RunManager(null, runPath);
			
			for (RunProject rProject : model.getRuns()) {
				// The first run the collator treats as equal wins; if none matches, "" is
				// returned.
				if (DataUtil.getCollator().equals(view, rProject.getName())) {
					value = rProject.getBasinName();
					break;
				}
			}
			model.releaseReferences();
			model = null;
			
			return value;
		}
		finally {
			runFileQueryLock.unlock();
		}
	}
	
	/**
	 * Looks up a run by name in the run file next to the project and returns its meteorology name
	 * @param projPath is the full path of the project file
	 * @param view is the name of the run
	 * @return The meteorology name of the run, or an empty string if not found
	 */	
	public static String getRunFileDescription(String projPath, String view) {
		runFileQueryLock.lock();
		try {
			String description = "";
			
			// Get the run file path
			String parentPath = FileUtils.getParentPath(projPath);
			String filePath = FileUtils.stripExtension(FileUtils.getFileName(projPath));
			String runPath = FileUtils.joinPath(parentPath, FileUtils.buildSafeFileName(filePath, ".run"));
			
			// Open the run manager
			RunManager model = new RunManager(null, runPath);
			
			for (RunProject rProject : model.getRuns()) {
				// The first run the collator treats as equal wins; if none matches, "" is
				// returned.
				if (DataUtil.getCollator().equals(view, rProject.getName())) {
					description = rProject.getMeteorologyName();
					break;
				}
			}
			model.releaseReferences();
			model = null;
			
			return description;
		}
		finally {
			runFileQueryLock.unlock();
		}
	}
	
	/**
	 * Looks up a run by name in the run file next to the project and returns its control name
	 * @param projPath is the full path of the project file
	 * @param view is the name of the run
	 * @return The control name of the run, or an empty string if not found
	 */	
	public static String getRunFileComment(String projPath, String view) {
		runFileQueryLock.lock();
		try {
			String comment = "";
			
			// Get the run file path
			String parentPath = FileUtils.getParentPath(projPath);
			String filePath = FileUtils.stripExtension(FileUtils.getFileName(projPath));
			String runPath = FileUtils.joinPath(parentPath, FileUtils.buildSafeFileName(filePath, ".run"));
			
			// Open the run manager
			RunManager model = new RunManager(null, runPath);
			
			for (RunProject rProject : model.getRuns()) {
				// The first run the collator treats as equal wins; if none matches, "" is
				// returned.
				if (DataUtil.getCollator().equals(view, rProject.getName())) {
					comment = rProject.getControlName();
					break;
				}
			}
			model.releaseReferences();
			model = null;
			
			return comment;
		}
		finally {
			runFileQueryLock.unlock();
		}
	}
	
	/**
	 *  Indicates whether the method category of this parameter is a basin element category
	 * @param parameter associated with a method
	 * @return true for basin element categories, false otherwise
	 */
	public static boolean isBasinCategory(Parameter<?> parameter) {
		MethodCategory category = parameter.getType().getCategory();

		boolean result = false;
		// Every MethodCategory constant is listed, so a constant added later reaches default and
		// throws. COMPUTE_SPEC is neither basin nor meteorologic.
		switch (category) {
			case BASEFLOW:
			case BLENDING:
			case CANOPY:
			case CHANNEL_LOSS_GAIN:
			case CHANNEL_ROUTE:
			case CONTROL_STRUCTURE:
			case DIVERSION:
			case EROSION:
			case LOSS_RATE:
			case RESERVOIR:
			case SNOW:
			case SURFACE:
			case TRANSFORM:
				result = true;
				break;
			case PRECIP:
			case EVAPOTRANSPIRATION:
				result = false;
				break;
			case COMPUTE_SPEC:
			result = false;
				break;
			default:
				throw new IllegalArgumentException("Unknown parameter category: " + category);
		}
			
		return result;
	}
	
	/**
	 *  Indicates whether the method category of this parameter is a meteorologic category
	 * @param parameter associated with a method
	 * @return true for precipitation and evapotranspiration, false otherwise
	 */
	public static boolean isMeteorologicCategory(Parameter<?> parameter) {
		MethodCategory category = parameter.getType().getCategory();

		boolean result = false;
		// Kept in step with isBasinCategory; a constant missing from either switch throws.
		switch (category) {
			case BASEFLOW:
			case BLENDING:
			case CANOPY:
			case CHANNEL_LOSS_GAIN:
			case CHANNEL_ROUTE:
			case CONTROL_STRUCTURE:
			case DIVERSION:
			case EROSION:
			case LOSS_RATE:
			case RESERVOIR:
			case SNOW:
			case SURFACE:
			case TRANSFORM:
				result = false;
				break;
			case PRECIP:
			case EVAPOTRANSPIRATION:
				result = true;
				break;
			case COMPUTE_SPEC:
			result = false;
				break;
			default:
				throw new IllegalArgumentException("Unknown parameter category: " + category);
		}
			
		return result;
	}
	
	public static String stripWhitespace(String path){
	    // strip uses Character.isWhitespace, while trim cuts everything up to U+0020, so the two
	    // differ for some characters.
	    path =  path.stripLeading();
	    path =  path.stripTrailing();
	    return path;
	}
	
	/**
	 * Converts a byte count into a human readable format (kilobytes => exabytes).
	 */
	public static String formatByteCount(long bytes) {
		if (-1000 < bytes && bytes < 1000)
			return bytes + " B";
		
		// The iterator starts on 'k', and each division by 1000 moves it one unit up.
		CharacterIterator it = new StringCharacterIterator("kMGTPE");
		
		// Dividing until below 999,950 keeps the one-decimal result under 1000. 1500 gives "1.5
		// kB", 999,949 gives "999.9 kB" and 999,950 gives "1.0 MB". Negative counts mirror this,
		// and Long.MAX_VALUE stops at 'E' as "9.2 EB". The decimal mark follows the default
		// locale.
		while (bytes <= -999_950 || bytes >= 999_950) {
			bytes /= 1000;
			it.next();
		}
		return String.format("%.1f %cB", bytes / 1000.0, it.current());
	}
	
	private static final Logger logger = Logger.getLogger(FileUtils.class.getName()); //$NON-NLS-1$
	
	/**
	 * Utility method for finding files within a parent folder whose file names
	 * match a specified regular expression.
	 * @param parent {@link Path} to the parent directory
	 * @param regex String containing a regular expression
	 * @param maxDepth maximum recursive depth
	 * @return The matched input file(s). Will be empty if nothing found.
	 */
	public static List<Path> findFiles(Path parent, String regex, int maxDepth) {
		try (Stream<Path> walk = Files.walk(parent, maxDepth)) {
			List<Path> result = walk
					.filter(Files::isRegularFile)
					.filter(p -> p.getFileName().toString().matches(regex)) //$NON-NLS-1$
					.collect(Collectors.toList());
			
			if (result.isEmpty()) {
				logger.log(Level.WARNING, "No file(s) found");
			}
			
			return result;
			
		} catch (IOException e) {
			// A missing parent or a failed walk gives an empty list after a warning.
			logger.log(Level.WARNING, e.getMessage());
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Moves the user files from the ~/.hms directory to the platform-specific app data directory
	 */
	public static void migrateUserData() {
		String priorDirectory = getUserHmsDirectory();
		String newDirectory = getAppDataDirectory();
		
		Path priorPath = Path.of(priorDirectory);
		Path newPath = Path.of(newDirectory);
		
		// Check if we need to do a copy
		if (priorDirectory.equals(newDirectory) || Files.notExists(priorPath)) return;
		
		// Move all the user files to their new home
		try (Stream<Path> walk = Files.walk(priorPath)) {
			// Files from nested folders land directly in the new folder. With REPLACE_EXISTING, a
			// later file of the same name replaces an earlier one. Folders themselves are not
			// moved.
			walk.forEach(path -> moveFileToDirectory(path, newPath, StandardCopyOption.REPLACE_EXISTING));
			// This removes the old folder only if it is empty; otherwise it throws, and the
			// exception is logged.
			Files.deleteIfExists(priorPath);
		} catch (IOException e) {
			logger.warning(e.getMessage());
		}
	}
	
	/**
	 * Moves a file into a directory, skipping directories.
	 * @param file is the file to move
	 * @param newDirectory is the target directory
	 * @param options are the copy options for the move
	 */
	public static void moveFileToDirectory(Path file, Path newDirectory, CopyOption... options) {
		try {
			if (Files.isDirectory(file)) return;
			// The target is the folder joined with the file's own name, so the file's relative
			// location is dropped.
			Files.move(file, Path.of(newDirectory.toAbsolutePath() + File.separator + file.getFileName()), options);
		} catch (IOException e) {
			logger.warning(e.getMessage());
		}
	}
}
