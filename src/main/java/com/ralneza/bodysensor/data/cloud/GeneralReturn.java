/*
 * Holds a single package-private success string and nothing else.
 */
package com.ralneza.bodysensor.data.cloud;

public class GeneralReturn {

    String success;

}
