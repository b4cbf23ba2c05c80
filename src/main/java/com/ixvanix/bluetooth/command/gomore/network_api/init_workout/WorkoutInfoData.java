/*
 * One entry of WorkoutInfo.data, with every field kept as a public String, including the
 * numeric-looking ones and the two checksum fields.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.init_workout;

public class WorkoutInfoData {
    public String heartrate_max;
    public String stamina_level;
    public String prev_aerobic_ptc;
    public String prev_anaerobic_ptc;
    public String checksum;
    public String checksum_01;
    public String type_id;
}
