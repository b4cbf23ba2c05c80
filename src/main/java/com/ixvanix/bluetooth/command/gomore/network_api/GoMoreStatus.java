/*
 * Gson target for responses that carry only a status string; callers proceed only when it equals
 * "0".
 */
package com.ixvanix.bluetooth.command.gomore.network_api;

public class GoMoreStatus {
    public String status;
}
