/*
 * Holds a summary reply of status, hrzone_ptc and a list of SummaryData entries.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.summary;

import java.util.ArrayList;

public class SummaryInfo {
    public String status;
    public String hrzone_ptc;
    public ArrayList<SummaryData> data;
}
