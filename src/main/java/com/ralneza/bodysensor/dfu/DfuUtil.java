package com.ralneza.bodysensor.dfu;

public class DfuUtil {
    public static boolean isNewVersion(String newVersion, String currentVersion) {
        long v1 = convertVersionToLong(currentVersion);
        long v2 = convertVersionToLong(newVersion);
        return v2 > v1;
    }

    private static long convertVersionToLong(String s) {
        if(s.isEmpty()) return 0;
        long version = 0;
        String[] nums = s.split("\\.");
        for(int i = 0; i < 4; i++) {
            version *= 1000;
            if(nums.length > i && (i < 3 || nums.length == 4))
                version += Integer.parseInt(nums[i]);
        }
        return version;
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
