/*
 * Robolectric tests that drive the device manager through its rows, switch circles and dialogs
 * against PlatformServer. They check both the value the server stored for an order and what the
 * list's model and rows now show. Each test starts with the list already loaded, and run and click
 * drain the paused executor and the main looper so a request finishes before the assertions.
 */
package com.telvovex.ayzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvovex.ayzx.application.MyApplication;
import com.telvovex.ayzx.biz.DeviceOrderBiz;
import com.telvovex.ayzx.entity.DeviceOrder;
import com.telvovex.ayzx.view.mainytmb.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DeviceOrderBizTest extends AppRun {

	/**
	 * Expected texts come from the resources, so they follow any translation.
	 */
	private String text(int id) {
		return activity.getString(id);
	}

	/**
	 * The server writes a sent orderValue into this field only when it accepts the send.
	 */
	private String stored(String code) throws Exception {
		return server.order(code).getString("OrderValue");
	}

	private void pickMode(AlertDialog d, String mode) {
		click(d.findViewById(R.id.rl_mode));
		// The mode picker is the latest PopupWindow shown by the application, and its content is a
		// ListView.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView();
		for (int i = 0; i < lv.getCount(); i++) {
			// Items are matched by equals against the mode text, so the picker must list plain
			// strings.
			if (lv.getItemAtPosition(i).equals(mode)) {
				lv.performItemClick(null, i, 0);
			}
		}
		// Choosing a mode must close the picker.
		assertFalse(popup.isShowing());
	}

	@Test
	public void listShowsOrdersAndKeepsCustomModesApart() throws Exception {
		List<String> listed = new ArrayList<>();
		List<String> custom = new ArrayList<>();
		JSONArray orders = server.data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			(o.getBoolean("IsCustom") ? custom : listed).add(o.getString("Description"));
		}
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			shown.add(((DeviceOrder) list.getItemAtPosition(i)).Description);
			// Also checks that each row draws Description rather than the object's default string.
			assertEquals(shown.get(i), ((TextView) row(shown.get(i)).findViewById(R.id.tv_desc)).getText().toString());
		}
		assertEquals(listed, shown);
		List<String> modes = new ArrayList<>();
		for (DeviceOrder mode : fragment.mCustomDatas) {
			modes.add(mode.Description);
		}
		assertEquals(custom, modes);
	}

	@Test
	public void switchFlipsOnSuccessAndStaysWhenRefused() throws Exception {
		// The data starts with VK1001 on. A circle tap sends "0", and the stored value, the model
		// and the circle all follow; the toast is the server's own message.
		assertTrue(row("震动报警").findViewById(R.id.iv_switch).isSelected());
		click(row("震动报警").findViewById(R.id.iv_switch));
		assertEquals("0", stored("VK1001"));
		assertEquals("0", order("震动报警").OrderValue);
		assertFalse(row("震动报警").findViewById(R.id.iv_switch).isSelected());
		assertEquals("震动报警：指令已发送", ShadowToast.getTextOfLatestToast());

		// With a bad password the server refuses. A row tap takes the same path as the circle,
		// nothing changes, and the refusal message becomes the toast.
		MyApplication.passWord = "wrong";
		tap("震动报警");
		assertEquals("0", stored("VK1001"));
		assertEquals("0", order("震动报警").OrderValue);
		assertFalse(row("震动报警").findViewById(R.id.iv_switch).isSelected());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plainOrderIsSentOnConfirmOnly() {
		// A plain order asks first. The negative button must send nothing and show no toast, while
		// the positive one sends.
		tap("重启设备");
		assertEquals("重启设备", shadowOf(dialog()).getTitle().toString());
		assertEquals(text(R.string.confirm), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(0, ShadowToast.shownToastCount());

		tap("重启设备");
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("重启设备：指令已发送", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void queryShowsValueAndFetchesTheCurrentOne() throws Exception {
		// The server value is changed before the tap, so the dialog and the model must show the
		// freshly fetched value, not the loaded one.
		server.order("VK1030").put("OrderValue", "ACC:ON GPS:ON");
		tap("查询状态");
		assertEquals("ACC:ON GPS:ON", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(text(R.string.research), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("ACC:ON GPS:ON", order("查询状态").OrderValue);
	}

	@Test
	public void trackingModeIsFilledFromValueAndSendsTheChoice() throws Exception {
		// The initial VK1072 value must preset the tracking and continue radios and 30. Choosing
		// saving hides the tracking options, and deadline unchecks continue. The send must store
		// "0,1,20:00".
		tap("工作模式");
		AlertDialog d = dialog();
		assertTrue(((RadioButton) d.findViewById(R.id.rb_tracking)).isChecked());
		assertTrue(((RadioButton) d.findViewById(R.id.rb_continue)).isChecked());
		assertEquals("30", ((EditText) d.findViewById(R.id.et_continue)).getText().toString());

		click(d.findViewById(R.id.rb_saving));
		assertEquals(View.GONE, d.findViewById(R.id.ll_tracking).getVisibility());
		click(d.findViewById(R.id.rb_deadline));
		assertFalse(((RadioButton) d.findViewById(R.id.rb_continue)).isChecked());
		((EditText) d.findViewById(R.id.et_deadline)).setText("20:00");
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("0,1,20:00", stored("VK1072"));
		assertEquals("0,1,20:00", order("工作模式").OrderValue);
	}

	@Test
	public void customModeNeedsAModeAndSendsThePlainOne() {
		// A positive click without a mode shows a toast and keeps the dialog open. Picking the
		// plain mode fills tv_mode, and the send closes the dialog.
		tap("自定义模式");
		AlertDialog d = dialog();
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(text(R.string.text_choice_mode_which), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		pickMode(d, "正常模式");
		assertEquals("正常模式", ((TextView) d.findViewById(R.id.tv_mode)).getText().toString());
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("正常模式：指令已发送", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
	}

	@Test
	public void customQianfuModeNeedsAChoiceAndSendsItsValue() throws Exception {
		// Choosing the qianfu mode shows the guding and renyi choices. Clicking guding closes this
		// dialog at once and opens a value dialog titled with the choice. Its value is stored
		// under VK1085, not under the custom-mode order.
		tap("自定义模式");
		AlertDialog d = dialog();
		pickMode(d, text(R.string.text_qianfu_mode));
		RadioButton guding = d.findViewById(R.id.rb_guding);
		assertEquals("定时回传", guding.getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.rb_renyi).getVisibility());
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(text(R.string.text_least_one_choice), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		click(guding);
		assertFalse(d.isShowing());
		AlertDialog value = dialog();
		assertEquals("定时回传", ((TextView) value.findViewById(R.id.tv_title)).getText().toString());
		((EditText) value.findViewById(R.id.et_msg)).setText("08:30");
		click(value.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("08:30", stored("VK1085"));
	}

	@Test
	public void valueOrderShowsHelpAndSendsTheTypedValue() throws Exception {
		// The value dialog starts empty, with the order's HelpText as help. The typed value is
		// both stored and copied into the list's model.
		tap("设置中心号码");
		AlertDialog d = dialog();
		EditText et = d.findViewById(R.id.et_msg);
		assertEquals("", et.getText().toString());
		assertEquals("请输入手机号码", ((TextView) d.findViewById(R.id.tv_help)).getText().toString());
		et.setText("13800138000");
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("13800138000", stored("VK1081"));
		assertEquals("13800138000", order("设置中心号码").OrderValue);
	}

	@Test
	public void orderCodesConvert() {
		// Only the VK1072/1072 round trip is checked.
		assertEquals("1072", DeviceOrderBiz.paserOrderCodeToInt("VK1072"));
		assertEquals("VK1072", DeviceOrderBiz.paserOrderCodeToString("1072"));
	}

	@Test
	public void networkFailuresAreToldAndChangeNothing() throws Exception {
		// Checks three failures. With no active network, the send shows the disconnectnet toast
		// after confirming. With the server stopped, a switch tap shows that toast and leaves the
		// order on. A fresh activity's list load then fails with the same toast.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tap("重启设备");
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(ShadowToast.showedToast(text(R.string.disconnectnet)));

		ShadowToast.reset();
		server.stop();
		tap("震动报警");
		assertEquals(text(R.string.disconnectnet), ShadowToast.getTextOfLatestToast());
		assertEquals("1", order("震动报警").OrderValue);
		assertTrue(row("震动报警").findViewById(R.id.iv_switch).isSelected());

		ShadowToast.reset();
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		run();
		assertEquals(text(R.string.disconnectnet), ShadowToast.getTextOfLatestToast());
	}
}
