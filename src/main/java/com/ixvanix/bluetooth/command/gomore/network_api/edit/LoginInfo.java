/*
 * Holds login reply fields, each kept as a public String.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.edit;

public class LoginInfo {
    public String status;
    public String token;
    public String expiration_date;
    public String user_id;
    public String new_user;
}
