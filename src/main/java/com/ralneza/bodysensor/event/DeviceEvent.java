/*
 * Holds a single device event type, one of five conditions, fixed at construction and read back
 * through its getter.
 */
package com.ralneza.bodysensor.event;

public class DeviceEvent {

    public enum EventType{
        LowBattery,
        OutOfRange,
        CameraTrigger,
        FindPhone,
        SOS
    }

    private EventType  eventType;

    public DeviceEvent(EventType type){
        eventType = type;
    }

    public EventType getEventType(){
        return eventType;
    }
}
