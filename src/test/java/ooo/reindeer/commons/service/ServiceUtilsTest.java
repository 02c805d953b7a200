/*
 * Checks ServiceUtils through its static calls. Services are built from a "services" property
 * subtree and configured from their child keys. start is expected to take effect once, and stop to
 * end lookups by id. An added finder is expected to answer ids that were never loaded. Loading the
 * same id twice is expected to keep one instance that needs two stops.
 */
package ooo.reindeer.commons.service;

import java.util.ArrayList;
import java.util.Properties;

import ooo.reindeer.commons.Property;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ServiceUtilsTest {

    public static class Greeter implements IService {
        String greeting;
        int starts;
        boolean stopped;

        public void init(Property config) {
            greeting = (String) config.getProperty("greeting").value();
        }

        public void start() {
            starts++;
        }

        public void stop() {
            stopped = true;
        }
    }

    /**
     * Takes alternating keys and values and prefixes each key with "services.", so
     * "greeter.greeting" nests under the "greeter" id. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    static Property services(String... keysAndValues) {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty("services." + keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Property(properties).getProperty("services");
    }

    @Test
    void loadsStartsAndStopsServices() {
        ServiceUtils.loadService(services("greeter", Greeter.class.getName(), "greeter.greeting", "hello",
                "list", ArrayList.class.getName()));
        Greeter greeter = ServiceUtils.getService("greeter");
        assertEquals("hello", greeter.greeting);
        assertTrue(ServiceUtils.getService("list") instanceof ArrayList);

        ServiceUtils.start();
        // The second start is expected to do nothing, so starts stays at 1.
        ServiceUtils.start();
        assertEquals(1, greeter.starts);

        ServiceUtils.stop();
        assertTrue(greeter.stopped);
        // After stop the id no longer resolves, and the expected message is the id followed by "
        // not found".
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceUtils.getService("greeter"));
        assertEquals("greeter not found", e.getMessage());
    }

    @Test
    void unknownClassThrows() {
        assertThrows(RuntimeException.class, () -> ServiceUtils.loadService(services("bad", "no.such.Service")));
    }

    @Test
    void finderAnswersForAnIdTheContainerLacks() {
        ServiceUtils.addServiceFinder(new IServiceFinder() {
            @SuppressWarnings("unchecked")
            public <V> V findService(Object... tags) {
                // Any other tag gets null, so this finder does not answer lookups for ids used by
                // other tests.
                return "outside".equals(tags[0]) ? (V) "found outside" : null;
            }
        });
        assertEquals("found outside", ServiceUtils.getService("outside"));
    }

    @Test
    void loadingAnIdTwiceTakesTwoStops() {
        Property config = services("twice", Greeter.class.getName(), "twice.greeting", "hi");
        ServiceUtils.loadService(config);
        Greeter first = ServiceUtils.getService("twice");
        ServiceUtils.loadService(config);
        // The second load is expected to keep the first instance rather than build a new one.
        assertSame(first, ServiceUtils.getService("twice"));

        ServiceUtils.start("twice");
        ServiceUtils.stop("twice");
        // One stop after two loads is expected to leave the service running; only the second stop
        // calls its stop method.
        assertFalse(first.stopped);
        ServiceUtils.stop("twice");
        assertTrue(first.stopped);
    }
}
