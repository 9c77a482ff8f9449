package hms.gui.dsspath;

import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files by extension.
 */
public class ExtensionFileFilter extends FileFilter
{
    /**
     * Only the keys matter. The value is always this filter.
     */
    private HashMap<String, ExtensionFileFilter>
            extensionMap = new HashMap<>();
    private String description   = "";

    /**
     * Default constructor.
     */
    public ExtensionFileFilter() { }

    /**
     * Creates a file filter for the given file extension.  The file extension
     * should not contain a '.'.
     * @param s File extension.
     */
    public ExtensionFileFilter( String s ) {
        this( s, null );
    }

    /**
     * Creates a file filter for the given file extension and description.  The
     * file extension should not contain a '.'.
     * @param s File extension.
     * @param d Description of the file type.
     */
    public ExtensionFileFilter( String s, String d ) {
        this();
        if ( s != null ) addExtension( s );
        if ( d != null ) setDescription( d );
    }

    /**
     * Creates a file filter that can filter for multiple file extensions.
     * @param filters Array of file extensions without '.'
     * @param description File description
     */
    public ExtensionFileFilter(String[] filters, String description) {
        this();

        for (String filter : filters) {
            addExtension(filter);
        }
        if (description != null) setDescription(description);
    }

    /**
     * Adds the extension to this file filter.
     * @param s File extension without '.'
     */
    public void addExtension( String s ) {
        if ( extensionMap == null ) {
            extensionMap = new HashMap<>(5);
        }
        // Extensions are stored lowercased and getExtension lowercases too, so matching ignores
        // case: "Run.BASIN" passes a "basin" filter.
        extensionMap.put(s.toLowerCase(), this);
    }

    /**
     * Makes the given extension the only one this filter accepts.
     * @param s File extension without '.'
     */
    public void setExtension( String s ) {
        extensionMap = null;
        addExtension( s );
    }

    /**
     * Sets the description for this file filter.
     * @param descr String description for this filter.
     */
    public void setDescription( String descr ) {
        description = descr;
    }

    /**
     * Tests whether this file filter will accept this file.  Directories are
     * always accepted.
     * @param f {@link File} to be filtered
     * @return true if {@link File} should be shown in the dialogue.  False
     * otherwise.
     */
    @Override
    public boolean accept( File f ) {
        if ( f == null )
            return false;
        if ( f.isDirectory() )
            return true;
        else {
            String extension = getExtension( f );
            // A file without an extension is rejected unless it is a directory.
            return extension != null  &&  extensionMap.get( extension ) != null;
        }
    }

    /**
     * Gets the file extension for this file.  Doesn't check whether this file
     * has this file extension, it merely returns the file extension that the
     * file has.
     * @param f {@link File} whose file extension is desired.
     * @return File extension or {@code null} if the file has no extension.
     */
    public String getExtension( File f ) {
        if ( f == null )
            return null;
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf( '.' );
        // A dot in the first position or the last gives no extension. ".basin" and "run." give
        // null, and "data.tar.gz" gives "gz".
        if ( i > 0  &&  i < (s.length()-1) )
            ext = s.substring(i+1).toLowerCase();
        return ext;
    }

    /**
     * Returns the description of this filter.
     * @return Description of this filter.
     */
    @Override
    public String getDescription() {
        return description;
    }

}
