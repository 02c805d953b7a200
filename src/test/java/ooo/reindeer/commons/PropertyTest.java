/*
 * Checks that dotted keys split into nested nodes. A node can hold a value and children at once, a
 * prefix that was never a key has a null value, and an absent child comes back as null.
 */
package ooo.reindeer.commons;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PropertyTest {

    @Test
    void dottedKeysMakeATree() {
        Properties properties = new Properties();
        properties.setProperty("services.greeter", "com.x.Greeter");
        properties.setProperty("services.greeter.greeting", "hello");
        properties.setProperty("services.list", "java.util.ArrayList");
        Property services = new Property(properties).getProperty("services");

        assertEquals(new HashSet<>(Arrays.asList("greeter", "list")), services.getKeySet());
        // "services" only ever appears as a prefix, never as a whole key, so no value is stored on
        // it.
        assertNull(services.value());
        assertNull(services.getProperty("absent"));
        Property greeter = services.getProperty("greeter");
        assertEquals("com.x.Greeter", greeter.value());
        assertEquals("hello", greeter.getProperty("greeting").value());
    }
}
