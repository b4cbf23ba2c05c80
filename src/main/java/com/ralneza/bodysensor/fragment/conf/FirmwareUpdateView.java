/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.ralneza.bodysensor.fragment.conf;

public class FirmwareUpdateView {
}
