/*
 * Passes an install broadcast on to several optional tracking receivers, then records the referrer
 * string itself. Each receiver class is looked up by name with Class.forName, created through its
 * no-argument constructor and handed the same context and intent. Each attempt has its own try
 * block, so a library missing from the build is logged and the later receivers still run. The
 * Oasis receiver is tried only when the ChannelName metadata read through NativeHelper equals
 * oasis. Last, for the Play Store INSTALL_REFERRER action, a non-empty referrer extra is stored
 * under psreferrer.
 */
package com.pridetra.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class TrackerBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Only intents with this action have their referrer extra saved; the forwarding below runs for
	 * any action.
	 */
	private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

	// Forwards the broadcast to each tracking SDK receiver that is present
	@Override
	public void onReceive(Context context, Intent intent) {

		// The channel lookup sits inside the try, so a failure reading the metadata is only logged
		// and the other receivers are still tried.
		try {
			String channelName = NativeHelper.getMetaData("ChannelName");
			if ("oasis".equals(channelName)) {
				Class<?> theTrackReceiver = Class
						.forName("com.oasis.sdk.activity.platform.TrackReceiver");
				if (theTrackReceiver != null) {
					// newInstance needs an accessible no-argument constructor. If it throws, or
					// the cast to BroadcastReceiver fails, the exception is logged and forwarding
					// moves on to the next receiver.
					BroadcastReceiver rv = (BroadcastReceiver) theTrackReceiver
							.newInstance();
					if (rv != null) {
						rv.onReceive(context, intent);
						NativeHelper.log("Oasis.TrackReceiver.onReceive finish");
					}
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		try {
			Class<?> adjust = Class
					.forName("com.adjust.sdk.AdjustReferrerReceiver");
			if (adjust != null) {
				BroadcastReceiver rv = (BroadcastReceiver) adjust.newInstance();
				if (rv != null) {
					rv.onReceive(context, intent);
					NativeHelper
							.log("AdjustReferrerReceiver.onReceive finish");
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		try {
			Class<?> conversiontracking = Class
					.forName("com.google.ads.conversiontracking.InstallReceiver");
			if (conversiontracking != null) {
				BroadcastReceiver rv = (BroadcastReceiver) conversiontracking
						.newInstance();
				if (rv != null) {
					rv.onReceive(context, intent);
					NativeHelper.log("ConversionTracking.onReceive finish");
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		try {
			Class<?> campaignTracking = Class
					.forName("com.google.android.gms.analytics.CampaignTrackingReceiver");
			if (campaignTracking != null) {
				BroadcastReceiver rv = (BroadcastReceiver) campaignTracking
						.newInstance();
				if (rv != null) {
					rv.onReceive(context, intent);
					NativeHelper.log("CampaignTrackingReceiver.onReceive finish");
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		try {
			Class<?> appsflyerTracking = Class
					.forName("com.appsflyer.SingleInstallBroadcastReceiver");
			if (appsflyerTracking != null) {
				BroadcastReceiver rv = (BroadcastReceiver) appsflyerTracking
						.newInstance();
				if (rv != null) {
					rv.onReceive(context, intent);
					NativeHelper
							.log("com.appsflyer.SingleInstallBroadcastReceiver finish");
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		try {
			Class<?> firebaseTracking = Class
					.forName("com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver");
			if (firebaseTracking != null) {
				BroadcastReceiver rv = (BroadcastReceiver) firebaseTracking
						.newInstance();
				if (rv != null) {
					rv.onReceive(context, intent);
					NativeHelper
							.log("com.firebase.InstallReferrerReceiver finish");
				}
			}
		} catch (Exception e) {
			NativeHelper.log(e);
		}

		// A null intent is still forwarded to every receiver above but is skipped here.
		if (intent != null) {
			try {
				String strAction = intent.getAction();
				if (INSTALL_ACTION.equals(strAction)) {
					String refStr = intent.getStringExtra("referrer");
					// TextUtils.isEmpty covers both a missing and an empty extra, so setValue is
					// only called with a non-empty referrer.
					if (!TextUtils.isEmpty(refStr)) {
						NativeHelper.log("referrer=" + refStr);
						NativeHelper.setValue("psreferrer", refStr);
					}
				}
			} catch (Exception e) {
				NativeHelper.log(e);
			}
		}
	}
}
