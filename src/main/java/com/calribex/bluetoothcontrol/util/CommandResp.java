/*
 * Outcome of building or checking a frame: content holds the built frame or the decoded command
 * and data, and msg holds the failure text; both stay null until set.
 */
package com.calribex.bluetoothcontrol.util;

/** 命令的构建或校验结果 */
public class CommandResp {
	private boolean success;
	private String msg;
	private String content;

	public CommandResp(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
