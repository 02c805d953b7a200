package ooo.reindeer.commons;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * EN: Structured configuration: a tree of named nodes built from dotted keys, each node with its own value and child nodes
 * CN: 结构化配置: 由点分隔的键构成的节点树, 每个节点有自己的值和子节点
 */
public class Property {
    final Map<String, Property> children = new TreeMap<>();
    Object value;

    Property() {
    }

    public Property(Properties properties) {
        for (String key : properties.stringPropertyNames()) {
            Property node = this;
            for (String name : key.split("\\.")) {
                node = node.children.computeIfAbsent(name, n -> new Property());
            }
            node.value = properties.getProperty(key);
        }
    }

    public Set<String> getKeySet() {
        return children.keySet();
    }

    public Property getProperty(String key) {
        return children.get(key);
    }

    public Object value() {
        return value;
    }
}
