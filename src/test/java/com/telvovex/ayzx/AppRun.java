package com.telvovex.ayzx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.ayzx.entity.DeviceOrder;
import com.telvovex.ayzx.view.mainytmb.MainActivity;
import com.telvovex.ayzx.view.mainytmb.device.MainDeviceManagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import platform.PlatformServer;

/**
 * Runs the app as the host does: the platform server's stand-in on the shipped data, then MainActivity
 * with the signed-in terminal and account, until the device manager has listed the orders.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected PlatformServer server;
	protected Intent intent;
	protected MainActivity activity;
	protected MainDeviceManagerFragment fragment;
	protected ListView list;
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void openApp() throws Exception {
		server = new PlatformServer();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("terId", server.data.getString("terId"))
				.putExtra("userName", server.data.getString("account"))
				.putExtra("passWord", server.data.getString("password"));
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		fragment = (MainDeviceManagerFragment) activity.sheBeiManagerFragment;
		list = (ListView) fragment.getView();
		run();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the background work that is waiting, then what it hands to the main thread. */
	protected void run() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row that shows this order, as the list now draws it. */
	protected View row(String description) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.tv_desc)).getText().toString().equals(description)) {
				return row;
			}
		}
		throw new AssertionError("no row " + description);
	}

	protected DeviceOrder order(String description) {
		return (DeviceOrder) list.getItemAtPosition(list.getPositionForView(row(description)));
	}

	protected void tap(String description) {
		View row = row(description);
		list.performItemClick(row, list.getPositionForView(row), 0);
		run();
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A dialog button's click goes through a Handler: deliver it, then run the work it starts. */
	protected void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		run();
	}
}
