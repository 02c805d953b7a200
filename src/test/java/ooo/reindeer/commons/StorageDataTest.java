/*
 * Checks three things about StorageData. An object with public fields turned into text or bytes
 * comes back as its own class. A clone holds a distinct but equal data object. Text that is not
 * JSON fails with an unchecked exception.
 */
package ooo.reindeer.commons;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StorageDataTest {

    public static class Point {
        public int x;
        public String label;
    }

    static Point point() {
        Point point = new Point();
        point.x = 3;
        point.label = "a";
        return point;
    }

    @Test
    void textAndBytesComeBackAsTheirClass() {
        Point fromText = StorageData.buildData(StorageData.toString(point()));
        Point fromBytes = StorageData.buildData(StorageData.toBytes(point()));
        for (Point point : new Point[]{fromText, fromBytes}) {
            assertEquals(3, point.x);
            assertEquals("a", point.label);
        }
    }

    @Test
    void cloneCopiesTheData() {
        StorageData data = new StorageData(point());
        StorageData copy = data.clone();
        // Not being the same object shows the clone copies the wrapped data, while the equal
        // toString shows the content matches.
        assertNotSame(data.getData(), copy.getData());
        assertEquals(3, copy.<Point>getData().x);
        assertEquals(data.toString(), copy.toString());
    }

    @Test
    void textThatIsNotJsonThrows() {
        assertThrows(RuntimeException.class, () -> StorageData.build("not json"));
    }
}
