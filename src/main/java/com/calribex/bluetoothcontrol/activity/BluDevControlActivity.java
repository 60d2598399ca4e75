/*
 * Lists the addresses of already-paired Bluetooth devices in a dialog. When one is picked, it
 * connects on a worker thread, sends an unlock command built from the intent's identity number,
 * and shows the resulting text. Only the final string goes back to the main thread through
 * runOnUiThread, which is where the TextView is updated. unlock always returns a display string: a
 * connection-failure message, a success message, or the reply's own message.
 */
package com.calribex.bluetoothcontrol.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.widget.TextView;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.syndialogs.ListDialog;
import com.calribex.bluetoothcontrol.util.BluetoothCommandFactory;
import com.calribex.bluetoothcontrol.util.CommandResp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** 蓝牙解锁界面：选择已配对的门锁，发送开锁命令并显示结果 */
public class BluDevControlActivity extends Activity {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String UNLOCK = "01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blu_dev_control);
        final TextView tvResult = findViewById(R.id.tv_unlock_result);
        // unlock calls getBytes on this value, so the launching intent must supply it.
        final String identityNumber = getIntent().getStringExtra("identityNumber");
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<String> addresses = new ArrayList<String>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            addresses.add(device.getAddress());
        }
        ListDialog.getInstance().CreateListDialog(this, addresses, new ListDialog.ListDialogListen() {
            @Override
            public void getItemPostion(final Object pos) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The picked item is cast back to an address string and resolved with
                        // getRemoteDevice. The blocking connect runs here, off the UI thread.
                        final String result = unlock(adapter.getRemoteDevice((String) pos), identityNumber);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvResult.setText(result);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private static String unlock(BluetoothDevice device, String identityNumber) {
        // The identity number's bytes, in the platform default charset, are hex-encoded to form
        // the command payload.
        String command = BluetoothCommandFactory.CreateCommand(UNLOCK,
                BluetoothCommandFactory.byte2hex(identityNumber.getBytes()), "01").getContent();
        String reply;
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                socket.connect();
                socket.getOutputStream().write(BluetoothCommandFactory.SendValue(command, false));
                reply = BluetoothCommandFactory.ReadFrame(socket.getInputStream());
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            return "连接门锁失败";
        }
        CommandResp resp = BluetoothCommandFactory.CheckCommand(reply);
        return resp.isSuccess() ? "开锁成功" : resp.getMsg();
    }
}
