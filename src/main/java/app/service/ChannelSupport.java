/*
 * Empty hook with no effect; calling it changes nothing.
 */
package app.service;

/**
 * Called before a notification channel is built. A channel needs no set-up beyond
 * NotificationChannelFactory, so there is nothing to do here.
 */
public class ChannelSupport {

    public static void prepare() {
    }
}
