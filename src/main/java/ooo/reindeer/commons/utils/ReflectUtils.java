/*
 * Instantiates a class by name via its public no-argument constructor; reflective failures become
 * RuntimeException.
 */
package ooo.reindeer.commons.utils;

public class ReflectUtils {

    public static Object newObject(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
