package com.brivivex.mass.info;

/**
 * The body of a successful upload.
 */
public class ResponseInfo {
	private final String resultStr;

	public ResponseInfo(String resultStr) {
		this.resultStr = resultStr;
	}

	public String getResultStr() {
		return resultStr;
	}
}
