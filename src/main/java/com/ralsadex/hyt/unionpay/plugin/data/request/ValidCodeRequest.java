/*
 * Fetches the address of a new captcha image on its own thread and reports it through
 * callback.onSuccess or onFail, both called on that request thread and not on the UI thread.
 */
package com.ralsadex.hyt.unionpay.plugin.data.request;

import android.content.Context;

import com.ralsadex.hyt.unionpay.plugin.data.AppData;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ValidCodeRequestCallback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 新图片验证码的请求：在自己的线程里 GET 支付后台的 /validcode，应答正文是新验证码图片的地址，
 * 交给 callback.onSuccess；应答不是 200 或连不上时 callback.onFail()。
 */
public final class ValidCodeRequest extends Thread {
	private final String url;
	private final ValidCodeRequestCallback callback;

	public ValidCodeRequest(Context context, ValidCodeRequestCallback callback) {
		this.url = AppData.getServerUrl(context) + "/validcode";
		this.callback = callback;
	}

	@Override
	public void run() {
		String picUrl = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(url);
			// Timeouts of 3 seconds; a timeout throws IOException, which leaves picUrl null so
			// onFail runs.
			get.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
			get.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Trimmed so a trailing newline in the body does not end up in the image address.
				picUrl = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			}
		} catch (IOException e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// picUrl stays null after a non-200 status or an IOException, and both cases end in
		// onFail.
		if (picUrl != null) {
			callback.onSuccess(picUrl);
		} else {
			callback.onFail();
		}
	}
}
