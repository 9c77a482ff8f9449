package hms.model.data;

/**
 * The longest names the program accepts for its components.
 */
public enum NameLimit {
    PROJECT(32);

    private final int maxLength;

    NameLimit(int maxLength) {
        this.maxLength = maxLength;
    }

    public int maxLength() {
        return maxLength;
    }
}
