/*
 * Creates threads named "pool-<name>-worker-<n>", with n counting from 1 separately for each
 * factory. When the name is null or empty, a process-wide factory number takes its place, so
 * unnamed pools still get distinct names.
 */
package ooo.reindeer.commons.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NamedThreadFactory implements ThreadFactory{
    static AtomicLong poolSerialNumber = new AtomicLong(1);
    AtomicLong serialNumber = new AtomicLong(1);
    /**
     * Taken once at construction, so every factory draws a number, named or not.
     */
    final long poolNumber = poolSerialNumber.getAndIncrement();
    final String name;

    public NamedThreadFactory(String name){
        this.name = name;
    }
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName(getThreadName(name));
        return t;
    }
    String getThreadName(String name){
        if(name == null || name.isEmpty()){
            return "pool-"+ poolNumber +"-worker-" + serialNumber.getAndIncrement();
        }
        return "pool-"+ name +"-worker-" + serialNumber.getAndIncrement();
    }

}
