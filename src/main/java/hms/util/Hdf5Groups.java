package hms.util;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.util.Iterator;

/** Methods to support easy handling of groups, e.g. creation of and traversal to a regular path */
public class Hdf5Groups {

    /**
     * Creates a group path in the HDF5 file.
     * @param fileFormat the opened file
     * @param root the root group from which the hierarchy is traversed
     * @param groupNames the array of group names representing the path
     * @return the created or existing last group in the path
     */
    public static Group createGroupPath( FileFormat fileFormat, Group root, String[] groupNames ) {
        Group result = null;
        // The path is built as text from the root's full name; a name segment containing "/" would
        // create extra levels.
        StringBuilder builder = new StringBuilder( root.getFullName() );
        String t = "/";
        try {
            Group pgroup = root;
            for (String groupName : groupNames) {
                // A slash is added only when the builder does not already end with one, so a root
                // of "/" does not give "//".
                if ( builder.lastIndexOf(t) < builder.length() - 1 )
                    builder.append(t);
                builder.append( groupName );
                // An existing group is reused; the cast throws, and is caught below, if the path
                // names a dataset.
                result =  (Group) fileFormat.get(builder.toString());
                if (result == null) {

                    // New groups are created under the previous group, so each missing level is
                    // made in order.
                    result = (Group) fileFormat.createGroup(groupName, pgroup);
                }
                pgroup = result;
            }
        } catch ( Exception e ) {
            // On any failure the stack trace is printed and null is returned.
            e.printStackTrace();
            result = null;
        }
        // Empty groupNames returns null, not the root.
        return result;
    }

    /**
     * delete groups with a full path
     * @param fileFormat the opened file
     * @param root the root group from which the hierarchy is traversed
     * @param groupNames list of group names representing the full path
     */
    public  static void deleteGroupPath( FileFormat fileFormat, Group root, String[] groupNames ) {
        // The full path is built before lookup; only the last group, with its contents, is
        // deleted.
        StringBuilder builder = new StringBuilder( root.getFullName() );
        String t = "/";
        try {
            for (String groupName : groupNames) {
                if ( builder.lastIndexOf(t) < builder.length() - 1 )
                    builder.append(t);
                builder.append( groupName );
            }
            Group g =  (Group) fileFormat.get( builder.toString() );
            // A path that does not exist is silently ignored.
            if ( g != null )
                fileFormat.delete( g );
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the full path resolves to a group; a missing path or any exception
     * gives false.
     */
    public static Boolean groupPathExists( FileFormat fileFormat, Group root, String[] groupNames ) {
        StringBuilder builder = new StringBuilder( root.getFullName() );
        String t = "/";
        try {
            for (String groupName : groupNames) {
                if ( builder.lastIndexOf(t) < builder.length() - 1 )
                    builder.append(t);
                builder.append( groupName );
            }
            Group g =  (Group) fileFormat.get( builder.toString() );
            if ( g != null )
                return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the "Projection" attribute of the root group of an HDF5 file.
     * @param filename the HDF5 file to read
     * @return the projection, or an empty string if none is found
     */
    public static String readProjection( String filename ) {
        // A null format means the HDF5 library is not available; error 17952 is reported and an
        // empty string is returned.
        FileFormat h5File = FileFormat.getFileFormat("HDF5");
        String projection = "";
        if (h5File == null) {
            ErrorProcessor.notifyError( 17952, new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        } else {
            FileFormat fileFormat = null;
            try {
                // Access mode 2 is passed to createInstance as it stands.
                fileFormat = h5File.createInstance(filename, 2);
                fileFormat.open();
                Group root =  (Group) fileFormat.get("/");
                @SuppressWarnings("rawtypes")
                Iterator iter = root.getMetadata().iterator();
                while (iter.hasNext()) {
                    Attribute meta = (Attribute ) iter.next();
                    if( meta.getName().equalsIgnoreCase("Projection")){
                        String[] data0 = (String[]) meta.getValue();
                        // Only the first element of the string attribute is checked; an empty
                        // value keeps the search going.
                        if(!data0[0].isEmpty()) {
                            projection = data0[0];
                            break;
                        }
                     }
                }
            } catch (Exception ex) {
                // Read failures are printed to standard output, not sent to ErrorProcessor, and
                // the result stays empty.
                String errmsg = "An exception occurred while reading data from HDF5 file: " + filename;
                System.out.println(errmsg);
                ex.printStackTrace();

            } finally {
                if (fileFormat != null) {
                    try {
                        // Close failures are ignored, so a read that already succeeded still
                        // returns its projection.
                        fileFormat.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return projection;
    }
}
