/*
 * Setting keys for incoming-call alerts: an on/off flag, a no-disturbing flag with its start and
 * end, and a status, each given as a fixed string by getKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum IncomingCallKey implements PreferenceKey {
    ENABLE("device_incoming_call_enable"),
    ENABLE_NO_DISTURBING("key_incoming_call_no_disturbing_enable"),
    NO_DISTURBING_START("key_incoming_call_no_disturbing_start"),
    NO_DISTURBING_END("key_incoming_call_no_disturbing_end"),
    INCOMING_CALL_STATUS("key_incoming_call_no_disturbing_status");

    private String key;

    IncomingCallKey(String key){
        this.key = key;
    }
    public String getKey() {
        return key;
    }
}
