/*
 * Covers building frames, reading them back, and the failure messages of CheckCommand.
 */
package com.calribex.bluetoothcontrol.util;

import static com.calribex.bluetoothcontrol.util.BluetoothCommandFactory.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class BluetoothCommandFactoryTest {

    private static void assertFails(String msg, CommandResp resp) {
        assertFalse(resp.isSuccess());
        assertEquals(msg, resp.getMsg());
    }

    @Test
    public void createCommandPadsAndChecksAPlainFrame() {
        // 02 长度 不加密 命令 内容补零 异或 和 03
        assertEquals("020a0001313200000000026603", CreateCommand("01", "3132", "00").getContent());
        // Odd-length hex such as "123" is refused.
        assertFails("命令或数据不正确", CreateCommand("01", "123", "00"));
    }

    @Test
    public void checkCommandReadsEncryptedSpacedAndRNFrames() {
        String frame = "020a016f3d141a67eddfbbc903"; // 数据经 DES 加密，密钥 CHANGEME
        assertEquals(frame, CreateCommand("01", "00", "01").getContent());
        // Reading the encrypted frame decrypts it and returns the command plus the padded data,
        // without the xor byte.
        assertEquals("01000000000000", CheckCommand(frame).getContent());
        // CheckCommand ignores spaces between bytes and a trailing literal "/r/n".
        assertTrue(CheckCommand(CreateCommand("01", "00", "00").getContent().replaceAll("(..)", "$1 ") + "/r/n").isSuccess());
    }

    @Test
    public void checkCommandReportsAnswerCodesAndMalformedFrames() {
        assertFails("执行失败", CheckCommand(CreateCommand("01", "01", "01").getContent()));
        assertFails("校验1错误", CheckCommand(CreateCommand("01", "02", "01").getContent()));
        assertFails("校验2错误", CheckCommand(CreateCommand("01", "03", "01").getContent()));
        // An unknown answer code is reported in decimal, so 0a gives 10.
        assertFails("应答位不正确10", CheckCommand(CreateCommand("01", "0a", "01").getContent()));
        assertFails("未知错误", CheckCommand("0a0b0c"));
        assertFails("未知错误", CheckCommand("020a01abcd03"));
        assertFails("返回数据有误", CheckCommand("020400019903"));
    }
}
