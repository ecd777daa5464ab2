/*
 * Loads the signed-in terminal's order list in a background task and splits it into listed orders
 * and custom-mode options. The listed orders appear in a ListView whose switch rows show an on/off
 * circle. A tap on a row or on its circle goes through sendOrder, which flips NewValue for switch
 * orders and then hands the order and the tapped view to DeviceOrderBiz.addRequestListener. The
 * adapter wraps mDatas itself, so the load task refills that list in place and then calls
 * refreshListView.
 */
package com.telvovex.ayzx.view.mainytmb.device;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.ayzx.R;
import com.telvovex.ayzx.application.MyApplication;
import com.telvovex.ayzx.biz.DeviceOrderBiz;
import com.telvovex.ayzx.custom.ImageMoreCircle;
import com.telvovex.ayzx.custom.MyToast;
import com.telvovex.ayzx.entity.DeviceOrder;
import com.telvovex.ayzx.util.HttpUtil;
import com.telvovex.ayzx.util.Md5Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDeviceManagerFragment extends Fragment {

	// 自定义模式（XN0001）的可选模式，不在列表中显示
	public ArrayList<DeviceOrder> mCustomDatas = new ArrayList<>();
	/**
	 * The adapter holds this same list object, so it must be changed in place rather than
	 * replaced, or notifyDataSetChanged shows stale rows.
	 */
	private ArrayList<DeviceOrder> mDatas = new ArrayList<>();
	private ArrayAdapter<DeviceOrder> mAdapter;
	private HttpUtil mHttpUtil;
	private DeviceOrderBiz mDeviceOrderBiz;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The load task and sendOrder use these two helpers, so they exist only once the view is
		// created.
		mHttpUtil = new HttpUtil(getActivity());
		mDeviceOrderBiz = new DeviceOrderBiz(getActivity(), mHttpUtil);

		mAdapter = new ArrayAdapter<DeviceOrder>(getActivity(), R.layout.item_device_order, R.id.tv_desc, mDatas) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView reuses convertView and writes the item's toString into tv_desc.
				// DeviceOrder has no toString, so the next line replaces it with Description.
				View v = super.getView(position, convertView, parent);
				final DeviceOrder order = getItem(position);
				((TextView) v.findViewById(R.id.tv_desc)).setText(order.Description);

				ImageMoreCircle circle = v.findViewById(R.id.iv_switch);
				// Only TypeID 100 (switch) rows show the circle; other rows take taps through the
				// whole row.
				circle.setVisibility(order.TypeID == 100 ? View.VISIBLE : View.GONE);
				// On means OrderValue is exactly "1". A value of "0", null or anything else draws
				// as off.
				circle.setSelected("1".equals(order.OrderValue));
				// The listener is reset on every bind, so a recycled view never keeps the order of
				// a previous position.
				circle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View circle) {
						sendOrder(circle, order);
					}
				});
				return v;
			}
		};

		ListView lv = new ListView(getActivity());
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mDatas directly because the list has no header rows.
				DeviceOrder order = mDatas.get(position);
				// Switch rows pass the circle, so a row tap acts on the same view as a direct
				// circle tap.
				sendOrder(order.TypeID == 100 ? view.findViewById(R.id.iv_switch) : view, order);
			}
		});

		// Starts a fresh load each time the view is created; the result arrives on the main
		// thread.
		new LoadTask().execute();
		return lv;
	}

	private void sendOrder(View v, DeviceOrder order) {
		if (order.TypeID == 100) {
			// An OrderValue of "0" gives NewValue "1"; "1", null or anything else gives "0".
			// OrderValue itself is left as it was. Other types keep whatever NewValue they already
			// had.
			order.NewValue = "0".equals(order.OrderValue) ? "1" : "0";
		}
		mDeviceOrderBiz.addRequestListener(v, order, order.Description, order.TypeID);
	}

	public void refreshListView() {
		// Only redraws from the current objects in mDatas without reloading, so any change to an
		// order's OrderValue needs this call to show.
		mAdapter.notifyDataSetChanged();
	}

	private class LoadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The password is sent as its MD5 hex, and none of the values are URL-encoded.
				String url = "order/getlist?terid=" + MyApplication.terId + "&account=" + MyApplication.userName + "&password="
						+ Md5Utils.encode(MyApplication.passWord);
				return mHttpUtil.executeVolley("get", url, null);
			} catch (Exception e) {
				// Any exception here, such as a null password reaching Md5Utils.encode, becomes a
				// null result.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result or a reply that is not a JSON array throws here, before the clear.
				// The old lists then stay as they were.
				JSONArray jarr = new JSONArray(result);
				// Both lists are cleared first so that a reload does not duplicate rows.
				mDatas.clear();
				mCustomDatas.clear();
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject obj = jarr.getJSONObject(i);

					DeviceOrder order = new DeviceOrder();
					// Each of these keys is required, and a missing one throws into the catch.
					order.Description = obj.getString("Description");
					order.OrderValue = obj.getString("OrderValue");
					order.HelpText = obj.getString("HelpText");
					order.OrderCode = obj.getString("OrderCode");
					// IsCustom is optional. When it is missing or false the order is listed; when
					// it is true the order goes only to mCustomDatas.
					order.TypeID = obj.getInt("TypeID");
					(obj.optBoolean("IsCustom") ? mCustomDatas : mDatas).add(order);
				}
				refreshListView();
			} catch (Exception e) {
				// Every failure, including a refused login, shows the disconnectnet text.
				MyToast.makeText(getString(R.string.disconnectnet));
			}
		}
	}
}
