/*
 * Collects free-text bug feedback and sends it as a network segment. Send checks for empty text
 * and shows the text back in a confirm dialog. On confirm it writes the text and device model into
 * a segment, sends it, prepares a failure dialog and shows a waiting dialog. The handler built in
 * onCreate closes that waiting dialog and either shows the failure dialog on -1 or finishes the
 * screen on 1. It should only receive those codes after a send has created both dialogs.
 */
package com.talritia.loong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

import java.io.IOException;

public class BugFeedBackActivity extends Activity{
	
	public Button btnback;
	public Button btnsend;
	public EditText edtxt;
	public String feedback;
	public Handler handler;
	public int sucess;
	public AlertDialog.Builder mbuilder;
	public AlertDialog failDialog;
	public AlertDialog waitAlertDialog;
	/**
	 * Static reference to the most recently constructed instance, set by the constructor; the back
	 * button and the handler finish whichever screen it points to.
	 */
	public static BugFeedBackActivity instance = null;

	public BugFeedBackActivity() {
		super();
		BugFeedBackActivity.instance = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bugfeedback);
		
		edtxt = (EditText) this.findViewById(R.id.edtxt);	
		
		btnback = (Button) this.findViewById(R.id.btnback);
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		
		btnsend = (Button) this.findViewById(R.id.btnsend);
		btnsend.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
		
				// Empty input only raises a one-button prompt dialog, and nothing is sent.
				if(edtxt.getText().toString().equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BugFeedBackActivity.this);
					builder.setMessage(Utilities.getLocalizeString(R.string.BugFeedback_prompttitle));
					builder.setTitle(Utilities.getLocalizeString(R.string.BugFeedback_prompt));
					builder.setPositiveButton(Utilities.getLocalizeString(R.string.BugFeedback_confirm), new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					// The text is captured here so the send button writes exactly what the confirm
					// dialog displays.
					feedback =edtxt.getText().toString();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BugFeedBackActivity.this);
					builder.setMessage(feedback);
					builder.setTitle(Utilities.getLocalizeString(R.string.BugFeedback_title));
					builder.setPositiveButton(Utilities.getLocalizeString(R.string.BugFeedback_send), new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int which) {
							UWAPSegment segment = new UWAPSegment((byte) 127, (byte) 1);
							// If writing either string throws, nothing is sent and no waiting
							// dialog appears, because the catch does nothing.
							try {
								// Order inside the segment is the feedback text first, then the
								// device model.
								segment.writeString(feedback);
								segment.writeString(CommonData.DEVICE_MODEL);
						
								Utilities.sendRequest(segment);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(BugFeedBackActivity.this);
								builder.setMessage(Utilities.getLocalizeString(R.string.BugFeedback_netwrong));
								builder.setTitle(Utilities.getLocalizeString(R.string.BugFeedback_prompt));
								builder.setPositiveButton(Utilities.getLocalizeString(R.string.BugFeedback_confirm), new DialogInterface.OnClickListener() {
				
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								// Built now but shown only by the handler when it receives -1.
								failDialog=builder.create();
								
								AlertDialog.Builder msgbuilder = new AlertDialog.Builder(BugFeedBackActivity.this);
								msgbuilder.setMessage(Utilities.getLocalizeString(R.string.BugFeedback_wait));
								msgbuilder.setTitle(Utilities.getLocalizeString(R.string.BugFeedback_prompt));
								waitAlertDialog=msgbuilder.create();
								waitAlertDialog.show();
								
							} catch (IOException e) {
							}
						}
					});
			
					builder.setNegativeButton(Utilities.getLocalizeString(R.string.BugFeedback_cancel), new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				
			}
		});
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				
				// Only -1 and 1 are handled; any other code is ignored and leaves the waiting
				// dialog open.
				if (msg.what == -1) {
					waitAlertDialog.dismiss();
					failDialog.show();
				}
				if (msg.what ==1) {
					waitAlertDialog.dismiss();
					
					BugFeedBackActivity.instance.finish();
				}
			}
		};
	}
	
	
	
}
