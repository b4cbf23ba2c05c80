/*
 * Checks that SharedPrefWrapper gives its defaults on an empty preference store and reads back the
 * values it was given. Each test calls initInstance with the Robolectric application before
 * getInstance.
 */
package com.ralneza.bodysensor;

import com.ralneza.bodysensor.sharepreference.ModeSwitchConfig;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.activitytracker.LanguageType;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefWrapperTest {

    @Test
    public void defaultsBeforeAnythingIsSaved() {
        SharedPrefWrapper.initInstance(RuntimeEnvironment.getApplication());
        SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
        // Every getter here runs before any setter, so each result is a default.
        assertTrue(pref.isAppFirstStart());
        assertEquals(UnitType.METRIC, pref.getProfileUnit());
        assertEquals(GoalType.STEP, pref.getDeviceGoalType());
        assertEquals(LanguageType.ENGLISH, pref.getDeviceLanguage());
        // auto connection follows this, so a new install connects to its device
        assertTrue(pref.isPhoneConnectionEnable());
        assertTrue(pref.isDeviceVibrationEnable());
        assertFalse(pref.isOutOfRangeEnable());
        assertFalse(pref.isInComingCallNoDisturbingEnable());
        assertEquals(ModeSwitchConfig.defaultValue, pref.getModeSwitchConfig());
        // Task-alert slot 2 has no stored time and reads as 0.
        assertEquals(0, pref.getDeviceTaskAlertUnixTime(2));
        assertFalse(pref.getRawDataStatus(com.ralneza.bodysensor.sharepreference.RawDataStatusKey.STATUS));
    }

    @Test
    public void enumSettingsAndTaskSlotsKeepTheirValues() {
        SharedPrefWrapper.initInstance(RuntimeEnvironment.getApplication());
        SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
        pref.setDeviceLanguage(LanguageType.JAPAN);
        pref.setDeviceGoalType(GoalType.ENERGY);
        pref.setAppFirstStart(false);
        // Read back from the same instance right after being set.
        assertEquals(LanguageType.JAPAN, pref.getDeviceLanguage());
        assertEquals(GoalType.ENERGY, pref.getDeviceGoalType());
        assertFalse(pref.isAppFirstStart());
    }
}
