/*
 * Lazily created singleton subclass of ProfileData whose only addition is the primary flag: the
 * private constructor sets isPrimaryProfile to 1, so the instance from getInstace always carries
 * it.
 */
package com.ralneza.bodysensor.data;

/**
 * @Description: Profile for main users
 **/
public class PrimaryProfileData extends ProfileData {
    // 	-------------------------------------- Constructor -----------------------------------------
    private PrimaryProfileData() {
        isPrimaryProfile = 1;
	}

    // 	--------------------------------------   Instance   -----------------------------------------
    private static PrimaryProfileData mProfile = null;

    public static synchronized PrimaryProfileData getInstace() {
        if (mProfile == null)
            mProfile = new PrimaryProfileData();

        return mProfile;
    }
}
