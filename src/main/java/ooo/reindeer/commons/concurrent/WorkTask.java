/*
 * Declares a unit of work that takes variadic arguments and returns one result.
 */
package ooo.reindeer.commons.concurrent;

public interface WorkTask<T> {
    T task(Object... objects);
}
