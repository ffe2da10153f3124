/*
 * Static registry over the default greenrobot EventBus. initialize() must run first; after that
 * each object is registered or unregistered at most once, and events are posted to the registered
 * subscribers. Each registered object is also held in a map keyed by its identity hash until it is
 * unregistered.
 */
package com.application.xeropan.core;

import com.application.xeropan.core.event.Event;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public final class ServiceBus {

    private static HashMap<Integer, Object> objectMap;
    private static EventBus eventBus;

    private ServiceBus() {
    }

    protected static Integer identify(Object object) {
        return System.identityHashCode(object);
    }

    public static void initialize() {
        eventBus = EventBus.getDefault();
        objectMap = new HashMap<>();
    }

    public static boolean isRegistered(Object object) {
        // False until initialize() has run.
        return objectMap != null && eventBus.isRegistered(object);
    }

    public static void register(Object object) {
        if (!isRegistered(object)) {
            objectMap.put(identify(object), object);
            eventBus.register(object);
        }
    }

    public static void triggerEvent(Event event) {
        eventBus.post(event);
    }

    public static void unregister(Object object) {
        if (isRegistered(object)) {
            objectMap.remove(identify(object));
            eventBus.unregister(object);
        }
    }

}
