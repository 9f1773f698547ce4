package com.jalvolia.zoom.sdk;

import java.io.Serializable;

// Serializable enum of failure reasons, each with a numeric code.
enum FailureReason implements Serializable {
	GENERIC(0x0),
	BAD_LIGHTING(0x1),
	INCONSISTENT_SESSION(0x2),
	FACE_ANGLE(0x3);

	private final int code;
	private FailureReason(int c) {code = c;}
}
