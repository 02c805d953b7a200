/*
 * Runs the library end to end, the way a caller would. It loads services from dotted properties,
 * looks them up by id and through an added finder, then stops them. It round-trips a plain object
 * through JSON text and bytes. Last, it runs four squaring tasks on a two-thread pool with watch
 * hooks, and reads every future before shutting the pool down.
 */
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;

import ooo.reindeer.commons.Property;
import ooo.reindeer.commons.StorageData;
import ooo.reindeer.commons.concurrent.Watch;
import ooo.reindeer.commons.concurrent.WorkTask;
import ooo.reindeer.commons.concurrent.WorkerPool;
import ooo.reindeer.commons.service.IService;
import ooo.reindeer.commons.service.IServiceFinder;
import ooo.reindeer.commons.service.ServiceUtils;

/**
 * EN: Uses each part of the library as a caller would
 * CN: 像调用者一样使用库的每个部分
 */
public class Example {

    public static class Greeter implements IService {
        String greeting;

        public void init(Property config) {
            greeting = (String) config.getProperty("greeting").value();
        }

        public void start() {
            System.out.println("greeter started");
        }

        public void stop() {
            System.out.println("greeter stopped");
        }
    }

    public static class Book {
        public String title;
        public int pages;

        public String toString() {
            return "Book(" + title + ", " + pages + ")";
        }
    }

    public static void main(String[] args) throws Exception {
        // Set before any logger is made, because the SLF4J simple logger reads its level when it
        // starts, and LogUtil loggers only log at debug.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");

        Properties properties = new Properties();
        // The value of "services.greeter" names the class to build, and the child key "greeting"
        // below it becomes that service's configuration.
        properties.setProperty("services.greeter", Greeter.class.getName());
        properties.setProperty("services.greeter.greeting", "hello");
        // A plain ArrayList is also accepted as a service even though it is not an IService.
        properties.setProperty("services.names", ArrayList.class.getName());
        // Only the "services" subtree is passed, so its children "greeter" and "names" are the
        // service ids.
        ServiceUtils.loadService(new Property(properties).getProperty("services"));
        ServiceUtils.start();
        // The generic return type is inferred from the assignment, so a service of another class
        // would fail here with ClassCastException.
        Greeter greeter = ServiceUtils.getService("greeter");
        List<String> names = ServiceUtils.getService("names");
        names.add("reindeer");
        System.out.println("greeter says " + greeter.greeting + ", names holds " + names);
        ServiceUtils.addServiceFinder(new IServiceFinder() {
            @SuppressWarnings("unchecked")
            public <V> V findService(Object... tags) {
                // Returning null means this finder has no answer for the tag.
                return "clock".equals(tags[0]) ? (V) new java.util.Date() : null;
            }
        });
        // "clock" was never loaded as a service, so this lookup is expected to fall through to the
        // finder added above.
        System.out.println("clock found outside: " + ServiceUtils.getService("clock"));
        ServiceUtils.stop();

        Book book = new Book();
        book.title = "Snow";
        book.pages = 120;
        String json = StorageData.toString(book);
        System.out.println("json: " + json);
        System.out.println("from json: " + StorageData.buildData(json));
        System.out.println("from bytes: " + StorageData.buildData(StorageData.toBytes(book)));
        System.out.println("clone: " + StorageData.build(json).clone());

        // Both hooks get the same params passed to execute, so params[0] is the loop counter i.
        Watch<WorkTask<String>, String> watch = new Watch<WorkTask<String>, String>() {
            @Override
            protected void beforeWork(WorkTask<String> workTask, Object... params) {
                System.out.println("before task " + params[0]);
            }

            @Override
            protected void afterWork(WorkTask<String> workTask, String result, Object... params) {
                System.out.println("after task " + params[0]);
            }
        };
        WorkerPool pool = new WorkerPool(2, "example");
        List<Future<String>> futures = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            // params[0] is a boxed Integer, and the (int) cast unboxes it, so i = 3 gives "3
            // squared is 9 on " followed by the worker thread's name.
            futures.add(pool.execute(params -> params[0] + " squared is " + (int) params[0] * (int) params[0]
                    + " on " + Thread.currentThread().getName(), watch, i));
        }
        // Futures are read in the order they were submitted, so the lines print by i even if the
        // two workers finish out of order.
        for (Future<String> future : futures) {
            System.out.println(future.get());
        }
        pool.shutdown();
    }
}
