/*
 * Holds one raw chunk: status, data_string and its data_index, with date kept as an int rather
 * than a Date.
 */
package com.ralneza.bodysensor.data;

public class BioHrvRawData {

    public String status;
    public int date;
    public String data_string;
    public int data_index;

    public BioHrvRawData(String status, int date, String data_string, int data_index) {
        this.status = status;
        this.date = date;
        this.data_string = data_string;
        this.data_index = data_index;
    }

}
