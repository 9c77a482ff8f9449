package hms.gui;

/**
 * An item in the list of Components displayed in a ComponentListPanel.
 */
public class ComponentEntry {
    /*
    * Component name.
    */
    private String name;
    /*
    * Component description.
    */
    private String description;
    /*
    * Location in the filesystem.
    */
    private String path;
    /*
    * Indication of whether the dirty bit is set.
    */
    private boolean dirty;
    /*
    * The Panel that this ComponentEntry is associated with.
    */
    private ComponentListPanel parent;
    /*
    * The enclosing panel instance.
    */
    final ComponentListPanel owner;

    /**
    * Constructor.
    *
    * @param owner The enclosing panel instance.
    * @param parent The Panel that contains this ComponentEntry. Needed when setting dirty bit.
    * @param name The Component's name.
    * @param description The Component's description.
    * @param path The Component's location in the filesystem.
    */
    public ComponentEntry(ComponentListPanel owner, ComponentListPanel parent, String name, String description, String path) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        // A null description is stored as an empty string, so getDescription() never returns null.
        if (description == null) {
            this.description = "";
        }
        else {
            this.description = description;
        }
        this.path = path;
        this.dirty = false;
    }

    /**
     * Constructor.
     *
     * @param owner The enclosing panel instance.
     * @param entry The ComponentEntry that is to be duplicated.
     */
    public ComponentEntry(ComponentListPanel owner, ComponentEntry entry) {
        this.owner = owner;
        // The copy shares the source's parent panel, so dirty changes on either notify the same
        // panel.
        this.parent = entry.parent;
        this.name = entry.getName();
        this.description = entry.getDescription();
        this.path = entry.getPath();
        // The copied dirty state is set directly, without notifying the parent panel.
        this.dirty = entry.isDirty();
    }

    /**
    * Indicates value of dirty bit.
    *
    * @return <code>true</code> when dirty bit is set; <code>false</code> when not set.
    */
    public boolean isDirty() {
        return this.dirty;
    }

    /**
    * Sets value of dirty bit.
    *
    * @param dirty Indicates wheter the dirty bit should be to be set or not.
    */
    public void setDirty(boolean dirty) {
        // The parent is notified only when the value really changes; repeated calls with the same
        // value do nothing.
        if (this.dirty != dirty) {
            this.dirty = dirty;
            this.parent.dirtyStateChanged();
        }
    }

    /**
    * Get this Component's name.
    *
    * @return The name.
    */
    public String getName() {
        return this.name;
    }

    /**
    * Get this Component's description.
    *
    * @return The description.
    */
    public String getDescription() {
        return this.description;
    }

    /**
    * Get this Compnent's path in the filesystem.
    *
    * @return The path.
    */
    public String getPath() {
        return this.path;
    }
}
