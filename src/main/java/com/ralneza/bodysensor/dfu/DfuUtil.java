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
        // Four parts of three decimal digits each: "1.2.3" gives 1002003000 and "1.2.3.4" gives
        // 1002003004. Only exactly four parts keep a fourth, and missing parts count as 0.
        for(int i = 0; i < 4; i++) {
            version *= 1000;
            if(nums.length > i && (i < 3 || nums.length == 4))
                version += Integer.parseInt(nums[i]);
        }
        return version;
    }
}
