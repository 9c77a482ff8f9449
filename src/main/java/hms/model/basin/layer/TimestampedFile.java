/*
 * Keeps one file name relative to the working directory, either generated from a type and the
 * current time or read from a PropertiesFilename entry. getFilePath joins the name onto the
 * working directory. writeSummary prints that path after FileUtil.stripParentPath against the
 * working directory.
 */
package hms.model.basin.layer;

import hms.model.data.DataUtil;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Properties file name, stored relative to the project working directory.
 */
public class TimestampedFile
{
    private String fileName;

    /**
     * An empty name makes hasFileName false, and writeSummary then prints nothing.
     */
    TimestampedFile()
    {
        fileName = "";
    }

    /**
     * Builds a name from the maps directory relative to the working directory, a separator and the
     * type, then zero-padded seconds, minutes and hours, a three-digit day of year, the year and
     * the extension. For example, at 14:05:09 on day 42, type "soil" and extension "shp" give
     * soil090514042 followed by the year and ".shp". Two calls in the same second with the same
     * arguments produce the same name.
     */
    TimestampedFile(String theType, String theExtension)
    {
        StringBuilder buffer = new StringBuilder(FileUtil.stripParentPath(DataUtil.getWorkingDir(),
                                                                          DataUtil.getMapsDir()));
        buffer.append(System.getProperty("file.separator"));
        buffer.append(theType);
        LocalDateTime now = LocalDateTime.now();
        int part = now.getSecond();
        if (part < 10)
        {
            buffer.append("0");
            buffer.append(Integer.toString(part));
        }
        else
        {
            buffer.append(Integer.toString(part));
        }
        part = now.getMinute();
        if (part < 10)
        {
            buffer.append("0");
            buffer.append(Integer.toString(part));
        }
        else
        {
            buffer.append(Integer.toString(part));
        }
        part = now.getHour();
        if (part < 10)
        {
            buffer.append("0");
            buffer.append(Integer.toString(part));
        }
        else
        {
            buffer.append(Integer.toString(part));
        }
        part = now.getDayOfYear();
        if (part < 10)
        {
            buffer.append("00");
            buffer.append(Integer.toString(part));
        }
        else if (part < 100)
        {
            buffer.append("0");
            buffer.append(Integer.toString(part));
        }
        else
        {
            buffer.append(Integer.toString(part));
        }
        buffer.append(Integer.toString(now.getYear()));
        // A leading dot is optional: "shp" and ".shp" yield the same suffix.
        if (theExtension.startsWith("."))
        {
            buffer.append(theExtension);
        }
        else
        {
            buffer.append(".");
            buffer.append(theExtension);
        }
        fileName = buffer.toString();
    }

    boolean hasFileName()
    {
        if (fileName == null || fileName.length() < 1)
        {
            return false;
        }
        return true;
    }

    String getFilePath()
    {
        return DataUtil.getWorkingDir() + File.separator + fileName;
    }

    /**
     * Writes a summary of the properties file metadata to the destination file.
     *
     * @param writer The file destination
     */
    void writeSummary(PrintWriter writer)
    {
        if (fileName == null || fileName.length() < 1)
        {
            return;
        }
        writer.println("          Properties Filename: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(),
                                                                                     getFilePath()));
    }

    /**
     * Reads the properties file entry from the given list of parsed lines.
     *
     * @param lines The list of parsed lines
     */
    void readEntries(List<ParsedLine> lines, String wdd, String tagName)
    {
        // wdd and tagName are ignored, and the whole list is scanned, so a later
        // PropertiesFilename entry overrides an earlier one.
        int size = lines.size();
        for (int n = 0; n < size; ++n)
        {
            ParsedLine line = lines.get(n);
            if (line.used)
            {
                continue;
            }

            if (line.key.compareToIgnoreCase("PropertiesFilename") == 0)
            {
                // An empty value leaves the current name but still marks the line used; other keys
                // are left for other readers.
                if (line.value != null && line.value.length() > 0)
                {
                    fileName = line.value;
                }
                line.used = true;
            }
        }
    }
}
