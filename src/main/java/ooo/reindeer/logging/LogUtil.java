package ooo.reindeer.logging;

import org.slf4j.LoggerFactory;

/**
 * EN: Loggers that hand on to SLF4J
 * CN: 交给 SLF4J 的日志
 */
public class LogUtil {

    public static ILogger getLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz)::debug;
    }
}
