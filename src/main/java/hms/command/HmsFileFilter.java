/*
 * Accepts names ending in .hms; BaseCommand uses it to count project files in a directory.
 */
package hms.command;

import java.io.File;
import java.io.FilenameFilter;

/**
 * HEC-HMS specific file filter
 */
public class HmsFileFilter implements FilenameFilter
  {
    protected HmsFileFilter()
    {
    }
  
    public boolean accept(File dir, String nameString)
    {
      return nameString.endsWith(".hms");
    }
  }
