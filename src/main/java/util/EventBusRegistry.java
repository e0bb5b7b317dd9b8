/*
 * Thin static wrapper over the default EventBus; register guards against registering the same
 * subscriber twice.
 */
package util;

import org.greenrobot.eventbus.EventBus;

/**
 * Static access to the default EventBus: subscribers register in onStart and unregister in onStop;
 * loaders and screens post their events through it.
 */
public class EventBusRegistry {

    public static void register(Object subscriber) {
        // GuideBaseActivity registers in onStart and so do its screens: once is enough
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * A sticky event stays on the bus and is delivered to subscribers that register later, until
     * removeStickyEvent clears its type.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Checks only whether a sticky event of exactly this type is held.
     */
    public static boolean hasStickyEvent(Class<?> eventType) {
        return EventBus.getDefault().getStickyEvent(eventType) != null;
    }

    public static void removeStickyEvent(Class<?> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }
}
