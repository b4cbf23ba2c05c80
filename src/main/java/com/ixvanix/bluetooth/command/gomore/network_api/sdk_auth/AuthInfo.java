/*
 * Holds an authorisation reply of status, secret_key and expiration_date, all as Strings.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.sdk_auth;

public class AuthInfo {
    public String status;
    public String secret_key;
    public String expiration_date;
}
