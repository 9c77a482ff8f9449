/*
 * Declares an empty package-private class with no members.
 */
package hms.model.basin;

class ParameterChecks {
}
