/*
 * Answers a single frame per pair call on a daemon thread, so it never keeps the test JVM alive; a
 * dropped connection just ends that thread.
 */
package com.calribex.bluetoothcontrol.stub;

import static com.calribex.bluetoothcontrol.util.BluetoothCommandFactory.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calribex.bluetoothcontrol.util.Des;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

/** 门锁（设备）的替身：配对一台蓝牙设备，读一帧请求，校验后对接受的身份号应答 "00"，否则 "01" */
public class DoorLock {

    public static void pair(String address, Collection<String> accepted) throws IOException {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        Thread lock = new Thread(() -> {
            try {
                String s = ReadFrame(socket.getOutputStreamSink());
                String data = s.substring(6, s.length() - 4);
                byte[] plain = hex2byte(s.startsWith("01", 4) ? Des.decrypt(data, "CHANGEME") : data);
                int xor = 0;
                for (byte b : plain) {
                    xor ^= b;
                }
                String identity = new String(plain, 1, plain.length - 2).replaceAll("\0+$", "");
                boolean open = xor == 0 && plain[0] == 1 && accepted.contains(identity);
                socket.getInputStreamFeeder().write(SendValue(CreateCommand(GetHexString(plain[0] & 0xff), open ? "00" : "01", "01").getContent(), false));
            } catch (IOException e) {
                // 手机断开了连接
            }
        });
        lock.setDaemon(true);
        lock.start();
    }
}
