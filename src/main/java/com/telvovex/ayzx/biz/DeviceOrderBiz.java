/*
 * Sends device commands to a server and builds the dialogs that collect their values.
 * addRequestListener picks a path by type: 100 sends at once, 101 shows a confirm dialog (first
 * fetching the current value for query orders), and 102 opens an input dialog whose layout depends
 * on the order code. Every send goes through MyAsTask, which posts a JSON model, shows the server
 * message, updates the order's OrderValue according to the view that triggered it, and records the
 * order with MyApplication.addHomeList. The custom-mode flow keeps its state in fields (modeText,
 * mDeviceOrder, field, mDialog, mPopWindow) that its dialog buttons, list and radio listeners all
 * read and write.
 */
package com.telvovex.ayzx.biz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.ayzx.R;
import com.telvovex.ayzx.application.MyApplication;
import com.telvovex.ayzx.custom.ImageMoreCircle;
import com.telvovex.ayzx.custom.LoadingDialog;
import com.telvovex.ayzx.custom.MyToast;
import com.telvovex.ayzx.entity.DeviceOrder;
import com.telvovex.ayzx.entity.HomeIcon;
import com.telvovex.ayzx.entity.OrderResult;
import com.telvovex.ayzx.util.HttpUtil;
import com.telvovex.ayzx.util.Md5Utils;
import com.telvovex.ayzx.util.NetworkUtil;
import com.telvovex.ayzx.util.ScreenUtil;
import com.telvovex.ayzx.view.mainytmb.MainActivity;
import com.telvovex.ayzx.view.mainytmb.device.MainDeviceManagerFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOrderBiz {

	private final HttpUtil mHttpUtil;
	private Context mContext;
	private DialogInterface mDialog;
	/**
	 * Set true in every MyAsTask constructor and false at the end of its onPostExecute; being
	 * static, it is shared by all instances.
	 */
	public static boolean isRunningAsyncTask = false;
	private MainDeviceManagerFragment mMainDeviceManagerFragment;
	private DeviceOrder mDeviceOrder;

	/**
	 * Holds the reflected mShowing field found by the custom-mode confirm handler; the radio
	 * listeners reuse it, so they rely on confirm having run first.
	 */
	private Field field = null;
	/**
	 * Current mode label of the custom-mode dialog; reset each time that dialog opens, replaced by
	 * the tapped list entry, and compared with resource strings by the confirm handler to decide
	 * whether to close.
	 */
	private String modeText = "请选择模式";
	private ListView mPopLv;
	/**
	 * Built lazily by showPopwindow and set to null after a list tap, so the next open builds a
	 * new popup sized to the anchor.
	 */
	private PopupWindow mPopWindow;

	/**
	 * The context must be a MainActivity, or the cast throws; the fragment is captured once here
	 * and used later for mCustomDatas and refreshListView.
	 */
	public DeviceOrderBiz(Context context, HttpUtil mHttpUtil) {
		this.mContext = context;
		this.mHttpUtil = mHttpUtil;
		mMainDeviceManagerFragment = (MainDeviceManagerFragment) ((MainActivity) mContext).sheBeiManagerFragment;
	}

	public void addRequestListener(final View v, final DeviceOrder order, String desc, final int type) {
		// Nothing happens unless desc equals the order's Description, and a type other than 100,
		// 101 or 102 also does nothing.
		if (order.Description.equals(desc)) {
			if (type == 100) {
				// The view is passed through so MyAsTask can update OrderValue according to its
				// kind.
				new MyAsTask(order, type, v).execute();

			} else if (type == 101) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				MyTask task = null;
				// Query orders and code 1032 first refresh the value from the server; the message
				// set here shows the value already held until MyTask replaces it.
				if (order.Description.startsWith("查询") || "1032".equals(order.OrderCode)) {
					task = new MyTask(order);
					task.execute();
					if (!TextUtils.isEmpty(order.OrderValue)) {
						builder.setMessage(tagValueRegu(order.OrderValue));
					}
				}

				String positiveButton;
				// Label choice by length: "12345" (5 chars) gives confirm, "123456" gives
				// research.
				if (order.OrderValue.length() > 5) {
					positiveButton = mContext.getResources().getString(R.string.research);
				} else {
					positiveButton = mContext.getResources().getString(R.string.confirm);
				}

				builder.setTitle(order.Description);
				AlertDialog shown = builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
						.setPositiveButton(positiveButton, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A null view means MyAsTask changes no OrderValue; it only shows
								// the message and records the order.
								new MyAsTask(order, type, null).execute();
							}

						}).show();
				if (task != null) {
					// the fetched value arrives after show(), so it goes to the shown dialog
					task.mShown = shown;
				}

			} else if (type == 102) {

				// Matches both "1072" and "VK1072", since the prefix is stripped first.
				if (paserOrderCodeToInt(order.OrderCode).equals("1072")) {

					View v_dialog = View.inflate(mContext, R.layout.dialog_tracking, null);
					final TextView tv_title = v_dialog.findViewById(R.id.tv_title);
					tv_title.setText(order.Description);

					final RadioButton rb_saving = v_dialog.findViewById(R.id.rb_saving);
					final RadioButton rb_tracking = v_dialog.findViewById(R.id.rb_tracking);
					final RadioButton rb_continue = v_dialog.findViewById(R.id.rb_continue);
					final RadioButton rb_deadline = v_dialog.findViewById(R.id.rb_deadline);

					final EditText et_continue = v_dialog.findViewById(R.id.et_continue);
					final EditText et_deadline = v_dialog.findViewById(R.id.et_deadline);

					final LinearLayout ll_tracking = v_dialog.findViewById(R.id.ll_tracking);

					// OrderValue here is a comma-separated triple of mode, limit kind and number,
					// and the literal string "null" means no value. For "1,0,30", tracking is
					// checked with its options visible, continue is checked and et_continue gets
					// 30.
					if (!order.OrderValue.equals("null")) {
						String[] values = order.OrderValue.split(",");
						// Only "0" selects saving; any other first value selects tracking.
						if (values[0].equals("0")) {
							rb_saving.setChecked(true);
							ll_tracking.setVisibility(View.GONE);
						} else {
							rb_tracking.setChecked(true);
							ll_tracking.setVisibility(View.VISIBLE);
						}

						if (values.length > 1) {
							if (values[1].equals("0")) {
								rb_continue.setChecked(true);
								rb_deadline.setChecked(false);
								if (values.length > 2) {
									et_continue.setText(values[2]);
									et_continue.setSelection(et_continue.getText().toString().length());
								}
							} else {
								rb_deadline.setChecked(true);
								rb_continue.setChecked(false);
								if (values.length > 2) {
									et_deadline.setText(values[2]);
									et_deadline.setSelection(et_deadline.getText().toString().length());
								}
							}
						}
					}

					// Shows the tracking options whenever saving is unchecked and hides them when
					// it is checked.
					rb_saving.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								ll_tracking.setVisibility(View.GONE);
							} else {
								ll_tracking.setVisibility(View.VISIBLE);
							}

						}
					});

					// Each of continue and deadline clears the other when checked, so at most one
					// stays set.
					rb_continue.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								rb_deadline.setChecked(false);
							}
						}
					});
					rb_deadline.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								rb_continue.setChecked(false);
							}
						}
					});

					// Focusing a number field checks its matching option, so the typed number is
					// paired with that option on confirm.
					et_continue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								rb_continue.setChecked(true);
								rb_deadline.setChecked(false);
							}
						}
					});
					et_deadline.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								rb_continue.setChecked(false);
								rb_deadline.setChecked(true);
							}
						}
					});

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setView(v_dialog);

					builder.setPositiveButton(mContext.getResources().getString(R.string.confirm),
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String orderValue = "";

									// Builds "mode,kind,number"; tracking with deadline and 20
									// typed gives "1,1,20". The number fields are read even when
									// saving hides them.
									if (rb_saving.isChecked()) {
										// 0：节省模式；1：跟踪模式
										if (rb_continue.isChecked()) {
											orderValue = "0,0," + et_continue.getText().toString();
										} else {
											orderValue = "0,1," + et_deadline.getText().toString();
										}
									} else {
										if (rb_continue.isChecked()) {
											orderValue = "1,0," + et_continue.getText().toString();
										} else {
											orderValue = "1,1," + et_deadline.getText().toString();
										}
									}

									// NewValue is what MyAsTask posts; because rb_saving is a
									// RadioButton, OrderValue takes NewValue only after a
									// successful reply.
									order.NewValue = orderValue;

									new MyAsTask(order, type, rb_saving).execute();

								}
							})
							.setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();

				} else if (order.OrderCode.equalsIgnoreCase("XN0001")) {
					// 自定义模式
					modeText = mContext.getResources().getString(R.string.text_choice_mode);
					View v_dialog = View.inflate(mContext, R.layout.custome_mode_layout, null);
					TextView tv_title = v_dialog.findViewById(R.id.tv_title);
					RelativeLayout rl_mode = v_dialog.findViewById(R.id.rl_mode);
					final TextView tv_mode = v_dialog.findViewById(R.id.tv_mode);
					final RadioGroup rg_mode = v_dialog.findViewById(R.id.radio_qianfu);
					final RadioButton rb_guding = v_dialog.findViewById(R.id.rb_guding);
					final RadioButton rb_renyi = v_dialog.findViewById(R.id.rb_renyi);

					// A new ListView is made each time this dialog opens and replaces the previous
					// one in mPopLv.
					mPopLv = new ListView(mContext);
					mPopLv.setDividerHeight(0);
					mPopLv.setEnabled(true);

					final List<String> list = new ArrayList<>();
					final ArrayList<DeviceOrder> listOrderCustom = mMainDeviceManagerFragment.mCustomDatas;

					// Each non-qianfu order adds its Description, while orders 1085 and 1146
					// collapse into one text_qianfu_mode entry appended at the end; orders A,
					// 1085, B, 1146 give [A, B, qianfu].
					if (listOrderCustom.size() > 0) {
						boolean isContain = false;
						for (DeviceOrder deviceOrder : listOrderCustom) {

							if (!isQianfuMode(deviceOrder)) {
								list.add(deviceOrder.Description);
							} else {
								if (!list.contains(mContext.getResources().getString(R.string.text_qianfu_mode))) {
									isContain = true;
								}
							}

						}
						if (isContain) {
							list.add(list.size(), mContext.getResources().getString(R.string.text_qianfu_mode));
						}
					}

					// Tapping the qianfu entry reveals the radio group and labels rb_renyi and
					// rb_guding with the descriptions of orders 1146 and 1085; any other entry
					// selects the order whose Description matches, ignoring case, into
					// mDeviceOrder.
					mPopLv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							modeText = list.get(position);
							tv_mode.setText(list.get(position));

							if (modeText.equals(mContext.getResources().getString(R.string.text_qianfu_mode))) {
								rg_mode.setVisibility(View.VISIBLE);
								for (DeviceOrder odd : listOrderCustom) {
									if (paserOrderCodeToInt(odd.OrderCode).equals("1146")) {
										rb_renyi.setText(odd.Description);
										rb_renyi.setVisibility(View.VISIBLE);
									}

									if (paserOrderCodeToInt(odd.OrderCode).equals("1085")) {
										rb_guding.setText(odd.Description);
										rb_guding.setVisibility(View.VISIBLE);
									}
								}
							} else {
								rg_mode.setVisibility(View.INVISIBLE);
								for (DeviceOrder od : listOrderCustom) {
									if (od.Description.equalsIgnoreCase(list.get(position))) {
										mDeviceOrder = od;
									}
								}
							}
							// Nulling the popup makes showPopwindow build a fresh one next time.
							mPopWindow.dismiss();
							mPopWindow = null;
						}
					});

					rl_mode.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPopwindow(mContext, v, mPopLv, list);
						}
					});

					mPopLv.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_device_pop, list));

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setView(v_dialog);

					builder.setPositiveButton(mContext.getResources().getString(R.string.confirm),
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Kept so the radio listeners can close this same dialog
									// later.
									mDialog = dialog;
									try {
										// Clearing mShowing keeps the dialog open after the button click
										field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);

										// With no mode chosen, or with the qianfu entry chosen,
										// the dialog stays open with a toast; the radio buttons do
										// the sending in the qianfu case. Otherwise mDeviceOrder
										// is sent as type 101 with no view, and mShowing is
										// restored before dismiss so the dialog really closes.
										if (modeText.equals(mContext.getResources().getString(R.string.text_choice_mode))) {
											field.set(dialog, false);
											MyToast.makeText(mContext.getResources().getString(R.string.text_choice_mode_which));
										} else if (modeText
												.equals(mContext.getResources().getString(R.string.text_qianfu_mode))) {// 前复
											field.set(dialog, false);
											MyToast.makeText(mContext.getResources().getString(R.string.text_least_one_choice));
										} else if (!isQianfuMode(mDeviceOrder)) {// 当是定时、人依模式则点击确定无效

											new MyAsTask(mDeviceOrder, 101, null).execute();
											field.set(dialog, true);

											dialog.dismiss();
										}
									} catch (Exception e) {
									}
								}

							}).setNegativeButton(mContext.getResources().getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Restores mShowing first, since confirm may have cleared it and
								// the dialog would otherwise not close.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
					// Kept so the radio listeners can close the shown dialog.
					final AlertDialog dia = builder.show();

					// Checking this option closes the custom-mode dialog, also through mDialog
					// with mShowing restored, picks the order whose Description matches the button
					// text, and opens setCoustomView to enter its value. If field or mDialog is
					// still null, the exception is caught and printed and the selection still
					// proceeds.
					rb_guding.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								try {
									dia.dismiss();
									field.setAccessible(true);
									field.set(mDialog, true);
									mDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

								for (DeviceOrder orderCheck : listOrderCustom) {
									if (buttonView.getText().toString().equalsIgnoreCase(orderCheck.Description)) {
										mDeviceOrder = orderCheck;
									}
								}

								setCoustomView();
							}

						}
					});

					// Same flow as rb_guding, for the order labelled on this button.
					rb_renyi.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								try {
									dia.dismiss();
									field.setAccessible(true);
									field.set(mDialog, true);
									mDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

								for (DeviceOrder orderCheck : listOrderCustom) {
									if (buttonView.getText().toString().equalsIgnoreCase(orderCheck.Description)) {
										mDeviceOrder = orderCheck;
									}
								}
								setCoustomView();
							}

						}
					});

				} else {
					// Free-text path for all other type-102 orders: edits one value and sends it
					// with et_msg as the view.
					View v_dialog = View.inflate(mContext, R.layout.alert_dialog, null);
					TextView tv_title = v_dialog.findViewById(R.id.tv_title);
					TextView tv_help = v_dialog.findViewById(R.id.tv_help);
					final EditText et_msg = v_dialog.findViewById(R.id.et_msg);
					tv_title.setText(order.Description);
					tv_help.setText(order.HelpText);

					// The literal "null" is shown as an empty field; the cursor is then placed at
					// the end.
					if (order.OrderValue.equals("null")) {
						et_msg.setText("");
					} else {
						et_msg.setText(order.OrderValue);
					}
					et_msg.setSelection(et_msg.getText().toString().length());

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setView(v_dialog);
					builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							order.NewValue = et_msg.getText().toString();

							// On success MyAsTask copies the field's text into OrderValue.
							new MyAsTask(order, type, et_msg).execute();
						}

					}).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();
				}
			}
		}
	}

	/**
	 * Same free-text dialog as the generic branch, but for mDeviceOrder, and it always sends as
	 * type 102.
	 */
	private void setCoustomView() {

		View v_dialog = View.inflate(mContext, R.layout.alert_dialog, null);
		TextView tv_title = v_dialog.findViewById(R.id.tv_title);
		TextView tv_help = v_dialog.findViewById(R.id.tv_help);
		final EditText et_msg = v_dialog.findViewById(R.id.et_msg);
		tv_title.setText(mDeviceOrder.Description);
		tv_help.setText(mDeviceOrder.HelpText);

		if (mDeviceOrder.OrderValue.equals("null")) {
			et_msg.setText("");
		} else {
			et_msg.setText(mDeviceOrder.OrderValue);
		}
		et_msg.setSelection(et_msg.getText().toString().length());

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(v_dialog);
		builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDeviceOrder.NewValue = et_msg.getText().toString();

				new MyAsTask(mDeviceOrder, 102, et_msg).execute();
			}

		}).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();
	}

	/**
	 * True for codes 1085 and 1146, with or without the VK prefix.
	 */
	private boolean isQianfuMode(DeviceOrder deviceOrder) {
		return paserOrderCodeToInt(deviceOrder.OrderCode).equals("1085")
				|| paserOrderCodeToInt(deviceOrder.OrderCode).equals("1146");
	}

	/**
	 * Fetches the full order list, copies the server's OrderValue into the order with the same
	 * Description, then writes it into the dialog shown by addRequestListener. The loading dialog
	 * opens in the constructor, on the calling thread, before execute.
	 */
	private class MyTask extends AsyncTask<String, String, String> {
		private DeviceOrder mOrder;
		private AlertDialog mShown;
		private LoadingDialog mDialog;

		public MyTask(DeviceOrder order) {
			this.mOrder = order;
			new NetworkUtil().checkNetworkState(mContext);
			// Each instance is new, so mDialog is always null at this point.
			if (mDialog == null) {
				mDialog = new LoadingDialog(mContext);
			}
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				// Credentials go in the query string, with the password passed through
				// Md5Utils.encode.
				String url = "order/getlist?terid=" + MyApplication.terId + "&account=" + MyApplication.userName + "&password="
						+ Md5Utils.encode(MyApplication.passWord);
				String result = mHttpUtil.executeVolley("get", url, null);

				// The response must be a JSON array of objects holding Description and OrderValue;
				// any network or parse exception leaves s null, which onPostExecute reports as no
				// connection.
				JSONArray jarr = new JSONArray(result);
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject obj = jarr.getJSONObject(i);

					DeviceOrder order = new DeviceOrder();
					order.Description = obj.getString("Description");
					order.OrderValue = obj.getString("OrderValue");

					// If several entries share the Description, the last one wins.
					if (order.Description.equals(mOrder.Description)) {
						mOrder.OrderValue = order.OrderValue;
					}
				}
				s = "ok";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();
			if (result == null) {
				MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
			} else {
				// mShown is assigned right after show() in addRequestListener, before this
				// callback runs on the UI thread.
				if (result.equals("ok") && !TextUtils.isEmpty(mOrder.OrderValue)) {
					mShown.setMessage(tagValueRegu(mOrder.OrderValue));
				}
			}
		}
	}

	/**
	 * Posts one order and reconciles the local value with the reply; the loading dialog and
	 * isRunningAsyncTask are set in the constructor and both cleared at the end of onPostExecute,
	 * even after an exception.
	 */
	private class MyAsTask extends AsyncTask<String, String, String> {
		private DeviceOrder mOrder;
		private int mType;
		private View mV;
		private LoadingDialog mDialog;
		private String mUrl;

		public MyAsTask(DeviceOrder order, int type, View v) {
			this.mOrder = order;
			this.mType = type;
			this.mV = v;
			new NetworkUtil().checkNetworkState(mContext);

			isRunningAsyncTask = true;

			if (mDialog == null)
				mDialog = new LoadingDialog(mContext);

			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject model = new JSONObject();
			try {
				model.put("terId", MyApplication.terId);
				model.put("orderCode", mOrder.OrderCode);
				model.put("orderValue", mOrder.NewValue);
				model.put("account", MyApplication.userName);
				model.put("password", Md5Utils.encode(MyApplication.passWord));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Codes 1072, 1081 and 1087 go to postspec; all others go to post.
			if (paserOrderCodeToInt(mOrder.OrderCode).equals("1072") || paserOrderCodeToInt(mOrder.OrderCode).equals("1081")
					|| paserOrderCodeToInt(mOrder.OrderCode).equals("1087")) {
				mUrl = "sendorder/postspec";
			} else {
				mUrl = "sendorder/post";
			}

			// onPostExecute treats a null return as a lost connection.
			return mHttpUtil.executeVolley("post", mUrl, model);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result == null) {
					MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
				} else {
					// The server message is shown whether IsSuccess is true or false.
					OrderResult orderResult = new Gson().fromJson(result, OrderResult.class);

					MyToast.makeText(orderResult.Msg);

					if (mV != null) {
						// For a CheckBox, success stores "1" or "0" to match its new state, while
						// failure flips the box back to where it was.
						if (mV instanceof CheckBox) {
							CheckBox cb = (CheckBox) mV;
							if (orderResult.IsSuccess) {
								if (cb.isChecked()) {
									mOrder.OrderValue = "1";
								} else {
									mOrder.OrderValue = "0";
								}
							} else {
								if (cb.isChecked()) {
									cb.setChecked(false);
								} else {
									cb.setChecked(true);
								}
							}
						} else if (mV instanceof EditText) {
							EditText et = (EditText) mV;

							if (orderResult.IsSuccess) {
								mOrder.OrderValue = et.getText().toString();
							}

						} else if (mV instanceof RadioButton) {
							if (orderResult.IsSuccess) {
								mOrder.OrderValue = mOrder.NewValue;
							}
						} else if (mV instanceof ImageMoreCircle) {
							// Toggles the stored value: "0" becomes "1" and anything else becomes
							// "0", then the fragment's list is redrawn.
							if (orderResult.IsSuccess) {
								if (mOrder.OrderValue.equals("0")) {
									mOrder.OrderValue = "1";
								} else {
									mOrder.OrderValue = "0";
								}

								mMainDeviceManagerFragment.refreshListView();
							}
						}
					}

					// Every parsed reply, success or not, records the order and type in the home
					// list.
					HomeIcon icon = new HomeIcon();
					icon.setTypeID(mType);
					icon.setOrder(mOrder);
					MyApplication.addHomeList(icon, false);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			if (mDialog != null) {
				mDialog.dismiss();
			}
			isRunningAsyncTask = false;
		}
	}

	/**
	 * Removes every "VK": "VK1072" becomes "1072", and a code without the prefix is unchanged.
	 */
	public static String paserOrderCodeToInt(String orderCode) {
		return orderCode.replace("VK", "");
	}

	/**
	 * The inverse of paserOrderCodeToInt: "1072" becomes "VK1072".
	 */
	public static String paserOrderCodeToString(String orderCode) {
		return "VK" + orderCode;
	}

	/**
	 * Turns each carriage return into CRLF: "a\rb" becomes "a\r\nb", and an existing "a\r\nb"
	 * becomes "a\r\n\nb".
	 */
	public String tagValueRegu(String value) {
		return value.replace("\r", "\r\n");
	}

	/**
	 * 显示弹窗选择框
	 */
	private void showPopwindow(Context context, View view, ListView lv, List<String> list) {
		// A popup is created only when none exists; otherwise the existing one keeps its first
		// width and height.
		if (mPopWindow == null) {

			view.measure(0, 0);
			int width = view.getWidth();

			// More than three entries get a fixed 100dp height, so the list scrolls; three or
			// fewer wrap their content.
			if (list.size() > 3) {
				int height = ScreenUtil.dip2px(context, 100);
				mPopWindow = new PopupWindow(lv, width, height, false);

			} else {
				mPopWindow = new PopupWindow(lv, width, LayoutParams.WRAP_CONTENT, false);
			}

		}

		mPopWindow.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		mPopWindow.setBackgroundDrawable(new ColorDrawable());
		mPopWindow.showAsDropDown(view);
	}

}
