package com.pelrofen.idcard;

/** Writing a request's body failed before it was sent. */
public class PostException extends SdkException {
	public PostException(int code, Throwable cause) {
		super(code, cause);
	}
}
