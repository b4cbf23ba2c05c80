/*
 * Holds an upload reply of status, error and user_workout_id, all as Strings.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.upload;

public class UploadResponse {
    public String status;
    public String error;
    public String user_workout_id;
}
