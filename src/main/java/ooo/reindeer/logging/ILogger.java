/*
 * Single-method debug logger, so a method reference can implement it.
 */
package ooo.reindeer.logging;

public interface ILogger {
    void debug(String format, Object... args);
}
