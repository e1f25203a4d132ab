/*
 * Static helpers for Android system queries: starting a service in the form the API level needs,
 * checking whether a package is installed, testing whether the app's own process is in the
 * foreground, and bringing the app's task to the front. setTopApp calls isRunningForeground first
 * and does nothing when it returns true. The other methods stand alone, and the class keeps no
 * state between calls.
 */
package com.vellalia.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class TgSystem {

    /**
     * From API 26 on, the service must be started as a foreground service, and the platform then
     * expects it to call startForeground soon after starting. Older releases use the plain call.
     */
    public static void startService(Context context ,Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 通过包名判断app是否存在
     * @param context
     * @param pkgName
     */
    public static boolean appIsExist(Context context,String pkgName) {
        // A null or empty name returns false without querying the package manager.
        if (null == pkgName || pkgName.isEmpty()) {
            return false;
        }

        PackageManager pMgr = context.getPackageManager();
        // The whole installed list is fetched and scanned linearly for an exact name match. This
        // flag also includes packages removed with their data kept.
        List<PackageInfo> packages = pMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages){
            if(pkgName.equals(packageInfo.packageName)){
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static void setTopApp(Context context) {
        //判断app是否在前台
        if (isRunningForeground(context)) {
            return;
        }
        //获取ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得当前运行的task(任务)
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            //找到本应用的 task，并将它切换到前台
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                am.moveTaskToFront(taskInfo.id, 0);
                break;
            }
        }
    }

    /**
     * 判断app处于前台:true 或者 后台：false 状态
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            // A process counts only when it has foreground importance and its name equals this
            // app's process name. With no such entry the method returns false.
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
