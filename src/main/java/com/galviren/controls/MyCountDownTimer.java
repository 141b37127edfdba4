/*
 * A countdown timer whose only action is at the end: when time runs out, it opens
 * VideoDemo2Activity with the caller's target value and posts "finish" on the shared event bus.
 * Ticks are ignored.
 */
package com.galviren.controls;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.beldero.beldero1.ui.VideoDemo2Activity;

public class MyCountDownTimer extends CountDownTimer {
	private Context mContext;
	private String mActivity;

	public MyCountDownTimer(long startTime, long interval, Context context, String activity) {
		super(startTime, interval);
		mContext = context;
		mActivity = activity;
	}

	@Override
	public void onFinish() {
		Intent intent = new Intent(mContext, VideoDemo2Activity.class);
		// The target is passed under the "ir" key, so the opened screen can tell where to go next.
		intent.putExtra("ir", mActivity);
		this.mContext.startActivity(intent);

		BusStation.getBus().post("finish");
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

}
