/*
 * Sends one payment as a form POST on its own thread and hands the callback a CommonPayRsp built
 * either from the server's answer or from failure defaults; the callback moves it to the UI
 * thread.
 */
package com.ralsadex.hyt.unionpay.plugin.data.request;

import android.content.Context;

import com.ralsadex.hyt.unionpay.plugin.data.AppData;
import com.ralsadex.hyt.unionpay.plugin.data.common.callback.PayCallback;
import com.ralsadex.hyt.unionpay.plugin.data.response.CommonPayRsp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 支付请求：在自己的线程里把参数（merchantName 商户名、payAmt 金额、orderNo 订单号、pin 卡密码）
 * 以表单 POST 到支付后台的 /pay。应答也是表单编码：respCode、respMsg、merchantName、payAmt、orderNo。
 * 连不上或应答不是 200 时按失败应答（respCode "-1"，带请求的订单）回调。cancel() 之后不再回调。
 */
public final class PayRequest extends Thread {
	private final String url;
	private final Map<String, String> params;
	private final PayCallback callback;
	private volatile boolean cancelled;

	public PayRequest(Context context, Map<String, String> params, PayCallback callback) {
		this.url = AppData.getServerUrl(context) + "/pay";
		this.params = params;
		this.callback = callback;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		// The response starts as a copy of the request params, so merchantName, payAmt and orderNo
		// fall back to the request's values; the server's fields overwrite them one by one, and a
		// respCode the server leaves out stays "-1".
		Map<String, String> rsp = new HashMap<String, String>(params);
		rsp.put("respCode", "-1");
		rsp.put("respMsg", "网络连接失败，请稍后再试");

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			HttpPost post = new HttpPost(url);
			// Connecting and waiting for data each give up after 10 seconds, which ends in the
			// IOException path with the failure defaults.
			post.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			post.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			// Any status other than 200 leaves the defaults as they are, so the callback sees
			// respCode "-1".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String body = EntityUtils.toString(response.getEntity(), "UTF-8");
				for (NameValuePair p : URLEncodedUtils.parse(body, StandardCharsets.UTF_8)) {
					rsp.put(p.getName(), p.getValue());
				}
			}
		} catch (IOException e) {
		} finally {
			// Done in finally so the client's connections are released on success and on failure
			// alike.
			httpClient.getConnectionManager().shutdown();
		}

		// cancel() does not stop the HTTP call; it only suppresses the callback when it is set
		// before the call returns.
		if (!cancelled) {
			callback.onResult(new CommonPayRsp(rsp.get("respCode"), rsp.get("respMsg"), rsp.get("merchantName"),
					rsp.get("payAmt"), rsp.get("orderNo")));
		}
	}
}
