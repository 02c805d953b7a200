/*
 * Keeps a static registry of named service objects. loadService reads a config whose keys are
 * service ids and whose values are class names, creates each instance by reflection, calls
 * IService.init with its sub-config and stores it. getService looks up this map first and, on a
 * miss, asks the registered IServiceFinders in order. start and stop drive IService lifecycles
 * using a load count and a started flag for each id, so reloading an id never creates a second
 * instance, and each start or stop takes effect only on a real state change.
 */
package ooo.reindeer.commons.service;

import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ooo.reindeer.commons.Property;
import ooo.reindeer.commons.utils.ReflectUtils;
import ooo.reindeer.logging.ILogger;
import ooo.reindeer.logging.LogUtil;

/**
 * EN: Service container to prevent conflicts in dependencies.
 *     Services and plugins are also managed services
 * CN: 服务容器, 防止依赖发生冲突.
 *     外部的服务, 插件等 也都是托管的服务
 */
public class ServiceUtils {

    private final static ILogger LOGGER = LogUtil.getLogger(ServiceUtils.class);
    private ServiceUtils(){throw new RuntimeException("Does not support instantiation");}

    /**
     * Maps each id to its instance. These ids are what start() and stop() walk through.
     */
    private static Map<String,Object> serviceMap = new ConcurrentHashMap<>();

    /**
     * Counts loads for each id. stop() decrements the count and stops the service only once it
     * falls to 0 or below.
     */
    private static Map<String,AtomicInteger> serviceLoadCountMap = new ConcurrentHashMap<>();

    /**
     * Holds a started flag for each id, created as false the first time it is needed.
     */
    private static Map<String, AtomicBoolean> serviceStatusMap = new ConcurrentHashMap<>();

    private static Vector<IServiceFinder> externalServiceFinders = new Vector<>();

    public static boolean addServiceFinder(IServiceFinder serviceFinder){
        return externalServiceFinders.add(serviceFinder);
    }

    private static Object putService(String key,Object value){
        return serviceMap.put(key, value);
    }

    /**
     * EN: Gets the service that has been loaded, or the default service
     * CN: 获取已经加载的服务, 或者默认的服务
     * @param key name
     * @return service
     */
    public static <V> V getService(String key){
        // Results from finders are not put into serviceMap, so every miss queries the finders
        // again.
        Object service = serviceMap.get(key);
        if(service == null){
            service = findServiceByExternalServiceFinders(key);
        }
        if(service == null){
            // When neither the map nor any finder has the id, an unchecked exception is thrown
            // instead of returning null.
            throw new RuntimeException(key+" not found");
        }
        return (V) service;
    }

    private static Object findServiceByExternalServiceFinders(String key) {
        Object service = null;
        boolean reFind ;
        do{
            reFind = false;
            try{
                // The first finder in registration order that returns a non-null value wins.
                for(IServiceFinder serviceFinder: externalServiceFinders){
                    service = serviceFinder.findService(key);
                    if(service != null){
                        break;
                    }
                }
            }catch(ConcurrentModificationException e){
                // If a finder is added while the list is being iterated, the Vector iterator
                // throws, and the search restarts from the first finder.
                reFind = true;
            }
        }while (reFind);
        return service;
    }

    //Initialize all services, can only be initialized once, after the addition of new services complete the configuration
    public static void loadService(Property servicesConfig){
        Set<String> serviceIds = servicesConfig.getKeySet();
        for(String serviceId: serviceIds){
            // Each key's sub-config becomes that service's own config, which is passed to init.
            Property serviceConfig = servicesConfig.getProperty(serviceId);
            loadService(serviceId, serviceConfig);
        }
        LOGGER.debug("{}    {}", "TYPE_INIT","successful");
    }

    private static void loadService(String serviceId, Property serviceConfig) {
        // The config node's own value is the class name.
        String serviceClass = (String) serviceConfig.value();
        // The first load returns count 1, so only that load creates the instance. Loading the same
        // id twice leaves the count at 2, and stop must then be called twice before the service
        // actually stops.
        if(loadServiceCount(serviceId) <= 1){
            Object service = ReflectUtils.newObject(serviceClass);
            // Objects that are not IService are stored without init, and start and stop leave them
            // alone.
            if(service instanceof IService ){
                ((IService)service).init(serviceConfig);
            }
            ServiceUtils.putService(serviceId , service);
            LOGGER.debug("{}    {}",  "TYPE_INIT",serviceId);
        }
    }

    public static void start(){
        // This key set is a live view of a ConcurrentHashMap. Iterating it does not throw when
        // stop removes entries along the way.
        Set<String> set = serviceMap.keySet();
        for(String serviceId : set){
            start(serviceId);
        }
        LOGGER.debug("{}    {}",  "TYPE_START","successful");
    }

    public static void start(String serviceId){
        Object serviceObject = serviceMap.get(serviceId);
        if(serviceObject instanceof IService){
            // getAndSet returns the previous flag, so start runs only when the service was not
            // already started; a second start does nothing.
            if(!setServiceStatus(serviceId, true)){
                ((IService)serviceObject).start();
                LOGGER.debug("{}    {}",  "TYPE_START",serviceId);
            }
        }
    }

    public static void stop(){
        Set<String> set = serviceMap.keySet();
        for(String serviceId : set){
            stop(serviceId);
        }
        LOGGER.debug("{}    {}",  "TYPE_STOP","successful");
    }


    public static void stop(String serviceId){
        Object serviceObject = serviceMap.get(serviceId);
        // The count is decremented only for IService objects. An id with no count is given 0,
        // which counts as ready to stop.
        if(serviceObject instanceof IService && unloadServiceCount(serviceId) <= 0){
            //unload service
            if(setServiceStatus(serviceId, false)){
                ((IService)serviceMap.remove(serviceId)).stop();
                LOGGER.debug("{}    {}",  "TYPE_STOP",serviceId);
            }
        }
    }

    /**
     * Synchronized so that checking for and creating the counter cannot race between threads.
     */
    private static synchronized int loadServiceCount(String serviceId) {
        AtomicInteger count = serviceLoadCountMap.get(serviceId);
        if(count == null){
            count = new AtomicInteger(1);
            serviceLoadCountMap.put(serviceId, count);
            return 1;
        }
        return count.incrementAndGet();
    }

    private static synchronized int unloadServiceCount(String serviceId){
        AtomicInteger count = serviceLoadCountMap.get(serviceId);
        if(count == null){
            count = new AtomicInteger(0);
            serviceLoadCountMap.put(serviceId, count);
            return 0;
        }
        return count.decrementAndGet();
    }

    /**
     * Returns the previous flag, which is false for an id seen for the first time.
     */
    private static synchronized boolean setServiceStatus(String serviceId, boolean status){
        AtomicBoolean serviceStatus = serviceStatusMap.get(serviceId);
        if(serviceStatus == null){
            serviceStatus = new AtomicBoolean(false);
            serviceStatusMap.put(serviceId, serviceStatus);
        }
        return serviceStatus.getAndSet(status);
    }
}
