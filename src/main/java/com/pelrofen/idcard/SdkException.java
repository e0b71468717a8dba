package com.pelrofen.idcard;

/** A failed server call of the SDK, with its error code (an HTTP status or a negative local code). */
public class SdkException extends Exception {
	private final int code;

	public SdkException(int code) {
		this(code, "code " + code);
	}

	public SdkException(int code, String message) {
		super(message);
		this.code = code;
	}

	public SdkException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
