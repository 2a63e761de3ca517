package com.obdedex.flechliv.event;

/**
 * Event class for Cast session started
 */
public class CastSessionStartedEvent {
    // This class will be used as a signal that Cast session has started
    // We don't need any properties, the class name itself is the signal
}
