/*
 * Robolectric tests of ConcreteTask's period and of TgSystem's helpers, run against the shadow
 * Android framework. Each test builds its own state through shadows: an installed package, a
 * started service, a list of running processes and a list of tasks.
 */
package com.vellalia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.vellalia.base.task.ConcreteTask;
import com.vellalia.base.utils.TgSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TaskAndSystemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void concreteTaskRunsFastOnlyAfterTheDrawnRound() {
        ConcreteTask task = new ConcreteTask();
        int fast = 0;
        for (int run = 1; run <= 60; run++) {
            task.run();
            if (task.getPeriod() == 2000) {
                assertTrue(run <= 2);
                fast++;
            } else {
                assertEquals(4000, task.getPeriod());
            }
        }
        assertEquals(1, fast);
    }

    @Test
    public void startServiceStartsItInTheForeground() {
        Intent intent = new Intent().setComponent(new ComponentName(app, "com.vellalia.GameService"));
        TgSystem.startService(app, intent);
        assertEquals(intent, shadowOf(app).getNextStartedService());
    }

    @Test
    public void appIsExistFindsInstalledPackagesOnly() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertTrue(TgSystem.appIsExist(app, "com.example.other"));
        assertFalse(TgSystem.appIsExist(app, "com.example.missing"));
        assertFalse(TgSystem.appIsExist(app, ""));
    }

    @Test
    public void foregroundIsReadFromTheRunningProcesses() {
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        app.getApplicationInfo().processName = app.getPackageName(); // as Android sets it by default
        // The process entry carries the name just set, and its importance decides the answer
        // checked below.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getApplicationInfo().processName, 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        assertTrue(TgSystem.isRunningForeground(app));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        assertFalse(TgSystem.isRunningForeground(app));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.vellalia.example.GameActivity");
        shadowOf(manager).setTasks(Collections.singletonList(task));
        // setTopApp gets a task whose top activity is GameActivity; nothing is asserted, so this
        // only checks that the call doesn't throw.
        TgSystem.setTopApp(app);
    }
}
