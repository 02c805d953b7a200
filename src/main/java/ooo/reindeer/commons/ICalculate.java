/*
 * Declares one computation that turns any number of string arguments into a string result.
 */
package ooo.reindeer.commons;

public interface ICalculate {
    String compute(String... args);
}
