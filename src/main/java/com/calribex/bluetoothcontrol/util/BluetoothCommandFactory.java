/*
 * Encodes and decodes framed hex-string commands for a Bluetooth device. CreateCommand builds a
 * frame of "02", a length byte, an encryption flag, then the command byte, the zero-padded content
 * and an XOR byte, which are DES-encrypted when the flag is "01", followed by a sum byte and "03".
 * CheckCommand strips and optionally decrypts a reply, rebuilds it through CreateCommand to
 * compare the body, and turns the first data byte into a CommandResp. ReadFrame reads one reply
 * from a stream using its length byte, and the other helpers convert between hex text and bytes.
 */
package com.calribex.bluetoothcontrol.util;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BluetoothCommandFactory {
	/**
	 * Static and mutable: when false, CheckCommand accepts a reply even if its rebuilt body
	 * differs.
	 */
	public static  boolean SIGNSUMFLAG = false;

	/**
	 * Every exception inside is caught, so malformed input gives a failed response with a message
	 * instead of throwing.
	 */
	public static CommandResp CheckCommand(String CommandStr) {
		CommandResp resp = new CommandResp(false);
		try {

			String s = CommandStr.replace(" ", "");
			if (s.startsWith("02") && s.endsWith("03")) {
			} else {
				if (s.endsWith("/r/n")) {
					s = s.substring(0, s.length() - 4);
				} else {
					resp.setMsg("未知错误");
					return resp;
				}
			}

			String length = s.substring(2, 4);
			// 校验长度字段是否为有效十六进制
			Integer.parseInt(length, 16);

			// Characters 4 to 6 hold the encryption flag. Only "01" triggers decryption.
			String encry = s.substring(4, 6);

			if (encry.equalsIgnoreCase("01")) {
				String decryData = Des.decrypt(s.substring(6, s.length() - 4),
						"CHANGEME");

				// The decrypted body is spliced back in with flag "00", so the later fixed offsets
				// read plaintext.
				s = s.substring(0, 4) + "00" + decryData
						+ s.substring(s.length() - 4, s.length());
			}

			String command = s.substring(6, 8);
			String dataContent = "0000";
			try {
				// Dropping the last six characters removes the XOR byte, the sum byte and "03".
				// For "020a00A1000000000000a14203" this leaves "000000000000".
				dataContent = s.substring(8, s.length() - 6);
			} catch (Exception e) {
				// 数据过短
				resp.setMsg("返回数据有误");
				return resp;
			}

			String data = CreateCommand(command, dataContent, "00").getContent();

			if (data.length() >= 4 && s.length() >= 4) {
				// The comparison stops before the sum byte, so only the command, content and XOR
				// byte must match.
				if (!s.substring(0, s.length() - 4).equalsIgnoreCase(
						data.substring(0, data.length() - 4)) && SIGNSUMFLAG) {
					resp.setMsg("返回数据有误");
				} else {
					// The first data byte is the status: 0 succeeds and returns command plus data,
					// 1 to 3 give fixed failure messages, and any other value is reported with its
					// number.
					int successFlag = Integer.parseInt(dataContent.substring(0,
							2), 16);
					switch (successFlag) {
					case 0:
						resp.setSuccess(true);
						resp.setContent(command + dataContent);
						break;
					case 1:
						resp.setMsg("执行失败");
						break;
					case 2:
						resp.setMsg("校验1错误");
						break;
					case 3:
						resp.setMsg("校验2错误");
						break;
					default:
						resp.setMsg("应答位不正确" + successFlag);
						break;
					}

				}
			} else {
				resp.setMsg("返回数据有误");
			}
		} catch (Exception e) {
			resp.setSuccess(false);
			resp.setMsg("未知错误");
		}
		return resp;
	}

	/***
	 * 构建命令：内容补零至8字节对齐，附加异或校验，
	 * encryFlag 为 "01" 时进行DES加密，最后附加和校验
	 * 
	 * @param command
	 * @param content
	 * @param encryFlag
	 * @return
	 */
	public static CommandResp CreateCommand(String command, String content,
			String encryFlag) {
		CommandResp resp = new CommandResp(false);
		// Content must be whole hex bytes (an even number of characters), and the command must be
		// exactly one byte.
		if (!TextUtils.isEmpty(command) && !TextUtils.isEmpty(content.trim())
				&& command.length() == 2 && content.length() % 2 == 0) {

			StringBuilder sb_content = new StringBuilder(content);

			int xorCheck = Integer.parseInt(command, 16);
			// Padding makes the command, content and XOR byte fill whole 8-byte blocks. For
			// content "00", 1+2 = 3, so 5 zero bytes are appended and the total is 8 bytes.
			if ((content.length() / 2 + 2) % 8 != 0) {
				int padLength = (content.length() / 2 + 2) % 8;
				padLength = 8 - padLength;
				for (int i = 0; i < padLength; i++) {
					sb_content.append("00");

				}
			}
			byte[] contentBytes = sb_content.toString().getBytes();

			int min;
			for (int n = 0; n < contentBytes.length; n += 2) {
				// Each pair of characters is parsed as one hex byte. For command A1 and all-zero
				// content, the XOR stays 0xA1.
				min = Integer.parseInt(new String(contentBytes, n, 2), 16);

				xorCheck = xorCheck ^ min;
			}

			String data = command + sb_content.toString()
					+ GetHexString(xorCheck);
			 if (encryFlag.equalsIgnoreCase("01")) {
			 data = Des.encrypt2String(data.toUpperCase(), "CHANGEME");
			 }
			// The sum is seeded with the flag byte and runs two characters at a time over whatever
			// string data now holds. For "A1000000000000a1", 0xA1+0xA1 = 0x142, which is masked to
			// 0x42.
			int sum = Integer.parseInt(encryFlag, 16);
			byte[] dataBytes = data.getBytes();
			for (int n = 0; n < dataBytes.length; n += 2) {

				min = Integer.parseInt(new String(dataBytes, n, 2), 16);

				sum = sum + min;

			}

			resp.setSuccess(true);
			// The length field counts padded content bytes plus four. Six content bytes give 10,
			// written "0a".
			resp.setContent("02" + GetHexString(sb_content.toString().length()
					/ 2 + 4)
					+ encryFlag
					+ data
					+ GetHexString(sum & 0xff)
					+ "03");
		} else {
			resp.setMsg("命令或数据不正确");

		}

		return resp;
	}

	public static String GetHexString(int datas) {
		// The output is lowercase and zero-padded only below 16. Negative input gives eight
		// digits, which is why callers mask with 0xff.
		String data = Integer.toHexString(datas);
		if (data.length() == 1) {
			data = "0" + data;
		}
		return data;
	}

	/**
	 * 把16进制转为字节数组
	 * 
	 * @param b1
	 *            需要转换的字符串
	 * @return 字节数组
	 */
	public static byte[] hex2byte(String b1) {
		int min;
		byte[] b = b1.getBytes();
		byte[] b2 = new byte[b.length / 2];
		// Each pair of ASCII hex characters becomes one byte. An odd-length string throws when the
		// last pair is read.
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);

			min = Integer.parseInt(item, 16);
			b2[n / 2] = (byte) min;
		}
		return b2;
	}

	/** 把字节数组转为16进制 */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte item : b) {
			sb.append(GetHexString(item & 0xff));
		}
		return sb.toString();
	}

	/** 读一帧应答：STX、长度，再读长度+1个字节，返回16进制 */
	public static String ReadFrame(InputStream inputStream) throws IOException {
		DataInputStream in = new DataInputStream(inputStream);
		byte[] frame = new byte[2];
		in.readFully(frame);
		// Masking keeps lengths above 127 positive. The frame totals length+3 bytes, so length
		// 0x0a reads 13 bytes: STX, length, flag, ten body bytes, sum and ETX.
		frame = Arrays.copyOf(frame, (frame[1] & 0xff) + 3);
		// Blocks until the whole frame arrives, and throws EOFException if the stream ends first.
		in.readFully(frame, 2, frame.length - 2);
		return byte2hex(frame);
	}

	public static byte[] SendValue(String content, boolean sendAscii) {
		byte[] value;

		// In hex mode, character pairs are parsed into raw bytes. Otherwise the string's own bytes
		// are sent unchanged.
		if (!sendAscii) {
			byte[] b = content.getBytes();

			byte[] b2 = new byte[b.length / 2];

			byte min;

			for (int n = 0; n < b.length; n += 2) {
				String item = new String(b, n, 2);

				min = (byte) Integer.parseInt(item, 16);
				b2[n / 2] = min;
			}
			value = b2;
		} else {
			value = content.getBytes();
		}
		return value;

	}
}
