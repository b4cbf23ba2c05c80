/*
 * One entry of SummaryInfo.data: a type_id, four summary_* series held as ArrayLists of Strings,
 * and two summary_file_* values held as single Strings.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.summary;

import java.util.ArrayList;

public class SummaryData {
    public String type_id;
    public ArrayList<String> summary_stamina_level;
    public ArrayList<String> summary_ltsp2;
    public ArrayList<String> summary_lthr2;
    public ArrayList<String> summary_vo2max;
    public String summary_file_pace;
    public String summary_file_stamina_level;
}
