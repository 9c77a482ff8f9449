/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package hms.model.basin.reservoir;

class AuOrdinalMap
{
}
