/*
 * Wraps any object so that Jackson writes its concrete class name in an "@C" property next to the
 * value, which lets a later read rebuild the same type. The static helpers wrap an object and
 * write it as JSON text or bytes, and build or buildData read that JSON back and unwrap it. clone
 * makes its copy by writing this wrapper to text and reading it back. One static ObjectMapper
 * serves every path, and every Jackson failure is rethrown as an unchecked RuntimeException.
 */
package ooo.reindeer.commons;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * CN: 数据包装类. 用于序列化传输/存储时保留类型属性
 */
public class StorageData implements Cloneable {
    /**
     * A single mapper is shared by all instances and by the static helpers.
     */
    static ObjectMapper mapper = new ObjectMapper();
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@C")
    Object data;

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T getData(){return (T) data;}

    @Override
    public StorageData clone(){
        try {
            // The copy is deep because it goes through JSON, so it works only for values Jackson
            // can both write and read back.
            return mapper.readValue(toString(),StorageData.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String toString() {
        try {
            return mapper.writeValueAsString(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] toBytes() {
        try {
            return mapper.writeValueAsBytes(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toString(Object object) {
        try {
            return mapper.writeValueAsString(new StorageData(object));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] toBytes(Object object) {
        try {
            return mapper.writeValueAsBytes(new StorageData(object));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Reads the wrapper and returns only the value it holds.
     */
    public static <T> T buildData(String object){
        return build(object).getData();
    }

    public static <T> T buildData(byte[] object){
        return build(object).getData();
    }

    public static StorageData build(String object) {
        try {
            return mapper.readValue(object, StorageData.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public static StorageData build(byte[] object) {
        try {
            return mapper.readValue(object, StorageData.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Jackson builds instances through this constructor when reading, because the class has no
     * no-argument constructor.
     */
    @JsonCreator
    public StorageData(@JsonProperty("data") Object data) {
        this.data = data;
    }
}
