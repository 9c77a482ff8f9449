package hms.model.basin.discretization;

import hms.model.basin.transform.TwoDConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder class for creating instances of FileDiscretization2.
 *
 * <p>This class uses a builder pattern to create instances of the FileDiscretization2 class.
 * The builder allows the file location and connections to be set before creating the instance.
 * The file location is a string that indicates the path of the file containing the 2D connection
 * definitions. The connections are stored as a list of TwoDConnection objects.</p>
 */
public class FileDiscretizationBuilder2 {

    /** The path of the file where the 2D connections are stored. */
    String filePath;

    /** The list of 2D connections in the file. */
    final List<TwoDConnection> elementList = new ArrayList<>();

    /**
     * Set the file location for the FileDiscretization2.
     *
     * @param filePath The file location trying to be set.
     * @return The builder instance after setting the file location.
     */
    public FileDiscretizationBuilder2 file(String filePath){
        this.filePath = filePath;
        return this;
    }

    /**
     * Set the list of TwoDConnection elements for the FileDiscretization2.
     *
     * @param elements The list of TwoDConnection elements.
     * @return The builder instance after setting the elements.
     */
    public FileDiscretizationBuilder2 elements(List<TwoDConnection> elements){
        // Clears first so that repeated calls replace rather than append. The given list's
        // contents are copied, so later changes to the argument do not reach the builder. A null
        // argument throws after the clear.
        this.elementList.clear();
        this.elementList.addAll(elements);
        return this;
    }

    /**
     * Creates a new instance of FileDiscretization2 with the set parameters.
     *
     * @return A new instance of FileDiscretization2.
     */
    public FileDiscretization2 build(){
        // The instance takes this builder's elementList itself, so a later elements() call on this
        // builder changes that instance as well.
        return new FileDiscretization2(this);
    }
}
