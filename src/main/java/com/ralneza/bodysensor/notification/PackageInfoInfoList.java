/*
 * Builds a package list from two passes over PackageManager: every installed package without the
 * system flag, then the package of each launcher activity in display-name order. The passes are
 * concatenated without removing duplicates, so a package can appear more than once.
 */
package com.ralneza.bodysensor.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageInfoInfoList {
    private Context mConContext;

    public PackageInfoInfoList(Context context) {
        mConContext = context;
    }

    public List<PackageInfo> check() {
        PackageManager pm = mConContext.getPackageManager();


        // 取得目前apk的清單
        List<PackageInfo> pack = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        //建立要顯示的apk清單
        List<PackageInfo> appName = new ArrayList<>();
        //取得系統設定APP of apk的清單
        Intent intent = new Intent(Intent.ACTION_MAIN, null);

        //過濾出有系統有建立 launch 的apk
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Sorting orders only this second pass; the first keeps the installed-package order.
        List<ResolveInfo> rList = pm.queryIntentActivities(intent, 0);
        //排序清單
        Collections.sort(rList, new ResolveInfo.DisplayNameComparator(pm));

        for (int i = 0; i < pack.size(); i++) {
            //取得APK的內容
            PackageInfo appINFO = pack.get(i);
            // Only display the non-system app info 取出非系統APK
            if ((appINFO.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
            {
                appName.add(pack.get(i));
            }
        }


        // A package that cannot be found by name is skipped after printing the trace.
        for (ResolveInfo ri : rList) {
            try {
                appName.add(pm.getPackageInfo(ri.activityInfo.packageName, 0));


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


        return appName;
    }
}
