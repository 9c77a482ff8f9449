/*
 * Supplier whose get may throw DataAccessException, used for the actions that run under a resource
 * lock.
 */
package hms.hdf;

@FunctionalInterface
public interface ThrowingSupplier<R> {
    R get() throws DataAccessException;
}
