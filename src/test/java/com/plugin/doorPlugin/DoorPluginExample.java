/*
 * Drives DoorPlugin inside a Robolectric CordovaActivity the way the page would, and plays the
 * user's part. exec calls an action and records its results. answerPermissions answers the last
 * permission request. startedScreen finds the screen the plugin launched, and unlockAt pairs a
 * DoorLock and taps it on that screen. run chains these steps from the system properties tel,
 * grant and accept, while the tests call them one at a time.
 */
package com.plugin.doorPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.activity.BluDevControlActivity;
import com.calribex.bluetoothcontrol.stub.DoorLock;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 启动入口（见 README），测试也用：在 Cordova 里像页面那样调用 DoorPlugin，并扮演用户 */
@RunWith(RobolectricTestRunner.class)
public class DoorPluginExample {

    public final CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
    public final List<String> results = new ArrayList<>();
    private final CordovaWebView webView;

    public DoorPluginExample() {
        activity.loadUrl("file:///android_asset/www/index.html");
        webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
    }

    @Test
    public void run() throws Exception {
        String tel = System.getProperty("tel", "");
        exec("coolMethod", tel);
        exec("unlock", tel);
        // Permissions are granted unless the grant property is exactly "false".
        answerPermissions(!"false".equals(System.getProperty("grant")));
        results.forEach(result -> System.out.println("插件结果: " + result));
        Intent screen = startedScreen();
        if (screen != null) {
            // accept is a comma-separated list of identities the lock opens for; it defaults to
            // tel itself, so the unlock should succeed.
            System.out.println("解锁界面: " + unlockAt(screen, List.of(System.getProperty("accept", tel).split(","))));
        }
    }

    public boolean exec(String action, String arg) throws Exception {
        boolean handled = webView.getPluginManager().getPlugin("DoorPlugin").execute(action, new JSONArray().put(arg),
                new CallbackContext(action, webView) {
                    @Override
                    public void sendPluginResult(PluginResult pluginResult) {
                        // Results sent after the callback has finished, that is after one sent
                        // without keepCallback, are not recorded.
                        if (!isFinished()) {
                            results.add(PluginResult.StatusMessages[pluginResult.getStatus()] + " " + pluginResult.getMessage());
                        }
                        super.sendPluginResult(pluginResult);
                    }
                });
        // Running the queued main-looper tasks lets work the plugin posted finish before the
        // caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    public String[] answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return null;
        }
        String[] names = request.requestedPermissions;
        int[] answers = new int[names.length];
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        Arrays.fill(answers, grant ? 0 : -1);
        if (grant) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the answer.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        activity.onRequestPermissionsResult(request.requestCode, names, answers);
        return names;
    }

    public Intent startedScreen() {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** 配对接受这些号码的门锁，在解锁界面选它，返回显示的结果 */
    public String unlockAt(Intent intent, List<String> accepted) throws Exception {
        // The lock must be paired before the activity starts, because onCreate lists the bonded
        // devices.
        DoorLock.pair("00:11:22:33:44:55", accepted);
        TextView result = Robolectric.buildActivity(BluDevControlActivity.class, intent).setup().get()
                .findViewById(R.id.tv_unlock_result);
        // Item 0 is the single paired address.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.aar_lv_dialoglist_content))
                .performItemClick(0);
        // Polls up to 500 times at 10 ms each, about 5 s, idling the main looper so the worker
        // thread's runOnUiThread post runs; an empty string means no answer came in time.
        for (int i = 0; i < 500 && result.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }
}
