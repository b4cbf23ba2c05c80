/*
 * Receives workout-initialisation results: the four shared values on success, or a bare failure.
 */
package com.ixvanix.bluetooth.command.gomore.network_api;

public interface InitWorkDataCallback {
    void goMoreReturnParameter(String secretkey, String checksum_01, String user_id, String token);
    void goMoreInitFail();
}
