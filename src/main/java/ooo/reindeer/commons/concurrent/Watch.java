package ooo.reindeer.commons.concurrent;

/**
 * EN: Hooks are executed before and after task execution and when task exceptions are encountered.
 * By default the exception is printed and rethrown
 * CN: 任务执行前后, 出现任务异常时, 执行下钩子;。
 * 默认 打印异常并重新抛出
 */
public class Watch<T,R> {
    protected void beforeWork(T workTask, Object... args){}

    protected void afterWork(T workTask, R returnObject, Object... args ){}

    protected R onThrow(T workTask, Throwable e,Object... args) throws Throwable {
        e.printStackTrace();
        throw e;
    }
}
