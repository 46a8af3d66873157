// Stand-in for the Play Billing library's BillingResult, which no registry here serves.
package com.android.billingclient.api;

public class BillingResult {
  final int mResponseCode;
  final String mDebugMessage;

  BillingResult(int responseCode, String debugMessage) { mResponseCode = responseCode; mDebugMessage = debugMessage; }

  public int getResponseCode() { return mResponseCode; }
  public String getDebugMessage() { return mDebugMessage; }
}
