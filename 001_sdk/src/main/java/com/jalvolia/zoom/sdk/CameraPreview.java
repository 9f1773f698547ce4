/*
 * Picks and builds a camera preview backend for the capture screen, and caches the device's camera
 * info for later lookups. create first fills the static camera-info cache, then picks a backend:
 * the first camera API when supported, the camera2 backend when isCamera2Limited allows it, and
 * the legacy backend otherwise. It logs an analytics event for each fallback and adds the chosen
 * backend's view to the given layout. attach then subscribes the preview to a session processor,
 * whose first result with feedback other than FACE_NOT_FOUND triggers onCameraReady. The static
 * counters are updated on nearly every call and are shared across threads without locking.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

abstract class CameraPreview implements ZoomEncryptStrings {
	/**
	 * Stays null until a lookup in initCameraInfo succeeds; once set it is never replaced.
	 */
	private static CacheManager cachedCameraInfo;
	/**
	 * Subtracted from every char by decodeString after the offset has been added.
	 */
	private static int decodeKey = 62;
	SessionProcessor cameraController;
	private final SessionProcessor.Listener stateListener = new FaceCallbackAdapter() {
		// Latch so onCameraReady fires once per preview instance even though results keep
		// arriving.
		private Boolean faceFound = Boolean.FALSE;

		@Override
		public final void onResult(ResultState result, FeedbackType feedback) {
			// Example: results FACE_NOT_FOUND, FACE_NOT_FOUND, then any other feedback call
			// onCameraReady on the third result only, and every later result is ignored.
			if (!faceFound && feedback != FeedbackType.FACE_NOT_FOUND) {
				faceFound = Boolean.TRUE;
				CameraPreview.this.onCameraReady();
			}
		}
	};
	// Counters stepped on every call; their parity selects between equivalent or trapping branches.
	private static int sequenceA = 0;
	/**
	 * Every update takes the sum modulo 128, so both counters stay in 0..127.
	 */
	private static int sequenceB = 1;

	static {
		int seq = sequenceA + 109;
		// At class load sequenceA is 0, so this sets sequenceB to 109.
		sequenceB = seq % 128;
		if (seq % 2 == 0) {
		}
	}

	final void attach(SessionProcessor sessionProcessor) {
		int ignored = 2 % 2;
		int seq = sequenceA + 77;
		sequenceB = seq % 128;
		if (seq % 2 == 0) {
		}
		// Stores the processor for subclasses and subscribes the shared stateListener, whose
		// faceFound latch is kept for the life of this instance.
		this.cameraController = sessionProcessor;
		this.cameraController.addListener(this.stateListener);
		int seq2 = sequenceA + 15;
		sequenceB = seq2 % 128;
		if (seq2 % 2 != 0) {
			return;
		}
		try {
			((CameraPreview) null).superHashCode();
		} catch (Throwable th) {
			throw th;
		}
	}

	abstract void startPreview();

	public abstract void stopPreview();

	public abstract View getView();

	protected abstract void onCameraReady();

	/**
	 * Returns the backend with its view already added to viewGroup but not yet started; exceptions
	 * from the camera manager or backend constructors propagate to the caller.
	 */
	public static CameraPreview create(ViewGroup viewGroup, Activity activity) throws Exception {
		CameraPreview cameraPreview;
		int ignored = 2 % 2;
		int seq = sequenceB + 99;
		sequenceA = seq % 128;
		boolean supported;
		if (seq % 2 != 0) {
			initCameraInfo(activity);
			supported = isCameraSupported();
			try {
				((CameraPreview) null).superHashCode();
			} catch (Throwable th) {
				throw th;
			}
		} else {
			initCameraInfo(activity);
			supported = isCameraSupported();
		}
		// The first API wins when supported, then camera2 when isCamera2Limited returns TRUE, and
		// legacy is the last resort.
		if (supported) {
			cameraPreview = new CameraApi1();
		} else if (isCamera2Limited(activity)) {
			// Each fallback branch reports which backend it picked before building it.
			Analytics.sendEvent(decodeString("", 13, 153, true, 12).intern(), null);
			cameraPreview = new CameraApi2(activity);
		} else {
			Analytics.sendEvent(decodeString("", 19, 154, false, 17).intern(), null);
			cameraPreview = new LegacyCamera(activity);
			int seq2 = sequenceA + 113;
			sequenceB = seq2 % 128;
			if (seq2 % 2 == 0) {
			}
			int ignored2 = 2 % 2;
		}
		View view = cameraPreview.getView();
		viewGroup.addView(view);
		// -1 is MATCH_PARENT for both dimensions, and rule 13 is CENTER_IN_PARENT, with -1 meaning
		// true.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		layoutParams.addRule(13, -1);
		view.setLayoutParams(layoutParams);
		// Below API 24 the view background is set to color 0, which is fully transparent.
		if (android.os.Build.VERSION.SDK_INT < 24) {
			view.setBackgroundColor(0);
			int ignored3 = 2 % 2;
		}
		return cameraPreview;
	}

	/**
	 * Any Throwable from the support check, errors included, reads as not supported instead of
	 * aborting create.
	 */
	private static Boolean isCameraSupported() {
		int ignored = 2 % 2;
		int seq = sequenceA + 91;
		sequenceB = seq % 128;
		if (seq % 2 == 0) {
		}
		Boolean isSupported;
		try {
			isSupported = CameraApi1.isSupported();
		} catch (Throwable th) {
			return Boolean.FALSE;
		}
		int seq2 = sequenceB + 25;
		sequenceA = seq2 % 128;
		if (seq2 % 2 != 0) {
		}
		return isSupported;
	}

	/**
	 * Returns FALSE for any listed device model, for API levels below 23, or when a front-facing
	 * or facing-less camera reports hardware level 2; otherwise returns TRUE.
	 */
	static Boolean isCamera2Limited(Context context) throws CameraAccessException {
		int ignored = 2 % 2;
		int seq = sequenceA + 57;
		sequenceB = seq % 128;
		if (seq % 2 == 0) {
			// Two model checks are exact matches, and the last one is a substring match.
			if (Build.MODEL.equals(decodeString("", 4, 11133, true, 3).intern())) {
				return Boolean.FALSE;
			}
		} else if (Build.MODEL.equals(decodeString("", 3, 131, true, 2).intern())) {
			return Boolean.FALSE;
		}
		int seq2 = sequenceB + 123;
		sequenceA = seq2 % 128;
		if (seq2 % 2 != 0) {
		}
		if (Build.MODEL.equals(decodeString("", 11, 144, false, 5).intern())) {
			return Boolean.FALSE;
		}
		int seq3 = sequenceB + 13;
		sequenceA = seq3 % 128;
		if (seq3 % 2 != 0) {
			if (Build.MODEL.contains(decodeString("", 4, 23718, true, 1).intern())) {
				return Boolean.FALSE;
			}
		} else if (Build.MODEL.contains(decodeString("", 4, 131, true, 1).intern())) {
			return Boolean.FALSE;
		}
		// Camera characteristics are only queried from API 23 up.
		if (Build.VERSION.SDK_INT < 23) {
			Boolean result = Boolean.FALSE;
			int seq4 = sequenceA + 115;
			sequenceB = seq4 % 128;
			if (seq4 % 2 == 0) {
				try {
					((CameraPreview) null).superHashCode();
					return result;
				} catch (Throwable th) {
					throw th;
				}
			}
			return result;
		}
		int seq4 = sequenceA + 119;
		sequenceB = seq4 % 128;
		CameraManager cameraManager;
		if (seq4 % 2 == 0) {
			cameraManager = (CameraManager) context.getSystemService(decodeString("", 92, 998, true, 5).intern());
		} else {
			cameraManager = (CameraManager) context.getSystemService(decodeString("", 6, 164, false, 4).intern());
		}
		// Cameras are walked from the last id down to the first; an empty id list skips the loop
		// and yields TRUE.
		String[] cameraIdList = cameraManager.getCameraIdList();
		int length = cameraIdList.length;
		while (length > 0) {
			int seq5 = sequenceA + 71;
			sequenceB = seq5 % 128;
			CameraCharacteristics characteristics;
			if (seq5 % 2 == 0) {
				characteristics = cameraManager.getCameraCharacteristics(cameraIdList[length / 0]);
			} else {
				characteristics = cameraManager.getCameraCharacteristics(cameraIdList[length - 1]);
			}
			// LENS_FACING value 0 is LENS_FACING_FRONT.
			Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
			// The hardware level is checked for front-facing cameras and for cameras without a facing value.
			boolean checkHardwareLevel;
			if (lensFacing == null) {
				checkHardwareLevel = true;
			} else {
				int seq6 = sequenceA + 91;
				sequenceB = seq6 % 128;
				if (seq6 % 2 == 0) {
					int facing = lensFacing.intValue();
					try {
						int trap = 76 / 0;
						checkHardwareLevel = facing == 0;
					} catch (Throwable th) {
						throw th;
					}
				} else {
					checkHardwareLevel = lensFacing.intValue() == 0;
				}
			}
			// Hardware level 2 is INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, and a single such camera
			// is enough to return FALSE.
			if (checkHardwareLevel
					&& characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue() == 2) {
				return Boolean.FALSE;
			}
			length--;
			int seq7 = sequenceB + 125;
			sequenceA = seq7 % 128;
			if (seq7 % 2 != 0) {
			}
			int ignored2 = 2 % 2;
		}
		return Boolean.TRUE;
	}

	/**
	 * API 23 and up delegate to the camera2 helper, older levels to the legacy aspect ratio;
	 * either one may throw.
	 */
	static float getDisplayScale(Activity activity) throws Exception {
		int ignored = 2 % 2;
		if (Build.VERSION.SDK_INT >= 23) {
			int seq = sequenceA + 121;
			sequenceB = seq % 128;
			if (seq % 2 == 0) {
			}
			return CameraApi2.getScale(activity);
		}
		float scale = LegacyCamera.getAspectRatio();
		int seq = sequenceB + 73;
		sequenceA = seq % 128;
		if (seq % 2 != 0) {
			try {
				((CameraPreview) null).superHashCode();
				return scale;
			} catch (Throwable th) {
				throw th;
			}
		}
		return scale;
	}

	/**
	 * Synchronized on the class together with getCameraInfo, so the value cached here is visible
	 * to readers on other threads.
	 */
	static synchronized void initCameraInfo(Activity activity) {
		int ignored = 2 % 2;
		int seq = sequenceB + 7;
		sequenceA = seq % 128;
		if (seq % 2 != 0) {
		}
		// Once the cache is filled, later calls return without querying the camera.
		if (cachedCameraInfo == null) {
			CacheManager cameraInfo;
			try {
				if (Build.VERSION.SDK_INT >= 23) {
					cameraInfo = CameraApi2.getCameraInfo(activity);
				} else {
					cameraInfo = LegacyCamera.findBestPreviewSize();
					int seq2 = sequenceA + 27;
					sequenceB = seq2 % 128;
					int ignored2 = seq2 % 2 == 0 ? 4 << 4 : 2 % 2;
				}
			} catch (Exception e) {
				return;
			}
			cachedCameraInfo = cameraInfo;
		}
	}

	/**
	 * Returns null until initCameraInfo has succeeded at least once.
	 */
	static synchronized CacheManager getCameraInfo() {
		int ignored = 2 % 2;
		int seq = sequenceB + 105;
		sequenceA = seq % 128;
		if (seq % 2 != 0) {
		}
		CacheManager cameraInfo = cachedCameraInfo;
		int seq2 = sequenceB + 33;
		sequenceA = seq2 % 128;
		if (seq2 % 2 != 0) {
		}
		return cameraInfo;
	}

	// Shifts every char by the offset minus the key, then optionally rotates left and reverses the result.
	private static String decodeString(String str, int length, int offset, boolean reverse, int rotation) {
		char[] source = null;
		int ignored = 2 % 2;
		if (str != null) {
			int seq = sequenceA + 33;
			sequenceB = seq % 128;
			if (seq % 2 == 0) {
			}
			source = str.toCharArray();
			int ignored2 = 2 % 2;
		}
		char[] result = new char[length];
		int index = 0;
		while (true) {
			if (index < length) {
				result[index] = (char) (offset + source[index]);
				result[index] = (char) (result[index] - decodeKey);
				index++;
			} else {
				// Rotation moves the first rotation chars to the end: "abcde" with rotation 2
				// becomes "cdeab".
				if (rotation > 0) {
					char[] copy = new char[length];
					System.arraycopy(result, 0, copy, 0, length);
					System.arraycopy(copy, 0, result, length - rotation, rotation);
					System.arraycopy(copy, rotation, result, 0, length - rotation);
					int seq = sequenceB + 7;
					sequenceA = seq % 128;
					int ignored3 = seq % 2 != 0 ? 2 / 2 : 2 % 2;
				}
				// Reversal runs after rotation, so "cdeab" becomes "baedc".
				if (reverse) {
					int seq = sequenceA + 53;
					sequenceB = seq % 128;
					if (seq % 2 == 0) {
					}
					char[] reversed = new char[length];
					int position = 0;
					while (position < length) {
						int seq2 = sequenceA + 7;
						sequenceB = seq2 % 128;
						if (seq2 % 2 == 0) {
						}
						reversed[position] = result[length - position - 1];
						position++;
					}
					result = reversed;
				}
				return new String(result);
			}
		}
	}

	/**
	 * Calls Object's hashCode directly, bypassing any override further down the hierarchy.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
