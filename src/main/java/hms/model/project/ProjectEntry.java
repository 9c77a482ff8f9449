package hms.model.project;

import hms.model.data.DataUtil;

/**
 *  Project document entry class.
 */
public class ProjectEntry implements java.lang.Comparable {

    private String name;
    private String type;
    private String id;
    private String description;
    private String comment;
    private Object value;

    /**
     *  Creates a new instance of ProjectEntry.
     */
    public ProjectEntry() {
        this.name = "";
        this.type = "";
        this.id = "";
        this.description = "";
        this.comment = "";
        this.value = null;
    }

    /**
     *  ProjectEntry copy constructor.
     */
    public ProjectEntry(ProjectEntry src) {

        if (src.getName() != null) {
            this.name = src.getName();
        } else {
            this.name = "";
        }

        if (src.getType() != null) {
            this.type = src.getType();
        } else {
            this.type = "";
        }

        if (src.getId() != null) {
            this.id = src.getId();
        } else {
            this.id = "";
        }

        if (src.getDescription() != null) {
            this.description = src.getDescription();
        } else {
            this.description = "";
        }

        if (src.getComment() != null) {
            this.comment = src.getComment();
        } else {
            this.comment = "";
        }

        if (src.getValue() != null) {
            this.value = src.getValue();
        } else {
            this.value = null;
        }
    }

    /**
     *  Creates a new instance of ProjectEntry with the user selected parameters:
     *  name, type, and id.
     */
    public ProjectEntry(String name, String type, String id) {

        if (name != null) {
            this.name = name;
        } else {
            this.name = "";
        }
        if (type != null) {
            this.type = type;
        } else {
            this.type = "";
        }
        if (id != null) {
            this.id = id;
        } else {
            this.id = "";
        }

        this.description = "";
        this.comment = "";
        this.value = null;

    }

    /**
     *  Creates a new instance of ProjectEntry with the user selected parameters:
     *  name, type, id and value.
     */
    public ProjectEntry(String name, String type, String id, Object value) {

        if (name != null) {
            this.name = name;
        } else {
            this.name = "";
        }
        if (type != null) {
            this.type = type;
        } else {
            this.type = "";
        }
        if (id != null) {
            this.id = id;
        } else {
            this.id = "";
        }

        this.description = "";
        this.comment = "";

        if (value != null) {
            this.value = value;
        } else {
            this.value = null;
        }
    }

    /**
     * Compares entries by name, then by id.
     *
     * @param obj An object to compare to.
     *
     * @return <p>&lt;0 = this &lt; obj<br/>
     * 		         0 = this = obj<br/>
     * 		        >0 = this > obj </p>.
     */
    public int compareWith(ProjectEntry obj) {
        String name1 = this.name;
        String name2 = obj.getName();

        // Names come first via the shared name comparator; the id breaks ties.
        int st = DataUtil.getNameComparator().compare(name1, name2);

        // If the names are the same, and the operating system is not Windows, compare is case-sensitive.
        if (st == 0) {
            // Id ties ignore case on Windows only, so sort order of ids differing only in case
            // depends on the platform, e.g. "a" and "A" compare equal there.
            if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                st = id.compareToIgnoreCase(obj.getId());
            } else {
                st = id.compareTo(obj.getId());
            }
        }

        return st;
    }

    /**
     *  Set the name.
     */
    public void setName(String name) {
        if (name != null) {
            this.name = name;
        } else {
            this.name = "";
        }
    }

    /**
     *  Returns the name for this ProjectEntry.
     */
    public String getName() {
        return this.name;
    }

    /**
     *  Set the type.
     */
    public void setType(String type) {
        if (type != null) {
            this.type = type;
        } else {
            this.type = "";
        }
    }

    /**
     *  Returns the item description type.
     */
    public String getType() {
        return this.type;
    }

    /**
     *  Set the id.
     */
    public void setId(String id) {
        if (id != null) {
            this.id = id;
        } else {
            this.id = "";
        }
    }

    /**
     *  Returns the item description subtype.
     */
    public String getId() {
        return this.id;
    }

    /**
     *  Set the description.
     */
    public void setDescription(String description) {
        if (description != null) {
            this.description = description;
        } else {
            this.description = "";
        }
    }

    /**
     *  Returns the item description.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     *  Set the comment.
     */
    public void setComment(String comment) {
        if (comment != null) {
            this.comment = comment;
        } else {
            this.comment = "";
        }
    }

    /**
     *  Returns the item comment.
     */
    public String getComment() {
        return this.comment;
    }

    /**
     *  Set the item value.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     *  Returns the item value.
     */
    public Object getValue() {
        return this.value;
    }

    public Object getData() {
        return getValue();
    }

    /**
     *  Compare two project entries.
     */
    @Override
    public int compareTo(java.lang.Object o) {
        // Throws ClassCastException for a non-ProjectEntry argument.
        return this.compareWith((ProjectEntry) o);
    }
}
