/*
 * Fetches the payment channels for the current language, country and product, and refills the
 * activity's shared channels list from the "channels" JSON array in the reply. It runs as a
 * Runnable, and it always calls the callback last, whether the fetch worked or not.
 */
package com.lanrevan.ui;

import android.util.Log;

import com.lanrevan.core.exception.RequestException;
import com.lanrevan.core.net.HttpRequest;
import com.lanrevan.core.util.Utils;
import com.lanrevan.data.Signer;
import com.lanrevan.pay.Client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChannelLoader implements Runnable {

	private final PayUIActivity.DataCallback callback;
	final PayUIActivity activity;

	ChannelLoader(PayUIActivity activity,
			PayUIActivity.DataCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	private void loadChannels() {
		String language = Utils.getLanguage(activity);
		String signed = Signer.sign(language);
		String query = "fwflag=channel" + "&countryCode=" + Client.CONTRY_CODE
				+ "&lan=" + language + "&productId=" + Client.getProductId();

		String response;
		try {
			// On a RequestException, response stays null, so the steps below throw and are caught
			// by the broad handler, and the list keeps its previous contents.
			response = HttpRequest.request(activity, signed, query, null).getBody();
		} catch (RequestException requestException) {
			requestException.printStackTrace();
			response = null;
		}

		try {
			Log.i("LanreVan", response);

			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("channels")) {
				// The list is cleared only when the key is present, so a reply without "channels"
				// keeps the earlier entries.
				activity.channels.clear();
				JSONArray jsonArray = jsonObject.getJSONArray(
						"channels");
				for (int i = 0; i < jsonArray.length(); i++) {
					activity.channels.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// This check runs after both success and failure paths.
		if (activity.channels.isEmpty()) {
			activity.handleNoChannels();
		}

		callback.complete();
	}

	@Override
	public void run() {
		loadChannels();
	}
}
