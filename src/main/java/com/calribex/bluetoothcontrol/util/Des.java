/*
 * Runs DES in ECB mode without padding over hex text, so the input must be a whole number of
 * 8-byte blocks or doFinal fails. Any failure, including a key shorter than 8 bytes, comes back as
 * IllegalArgumentException.
 */
package com.calribex.bluetoothcontrol.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES加解密，数据已按8字节对齐；输入输出均为16进制 */
public class Des {

	public static String encrypt2String(String hex, String key) {
		return des(Cipher.ENCRYPT_MODE, hex, key);
	}

	public static String decrypt(String hex, String key) {
		return des(Cipher.DECRYPT_MODE, hex, key);
	}

	private static String des(int mode, String hex, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
			return BluetoothCommandFactory.byte2hex(cipher.doFinal(BluetoothCommandFactory.hex2byte(hex)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
