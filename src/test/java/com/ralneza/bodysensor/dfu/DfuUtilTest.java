/*
 * Checks DfuUtil.isNewVersion when one version string has three parts and the other four,
 * comparing part by part; a trailing zero part does not make a version newer.
 */
package com.ralneza.bodysensor.dfu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The firmware version rule behind the update offer. */
public class DfuUtilTest {

    @Test
    public void threeAndFourPartVersionsCompareByTheirParts() {
        assertTrue(DfuUtil.isNewVersion("1.2.4", "1.2.3.1"));
        assertFalse(DfuUtil.isNewVersion("1.2.3.0", "1.2.3"));
        assertFalse(DfuUtil.isNewVersion("1.2.3", "1.2.3.1"));
        assertTrue(DfuUtil.isNewVersion("1.2.3.1", "1.2.3"));
    }
}
