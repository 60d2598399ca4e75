/*
 * Runs DoorPlugin through DoorPluginExample, covering argument checks, the unlock path with
 * permissions already granted, asked for and granted, or denied, and the lock's answer shown on
 * the unlock screen.
 */
package com.plugin.doorPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorPluginTest {

    private static final String TEL = "13800138000";
    /**
     * Listed in the order the plugin requests them, since assertArrayEquals checks order.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final List<String> UNLOCKED = List.of("OK \"unlock方法调用成功\"");

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and an empty
     * results list.
     */
    private final DoorPluginExample app = new DoorPluginExample();

    @Test
    public void coolMethodEchoesItsArgument() throws Exception {
        assertTrue(app.exec("coolMethod", "hello"));
        assertEquals(List.of("OK \"hello\""), app.results);
    }

    @Test
    public void emptyArgumentIsRejectedAndUnknownActionIsNotHandled() throws Exception {
        app.exec("coolMethod", "");
        app.exec("unlock", "");
        // An unknown action returns false and sends no result, so only the two errors are
        // recorded.
        assertFalse(app.exec("lock", TEL));
        String error = "Error \"Expected one non-empty string argument.\"";
        assertEquals(List.of(error, error), app.results);
        assertNull(app.startedScreen());
    }

    @Test
    public void unlockWithPermissionsOpensTheScreenAndTheLockOpens() throws Exception {
        shadowOf(app.activity.getApplication()).grantPermissions(PERMISSIONS);
        app.exec("unlock", TEL);
        assertEquals(UNLOCKED, app.results);
        assertEquals("开锁成功", app.unlockAt(app.startedScreen(), List.of(TEL)));
    }

    @Test
    public void unlockAsksForPermissionsThenOpensTheScreenAndTheLockRefuses() throws Exception {
        app.exec("unlock", TEL);
        // Without the permissions, the plugin only asks for them and sends nothing until they are
        // answered.
        assertTrue(app.results.isEmpty());
        assertArrayEquals(PERMISSIONS, app.answerPermissions(true));
        assertEquals(UNLOCKED, app.results);
        // The lock accepts a different number, so it answers 01, shown as 执行失败.
        assertEquals("执行失败", app.unlockAt(app.startedScreen(), List.of("13900139000")));
    }

    @Test
    public void deniedPermissionSendsError20() throws Exception {
        app.exec("unlock", TEL);
        app.answerPermissions(false);
        assertEquals(List.of("Error 20"), app.results);
        // After a denial, no unlock screen is started.
        assertNull(app.startedScreen());
    }
}
