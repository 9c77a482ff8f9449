package hms.model;

/**
 * Unchecked, so model code can throw it without declaring it.
 */
public class ModelException extends RuntimeException {
}
