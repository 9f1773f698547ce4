/*
 * Holds the outcome of an authentication session: the overall status, an optional secret, and for
 * face, fingerprint and PIN a state, metrics and a failure count. It also keeps consecutive
 * failure and lockout counts, a lockout end time and a session count. Setters are package-private
 * and getters public, so only this package fills a result in. As a Parcelable, writeToParcel and
 * the private Parcel constructor must handle fields in exactly the same order, with enums sent as
 * their names.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class ZoomAuthenticationResult implements Parcelable {
  /**
   * Android rebuilds instances and arrays from a Parcel through CREATOR; single instances go
   * through the private Parcel constructor.
   */
  public static final Creator<ZoomAuthenticationResult> CREATOR = new Creator<ZoomAuthenticationResult>() {
    public final ZoomAuthenticationResult[] newArray(int i) {
      return new ZoomAuthenticationResult[i];
    }

    public final ZoomAuthenticationResult createFromParcel(Parcel parcel) {
      return new ZoomAuthenticationResult(parcel);
    }
  };
  private ZoomFaceBiometricMetrics faceMetrics;
  private ZoomFingerprintMetrics fingerprintMetrics;
  private ZoomPinMetrics pinMetrics;
  private Date lockoutEndTime;
  private int zoomSessionsPerformed;
  private String unusedSecret;
  private int fingerprintFailures;
  private int pinFailures;
  private int consecutiveAuthenticationFailures;
  private int consecutiveLockouts;
  private int unusedCount;
  /**
   * Defaults for a fresh result: status USER_CANCELLED, each authenticator UNUSED, secret null,
   * and all counts zero.
   */
  private ZoomAuthenticationStatus status = ZoomAuthenticationStatus.USER_CANCELLED;
  private int faceFailures;
  private ZoomAuthenticatorState faceState = ZoomAuthenticatorState.UNUSED;
  private ZoomAuthenticatorState fingerprintState = ZoomAuthenticatorState.UNUSED;
  private ZoomAuthenticatorState pinState = ZoomAuthenticatorState.UNUSED;
  private String secret = null;

  ZoomAuthenticationResult() {
    // The lockout end defaults to the epoch (0 ms), so a fresh result reports a past time rather
    // than null.
    this.lockoutEndTime = new Date(0L);
  }

  public final int describeContents() {
    return 0;
  }

  /**
   * Write order: status, secret, then state, metrics and failures for face, fingerprint and PIN,
   * then consecutive failures, lockouts, lockout end in ms and session count. A new field must go
   * in at the same position here and in the Parcel constructor.
   */
  public final void writeToParcel(Parcel parcel, int flags) {
    // status and the three authenticator states must be non-null here, since name() is called on
    // each.
    parcel.writeString(this.status.name());
    parcel.writeString(this.secret);
    parcel.writeString(this.faceState.name());
    // writeParcelable accepts null, so metrics that were never set survive the round trip as null.
    parcel.writeParcelable(this.faceMetrics, 0);
    parcel.writeInt(this.faceFailures);
    parcel.writeString(this.fingerprintState.name());
    parcel.writeParcelable(this.fingerprintMetrics, 0);
    parcel.writeInt(this.fingerprintFailures);
    parcel.writeString(this.pinState.name());
    parcel.writeParcelable(this.pinMetrics, 0);
    parcel.writeInt(this.pinFailures);
    parcel.writeInt(this.consecutiveAuthenticationFailures);
    parcel.writeInt(this.consecutiveLockouts);
    // lockoutEndTime must be non-null; only its millisecond value is sent, and a new Date is built
    // on read.
    parcel.writeLong(this.lockoutEndTime.getTime());
    parcel.writeInt(this.zoomSessionsPerformed);
  }

  private ZoomAuthenticationResult(Parcel parcel) {
    // valueOf throws IllegalArgumentException if the written name is not a constant of the enum
    // reading it.
    this.status = ZoomAuthenticationStatus.valueOf(parcel.readString());
    this.secret = parcel.readString();
    this.faceState = ZoomAuthenticatorState.valueOf(parcel.readString());
    this.faceMetrics = (ZoomFaceBiometricMetrics) parcel.readParcelable(ZoomFaceBiometricMetrics.class.getClassLoader());
    this.faceFailures = parcel.readInt();
    this.fingerprintState = ZoomAuthenticatorState.valueOf(parcel.readString());
    this.fingerprintMetrics = (ZoomFingerprintMetrics) parcel.readParcelable(ZoomFingerprintMetrics.class.getClassLoader());
    this.fingerprintFailures = parcel.readInt();
    this.pinState = ZoomAuthenticatorState.valueOf(parcel.readString());
    this.pinMetrics = (ZoomPinMetrics) parcel.readParcelable(ZoomPinMetrics.class.getClassLoader());
    this.pinFailures = parcel.readInt();
    this.consecutiveAuthenticationFailures = parcel.readInt();
    this.consecutiveLockouts = parcel.readInt();
    this.lockoutEndTime = new Date(parcel.readLong());
    this.zoomSessionsPerformed = parcel.readInt();
  }

  public final ZoomAuthenticationStatus getStatus() {
    return this.status;
  }

  final void setStatus(ZoomAuthenticationStatus zoomAuthenticationStatus) {
    this.status = zoomAuthenticationStatus;
  }

  public final String getSecret() {
    return this.secret;
  }

  final void setSecret(String str) {
    this.secret = str;
  }

  public final ZoomAuthenticatorState getFaceZoomAuthenticatorState() {
    return this.faceState;
  }

  final void setFaceZoomAuthenticatorState(ZoomAuthenticatorState zoomAuthenticatorState) {
    this.faceState = zoomAuthenticatorState;
  }

  public final ZoomFaceBiometricMetrics getFaceMetrics() {
    return this.faceMetrics;
  }

  final void setFaceMetrics(ZoomFaceBiometricMetrics zoomFaceBiometricMetrics) {
    this.faceMetrics = zoomFaceBiometricMetrics;
  }

  public final Integer getCountOfFaceFailuresSinceLastSuccess() {
    return Integer.valueOf(this.faceFailures);
  }

  /**
   * Counts are stored as int: getters box them, and setters unbox, so passing null throws
   * NullPointerException.
   */
  final void setCountOfFaceFailuresSinceLastSuccess(Integer num) {
    this.faceFailures = num.intValue();
  }

  public final ZoomAuthenticatorState getFingerprintZoomAuthenticatorState() {
    return this.fingerprintState;
  }

  final void setFingerprintZoomAuthenticatorState(ZoomAuthenticatorState zoomAuthenticatorState) {
    this.fingerprintState = zoomAuthenticatorState;
  }

  public final ZoomFingerprintMetrics getFingerprintMetrics() {
    return this.fingerprintMetrics;
  }

  final void setFingerprintMetrics(ZoomFingerprintMetrics zoomFingerprintMetrics) {
    this.fingerprintMetrics = zoomFingerprintMetrics;
  }

  public final Integer getCountOfFingerprintFailuresSinceLastSuccess() {
    return Integer.valueOf(this.fingerprintFailures);
  }

  final void setCountOfFingerprintFailuresSinceLastSuccess(Integer num) {
    this.fingerprintFailures = num.intValue();
  }

  public final ZoomAuthenticatorState getPinZoomAuthenticatorState() {
    return this.pinState;
  }

  final void setPinZoomAuthenticatorState(ZoomAuthenticatorState zoomAuthenticatorState) {
    this.pinState = zoomAuthenticatorState;
  }

  public final ZoomPinMetrics getZoomPinMetrics() {
    return this.pinMetrics;
  }

  final void setZoomPinMetrics(ZoomPinMetrics zoomPinMetrics) {
    this.pinMetrics = zoomPinMetrics;
  }

  public final Integer getCountOfPinFailuresSinceLastSuccess() {
    return Integer.valueOf(this.pinFailures);
  }

  final void setCountOfPinFailuresSinceLastSuccess(Integer num) {
    this.pinFailures = num.intValue();
  }

  public final Integer getConsecutiveAuthenticationFailures() {
    return Integer.valueOf(this.consecutiveAuthenticationFailures);
  }

  final void setConsecutiveAuthenticationFailures(Integer num) {
    this.consecutiveAuthenticationFailures = num.intValue();
  }

  public final Integer getConsecutiveLockouts() {
    return Integer.valueOf(this.consecutiveLockouts);
  }

  final void setConsecutiveLockouts(Integer num) {
    this.consecutiveLockouts = num.intValue();
  }

  /**
   * Returns the stored Date itself, so a caller that mutates it changes this result.
   */
  public final Date getLockoutEndTime() {
    return this.lockoutEndTime;
  }

  final void setLockoutEndTime(Date date) {
    this.lockoutEndTime = date;
  }

  public final Integer getCountOfZoomSessionsPerformed() {
    return Integer.valueOf(this.zoomSessionsPerformed);
  }

  final void setCountOfZoomSessionsPerformed(Integer num) {
    this.zoomSessionsPerformed = num.intValue();
  }
}
