/*
 * Declares a loader that takes a Properties object and returns a Properties object.
 */
package ooo.reindeer.commons;

import java.util.Properties;

public interface IPropertyLoader {
    public Properties getProperties(Properties properties);
}
