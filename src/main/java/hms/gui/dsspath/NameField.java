package hms.gui.dsspath;

/**
 * Field for a component name: a ValueField holding at most maxLength
 * characters, shown modified while it differs from the name it started with.
 */
public class NameField extends ValueField {

    public NameField(String text, int maxLength) {
        super(text, maxLength);
    }
}
