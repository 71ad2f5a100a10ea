/*
 * Fetches an icon setting from a remote endpoint through libGDX's HTTP client and reports the
 * outcome to a callback as an IconResult. getIcon builds a GET request. Its URL can be overridden
 * with the blockbattle.icon.url system property, and its body carries a numeric platform code and
 * the client id. A parsed response goes through a lazily created shared Json instance. A null
 * parse, a failure or a cancellation each hands the listener a synthesized IconResult with success
 * false and a short message.
 */
package com.milavia.blockbattle.restful;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class Restful {

	private static final String ICON_URL = "https://blocks.example/icon/index.php";
	private static Json json;

	/**
	 * Builds the Json instance on first use and reuses it for every later parse.
	 */
	private static Json getJson() {
		if (json == null) {
			json = new Json();
		}

		return json;
	}

	/**
	 * The client id is inserted into the body as given. A null listener turns every callback into
	 * a no-op, and the response body is then never read.
	 */
	public static void getIcon(String clientId, final IconListener listener) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(System.getProperty("blockbattle.icon.url", ICON_URL));

		// Platform code is 1 on iOS and 0 for every other application type.
		int platform = 0;
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			platform = 1;
		}

		request.setContent(String.format("platform=%d&clientId=%s", platform, clientId));

		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {

			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				try {
					if (listener != null) {
						String result = httpResponse.getResultAsString();
						// fromJson goes through IconResult.read, so fields absent from the
						// response take the defaults chosen there.
						IconResult iconResult = getJson().fromJson(IconResult.class, result);
						if (iconResult != null) {
							listener.onResult(iconResult);
						} else {
							IconResult iconResult2 = new IconResult();
							iconResult2.success = false;
							iconResult2.message = "null result";
							listener.onResult(iconResult2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error, or an exception thrown by the listener itself, is routed to
					// failed. The listener then gets a "request failed" result. failed ignores its
					// argument, so a null cause does no harm.
					failed(e.getCause());
				}
			}

			@Override
			public void failed(Throwable t) {
				try {
					if (listener != null) {
						IconResult iconResult2 = new IconResult();
						iconResult2.success = false;
						iconResult2.message = "request failed";
						listener.onResult(iconResult2);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void cancelled() {
				try {
					if (listener != null) {
						IconResult iconResult2 = new IconResult();
						iconResult2.success = false;
						iconResult2.message = "request cancelled";
						listener.onResult(iconResult2);
					}
				} catch (Exception e) {
				}
			}

		});

	}

	public static class IconResult implements Json.Serializable {

		public boolean success;
		public boolean classicIcon;
		public String message;
		/**
		 * force is true unless the server says otherwise, matching the default used in read.
		 */
		public boolean force = true;
		public boolean review = false;
		public String country;

		@Override
		public void write(Json json) {
			json.writeValue("success", this.success);
			json.writeValue("classicIcon", this.classicIcon);
			json.writeValue("message", this.message);
			json.writeValue("force", force);
			json.writeValue("review", review);
			json.writeValue("country", country);
		}

		@Override
		public void read(Json json, JsonValue jsonData) {

			// Each field falls back when absent: success, classicIcon and review to false, force
			// to true, message to an empty string and country to "jp".
			success = json.readValue("success", Boolean.class, false, jsonData);
			classicIcon = json.readValue("classicIcon", Boolean.class, false, jsonData).booleanValue();
			message = json.readValue("message", String.class, "", jsonData);
			country = json.readValue("country", String.class, "jp", jsonData);
			force = json.readValue("force", Boolean.class, true, jsonData).booleanValue();
			review = json.readValue("review", Boolean.class, false, jsonData).booleanValue();
		}

	}

	public static interface IconListener {
		void onResult(IconResult result);
	}
}
