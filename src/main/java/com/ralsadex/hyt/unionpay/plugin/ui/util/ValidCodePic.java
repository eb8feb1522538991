/*
 * A horizontal layout that shows a verification-code image as its own background, with a small
 * centered spinner while the image loads. init starts a ValidCodeLoader thread for a URI, and
 * refresh issues a ValidCodeRequest. The loader, the handler, the request callback and the touch
 * listener each receive this view. getValidateBitmapFromWeb is a static blocking download of an
 * image into a Drawable.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.request.ValidCodeRequest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ValidCodePic extends LinearLayout {
	public ValidCodePic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		this.context = context;
		mHandler = new ValidCodeHandler(this);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置透明

		// touchListener is a field initializer, so it is already set when the constructor body
		// runs.
		setOnTouchListener(this.touchListener);// 设置触摸监听

		setGravity(Gravity.CENTER);

		// 设置ProgressBar
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		LayoutParams pb_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		pb_lp.gravity = Gravity.CENTER;
		ll.setGravity(Gravity.CENTER);
		addView(ll, pb_lp);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		ll.addView(progressBar, lp);
	}

	public void init(String uri) {
		new Thread(new ValidCodeLoader(this, uri)).start();
	}

	public void refresh() {
		// Shows the spinner and clears the old image before requesting a new one, so the old code
		// is not shown in the meantime.
		progressBar.setVisibility(View.VISIBLE);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		new ValidCodeRequest(this.context, new ValidCodeRequestCallback(this,
				this.context, null)).start();
	}

	/**
	 * This changes views, so it must run on the UI thread. A non-null pic must be a Drawable or
	 * the cast throws; null shows the error image.
	 */
	void setPic(Object pic) {
		if (pic != null) {
			progressBar.setVisibility(View.GONE);
			this.setBackgroundDrawable((Drawable) pic);
		} else {
			progressBar.setVisibility(View.GONE);
			this.setBackgroundResource(R.drawable.tcl_upay_error);
		}
	}

	Context context;
	ProgressBar progressBar;
	ValidCodeHandler mHandler;

	public OnTouchListener touchListener = new ValidCodeTouchListener(this);

	public static Drawable getValidateBitmapFromWeb(String urlStr) {
		Drawable d = null;
		HttpGet getRequest = new HttpGet(urlStr);

		/* 设置超时时长 */
		getRequest.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		getRequest.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
				3000);
		/* 生成httpclient */
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// A non-200 status or any protocol or I/O failure leaves d null, because the exceptions
		// are swallowed; callers only ever see null.
		try {
			HttpResponse response = httpClient.execute(getRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					&& response != null) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				d = Drawable.createFromStream(is, "");
				is.close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Runs on both the success and the failure path, since the exceptions above are caught,
		// releasing this one-off client's connections.
		httpClient.getConnectionManager().shutdown();

		return d;
	}

	ValidCodePic getThis() {
		return this;
	}
}
