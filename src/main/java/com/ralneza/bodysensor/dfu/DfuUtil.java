package com.ralneza.bodysensor.dfu;

public class DfuUtil {
    public static boolean isNewVersion(String newVersion, String currentVersion) {
        int v1 = convertVersionToInt(currentVersion);
        int v2 = convertVersionToInt(newVersion);
        return v2 > v1;
    }

    public static int convertVersionToInt(String s) {
        if(s.isEmpty()) return 0;
        int version = 0;
        String[] nums = s.split("\\.");
        // Each part takes three decimal digits: "1.2.3" gives 1002003. Only exactly four parts
        // keep a fourth, and missing parts count as 0.
        int len = (nums.length == 4) ? 4 : 3;
        for(int i = 0; i < len; i++) {
            version *= 1000;
            if(nums.length > i)
                version += Integer.parseInt(nums[i]);
        }
        return version;
    }
}
