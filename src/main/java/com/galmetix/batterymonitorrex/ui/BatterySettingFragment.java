/*
 * Lets the user enter or edit a vehicle's battery details and pick the MAC of a scanned BLE device
 * to pair with it. In onActivityCreated it fills the fields from App.gCurrent_vehicle_info when
 * SettingActivity.requestCode is the setting code, then stops any running scan and locks the scan
 * button for a countdown. The scan button clears the MAC list, seeds it with the last connected
 * MAC, and restarts a register-type scan after a short delay; results come in through
 * addDevice2List and are shown by finishScanning. chkInput (add) or chkInput_mod (edit) validates
 * the form and copies it into SettingActivity.mVehicleInfo or App.gCurrent_vehicle_info, and
 * writeSetting stores defaults and the name/MAC lists in SharedPreferences. State is shared
 * through static fields of App and SettingActivity.
 */
package com.galmetix.batterymonitorrex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.adapter.DeviceListAdapter;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BleService;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;

import java.util.ArrayList;

/**
 * Also serves as SettingActivity.Listener_battery_setting, so its validate, save and scan-result
 * methods are reachable through that interface.
 */
public class BatterySettingFragment extends Fragment implements
		View.OnClickListener, SettingActivity.Listener_battery_setting, AdapterView.OnItemClickListener {

	private static final String LOGTAG = BatterySettingFragment.class
			.getSimpleName();
	private EditText mEditText_vehicle_name;
	private EditText mEditText_battery_model;
	private EditText mEditText_battery_start_date;
	private EditText mEditText_battery_life;
	private EditText mEditText_battery_region;
	private TextView mTextView_paired_mac;
	private ListView mListView_scanned_macs;
	private Button mBtn_scan;
	private ImageButton mImgBtn_delete;
	private ArrayList<String> mArrayList_scanned_macs = null;
	private DeviceListAdapter mDeviceListAdapter;
	private String battery_model;
	private String battery_start_date;
	private String region;
	private String paired_device_mac;
	private String vehicle_name;
	private Dialog alertDialog_scan;
	private AlertDialog.Builder builder_add;
	
	/**
	 * Codes that choose the message in showBackDialog_addVehicle; any other value leaves the
	 * builder's previous message in place.
	 */
	private final int DIALOG_TYPE_ERROR_INVALID_VEHICLE_NAME = 10011;
	private final int DIALOG_TYPE_ERROR_VEHICLE_MAC_NOT_PAIRED = 10012;

	private static final int DELAY_TIME_1S = 1 * 1000;
	private static final int DELAY_TIME_2S = 2 * 1000;
	/**
	 * A count of seconds, not milliseconds: the scan button shows "(5)" down to "(1)" and is
	 * re-enabled about 5 s later.
	 */
	private static final int DELAY_TIME_MAX = 5;
	/**
	 * -1 means no rated life is known; fillBatterySetting then leaves the field alone, and
	 * chkInput keeps -1 when the field is empty.
	 */
	private int battery_life_in_years = -1;
	private int region_index;

	/**
	 * set Battery Setting Fragment has picked up and user does not stay on this page
	 * so gain resource to deal with scanning stuffs
	 */
	private void stopBleScanningWhenEnter() {
		// The flag is set back to false in onDetach, so it stays true only while this fragment is
		// attached.
		App.setWhenBatterySettingFragment(true);
		// A scan still running on entry is stopped (second argument false), and the button stays
		// locked for DELAY_TIME_MAX seconds before a new scan can be started.
		if (BleService.isBleScanning()) {
			setmBtn_scan(DELAY_TIME_MAX);
			App.gBleService.startBleScan(App.gMainHandler, false, false);
		}
	}
	
	/**
	 * Counts down by posting itself once per second with sec - 1. For example, sec = 2 shows "(2)"
	 * and disables the button, then shows "(1)", then at 0 restores the plain label, the selector
	 * background and the enabled state. A negative sec does nothing.
	 */
	private void setmBtn_scan(final int sec) {
		int next_sec = sec;
		if (sec > 0) {
			next_sec--;
			String temp = getResources().getString(
					R.string.fragment_battery_setting_btn_click_to_scan)
					+ "(" + String.valueOf(sec) + ")";
			mBtn_scan.setText(temp);
			mBtn_scan.setBackgroundColor(getResources().getColor(
					R.color.btn_normal_bg_color));
			mBtn_scan.setEnabled(false);
			final int delayed_sec = next_sec;
			// count down once per second
			App.gMainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAdded()) // the user may have left the page
						setmBtn_scan(delayed_sec);
				}
			}, DELAY_TIME_1S);
		} else if (sec == 0) {
			mBtn_scan
					.setText(getResources()
							.getString(
									R.string.fragment_battery_setting_btn_click_to_scan));
			mBtn_scan.setBackground(getResources().getDrawable(
					R.drawable.btn_user_selection_bgcolor_selector));
			mBtn_scan.setEnabled(true);
		}
	}

	/**
	 * show info in the selected vehicle
	 */
	private void fillBatterySetting() {
		// The delete button is made visible only here, so in add mode it keeps whatever visibility
		// the layout gives it.
		mImgBtn_delete.setVisibility(View.VISIBLE);
		// edit and mod mode
		// get current mVehicleInfoObj and fill battery settings
		vehicle_name = App.gCurrent_vehicle_info.getVehicle_name();
		battery_model = App.gCurrent_vehicle_info.getBattery_model();
		battery_start_date = App.gCurrent_vehicle_info.getBattery_start_date();
		battery_life_in_years = App.gCurrent_vehicle_info
				.getBattery_life_in_years();
		paired_device_mac = App.gCurrent_vehicle_info.getPaired_device_mac();
		region = App.gCurrent_vehicle_info.getRegion();
		region_index = App.gCurrent_vehicle_info.getRegion_index();
		mEditText_vehicle_name.setText(vehicle_name);
		// put cursor to the end of the string
		Selection.setSelection(mEditText_vehicle_name.getText(),
				mEditText_vehicle_name.getText().length());
		// Null or empty values skip setText, so the field keeps the default loaded from
		// SharedPreferences in inflateAndSetupView.
		if (battery_model != null && battery_model.length() > 0) {
			mEditText_battery_model.setText(battery_model);
		}
		if (battery_start_date != null && battery_start_date.length() > 0) {
			mEditText_battery_start_date.setText(battery_start_date);
		}
		if (battery_life_in_years != -1) {
			mEditText_battery_life
					.setText(String.valueOf(battery_life_in_years));
		}
		mTextView_paired_mac.setText(paired_device_mac);
		// The region text comes from region_index, not from the stored region string; an index
		// matching no case keeps the preference text.
		switch (region_index) {
		case DialogPicker.INDEX_MAP_AFRICA:
			mEditText_battery_region.setText(getResources().getString(
					R.string.map_name_africa));
			break;
		case DialogPicker.INDEX_MAP_ASIA:
			mEditText_battery_region.setText(getResources().getString(
					R.string.map_name_asia));
			break;
		case DialogPicker.INDEX_MAP_AUSTRALIA:
			mEditText_battery_region.setText(getResources().getString(
					R.string.map_name_australia));
			break;
		case DialogPicker.INDEX_MAP_EUROPE:
			mEditText_battery_region.setText(getResources().getString(
					R.string.map_name_europe));
			break;
		case DialogPicker.INDEX_MAP_NORTH_AMERICA:
			mEditText_battery_region.setText(getResources().getString(
					R.string.map_name_north_america));
			break;
		case DialogPicker.INDEX_MAP_SOUTH_AMERICA:
			mEditText_battery_region.setText(getResources().getString(
					R.string.map_name_south_america));
			break;
		}
	}

	/**
	 * confirm to delete this selecting vehicle info
	 */
	private void showDialog_deleteVehicle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.dialog_title_info));
		builder.setMessage(getResources().getString(R.string.dialog_msg_confirm_to_delete_battery));
		builder.setPositiveButton(getResources().getString(R.string.dialog_btn_yes),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The list is refreshed and the activity closed only when the delete reports
					// success; on failure the dialog just closes and the page stays open.
					if (App.gDbOperator
							.deleteVehicleInfo(App.gCurrent_vehicle_info.getId())) {
						App.refresh_gArrayList_vehicle_info();
						getActivity().setResult(SettingActivity.RESULT_CODE_OKAY_DELETE_VEHICLE);
						getActivity().finish();
						
					}
				}
			});

		builder.setNegativeButton(getResources().getString(R.string.dialog_btn_no),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	/**
	 * builder_add is created once and reused, so each call must set the title, message and both
	 * buttons again. "Yes" closes the activity with RESULT_CODE_CANCEL_ADD_VEHICLE, and "No" keeps
	 * the user on the form to fix it.
	 */
	private void showBackDialog_addVehicle(int dialog_type_error) {
		if (builder_add == null) {
			builder_add = new AlertDialog.Builder(getActivity());
		}
		builder_add.setTitle(getResources().getString(
				R.string.dialog_title_error));
			switch (dialog_type_error) {
			case DIALOG_TYPE_ERROR_INVALID_VEHICLE_NAME:
				builder_add.setMessage(getResources().getString(
						R.string.dialog_msg_battery_name_empty));
				break;
			case DIALOG_TYPE_ERROR_VEHICLE_MAC_NOT_PAIRED:
				builder_add
						.setMessage(getResources()
								.getString(
										R.string.dialog_msg_battery_not_registered));
						break;
			}

		builder_add.setPositiveButton(getResources().getString(R.string.dialog_btn_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().setResult(SettingActivity.RESULT_CODE_CANCEL_ADD_VEHICLE);
						getActivity().finish();
					}
				});

		builder_add.setNegativeButton(getResources().getString(R.string.dialog_btn_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder_add.create().show();
	}

	/**
	 * Gives the scan time in ms: 3000, or 6500 on Android N and later. Only the timing of the
	 * scanning dialog uses it.
	 */
	private int getScanningTime() {
		int delay_time = 3000;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			delay_time = 6500;
		}
		return delay_time;
	}

	/**
	 * show/hide the "scanning" dialog
	 * 
	 * @param enable
	 *            : true for show, false for hide
	 */
	private void showScanningDialog(boolean enable) {
		int delay_time = getScanningTime();
		// Built lazily once and not cancelable, so only the timer below or a call with enable ==
		// false closes it.
		if (alertDialog_scan == null) {
			alertDialog_scan = new AlertDialog.Builder(getActivity())
					.setTitle(getResources().getString(R.string.dialog_title_info))
					.setMessage(
							getResources().getString(
									R.string.dialog_msg_scanning_device))
					.create();
			alertDialog_scan.setCancelable(false);
		}
		if (enable) {
			alertDialog_scan.show();

			// Dismisses automatically after delay_time + 5000 ms, for example 3000 + 5000 = 8000
			// ms below N and 11500 ms on N and later. The isShowing check avoids dismissing a
			// dialog that is already gone.
			App.gMainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (alertDialog_scan.isShowing()) {
						alertDialog_scan.dismiss();
					}
				}
			}, delay_time + 5000);
		} else {
			if (alertDialog_scan.isShowing()) {
				alertDialog_scan.dismiss();
			}
		}
	}

	private void scanAndRefreshDeviceList() {
		// The cast assumes the host activity is a SettingActivity.
		if (App.getSDKVersion() >= Build.VERSION_CODES.M) {
			((SettingActivity) getActivity()).checkGpsEnabled();
		}
		// a new ArrayList
		if (mArrayList_scanned_macs == null) {
			mArrayList_scanned_macs = new ArrayList<String>();
		} else {
			// Earlier results are cleared and a new adapter is bound, which also drops any earlier
			// selection.
			mArrayList_scanned_macs.clear();
		}
		mDeviceListAdapter = new DeviceListAdapter(getActivity(),
				mArrayList_scanned_macs);
		mListView_scanned_macs.setAdapter(mDeviceListAdapter);
		if (App.gIsDeviceConnected) {
			// show the latest connect mac as default
			if (App.gLatestConnectedMacForDefaultVehicle.length() > 5) {
				addDevice2List(App.gLatestConnectedMacForDefaultVehicle);
			} else if (App.gLatestVehicleMac.length() > 5) {
				addDevice2List(App.gLatestVehicleMac);
			}
			
		}

		// A restart waits 1 s, or 2 s when a running scan has to be stopped first, so the new
		// register-type scan does not overlap the old one.
		int delay_time = DELAY_TIME_1S;
		// check scanning status
		if (BleService.isBleScanning()) {
			// stop now
			App.gBleService.startBleScan(App.gMainHandler, false, false);
			delay_time = DELAY_TIME_2S;
		}
		// If either global is null, neither the delayed scan nor the scanning dialog is started.
		if (App.gMainHandler != null && App.gBleService != null) {
			// start scanning
			App.gMainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					App.gBleService
							.setScanType(BleService.SCAN_TYPE_FOR_REGISTER);
					App.gBleService.startBleScan(App.gMainHandler, true, false);
				}
			}, delay_time);
			showScanningDialog(true);
		}
	}

	public BatterySettingFragment() {

	}

	/**
	 * setRegion changes only the text and setRegionIndex only the index that chkInput/chkInput_mod
	 * save, so a region change needs both calls.
	 */
	public void setRegion(String region_map) {
		mEditText_battery_region.setText(region_map);
	}

	public void setRegionIndex(int region_index) {
		this.region_index = region_index;
	}

	public void setStartDate(String date) {
		mEditText_battery_start_date.setText(date);
	}

	/**
	 * The region picker overrides the default style with a no-action-bar theme. The dialog type
	 * goes in through the arguments Bundle, and the type name becomes the fragment tag. An unknown
	 * type shows a picker with no arguments and an empty tag.
	 */
	private void showUserDialog(int dialogType) {
		String strDialogType = "";
		DialogPicker mDialogPicker = new DialogPicker();
		mDialogPicker.setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Holo_Light_Dialog);
		mDialogPicker.setCancelable(false);
		Bundle args_bundle = new Bundle();
		switch (dialogType) {
		case DialogPicker.DIALOG_TYPE_BATTERY_START_DATE:
			strDialogType = "DIALOG_TYPE_BATTERY_START_DATE";
			args_bundle.putInt(DialogPicker.KEY_DIALOG_TYPE,
					DialogPicker.DIALOG_TYPE_BATTERY_START_DATE);
			mDialogPicker.setArguments(args_bundle);
			break;
		case DialogPicker.DIALOG_TYPE_BATTERY_REGION:
			mDialogPicker.setStyle(DialogFragment.STYLE_NORMAL,
					android.R.style.Theme_Holo_Light_NoActionBar);
			strDialogType = "DIALOG_TYPE_BATTERY_REGION";
			args_bundle.putInt(DialogPicker.KEY_DIALOG_TYPE,
					DialogPicker.DIALOG_TYPE_BATTERY_REGION);
			mDialogPicker.setArguments(args_bundle);
			break;
		}
		// Uses the activity's android.app FragmentManager, not the support one, because the picker
		// is built from android.app.DialogFragment styles.
		mDialogPicker.show(getActivity().getFragmentManager(), strDialogType);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.fragment_battery_setting);
	}

	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View layout = inflater.inflate(layoutResourceId, container, false);
		mEditText_battery_model = (EditText) layout
				.findViewById(R.id.editText_battery_setting_model);
		mEditText_battery_start_date = (EditText) layout
				.findViewById(R.id.editText_battery_setting_start_date);
		mEditText_battery_start_date.setOnClickListener(this);
		mEditText_battery_life = (EditText) layout
				.findViewById(R.id.editText_battery_setting_rated_life);
		mEditText_battery_region = (EditText) layout
				.findViewById(R.id.editText_battery_setting_region);
		mEditText_battery_region.setOnClickListener(this);
		// load default or saved settings
		mEditText_battery_model.setText(App.gSharedPreferences.getString(
				App.KEY_BATTERY_MODEL, ""));
		mEditText_battery_start_date.setText(App.gSharedPreferences.getString(
				App.KEY_START_DATE, ""));
		mEditText_battery_life.setText(App.gSharedPreferences.getString(
				App.KEY_RATED_BATTERY_LIFE_IN_YEARS, ""));
		mEditText_battery_region.setText(App.gSharedPreferences.getString(
				App.KEY_REGION, ""));
		mEditText_vehicle_name = (EditText) layout
				.findViewById(R.id.editText_battery_setting_vehicle_name);
		mTextView_paired_mac = (TextView) layout
				.findViewById(R.id.textView_battery_setting_paired_mac);
		mListView_scanned_macs = (ListView) layout
				.findViewById(R.id.listView_battery_setting_device);
		mListView_scanned_macs.setOnItemClickListener(this);
		mBtn_scan = (Button) layout.findViewById(R.id.btn_battery_setting_scan);
		mBtn_scan.setOnClickListener(this);
		mImgBtn_delete = (ImageButton) layout.findViewById(R.id.imgBtn_delete);
		mImgBtn_delete.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The mode comes from the static SettingActivity.requestCode; in add mode the form keeps
		// the preference defaults.
		if (SettingActivity.requestCode == SettingActivity.REQUEST_CODE_ADD_VEHICLE) {
			// add mode, do nothing
		} else if (SettingActivity.requestCode == SettingActivity.REQUEST_CODE_SETTING) {
			fillBatterySetting();
		}
		// set Battery Setting Fragment has picked up and user does not stay on this page
		// so gain resource to deal with scanning stuffs
		stopBleScanningWhenEnter();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// set Battery Setting Fragment does not pick up anymore and does not
		// stay on this page
		// so gain resource to deal with connected stuffs
		App.setWhenBatterySettingFragment(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editText_battery_setting_start_date:
			showUserDialog(DialogPicker.DIALOG_TYPE_BATTERY_START_DATE);
			break;
		case R.id.editText_battery_setting_region:
			showUserDialog(DialogPicker.DIALOG_TYPE_BATTERY_REGION);
			break;
		case R.id.btn_battery_setting_scan:
			scanAndRefreshDeviceList();
			break;
		case R.id.imgBtn_delete:
			showDialog_deleteVehicle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// clicking the selected item again deselects it
		final int selectedItem = mDeviceListAdapter.getSelectedItem();
		// Works as a toggle: if item 2 is selected, clicking 2 clears the paired MAC and sets -1,
		// while clicking 3 shows that MAC and selects 3. The paired MAC text is what chkInput and
		// chkInput_mod read.
		if (selectedItem != -1 && position == selectedItem) {
			mTextView_paired_mac.setText(null);
			mDeviceListAdapter.setSelectedItem(-1);
		} else {
			mTextView_paired_mac.setText(mArrayList_scanned_macs
					.get(position));
			mDeviceListAdapter.setSelectedItem(position);
		}
		mDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean chkInput() {
		boolean result = true;
		vehicle_name = mEditText_vehicle_name.getText().toString().trim();
		paired_device_mac = mTextView_paired_mac.getText().toString();
		if (vehicle_name.length() < 1) {
			// no name
			showBackDialog_addVehicle(DIALOG_TYPE_ERROR_INVALID_VEHICLE_NAME);
			result = false;
		} else {
			if (paired_device_mac.length() < 5) {
				// do not let go, just pop a dialog telling a mac
				// is required
				showBackDialog_addVehicle(DIALOG_TYPE_ERROR_VEHICLE_MAC_NOT_PAIRED);
				result = false;
			} else {
				// everything is correct
				// now get other settings
				battery_model = mEditText_battery_model.getText().toString()
						.trim();
				battery_start_date = mEditText_battery_start_date.getText()
						.toString();
				region = mEditText_battery_region.getText().toString();
				SettingActivity.mVehicleInfo = new VehicleInfo();
				SettingActivity.mVehicleInfo.setVehicle_name(vehicle_name);
				SettingActivity.mVehicleInfo.setBattery_model(battery_model);
				SettingActivity.mVehicleInfo
						.setBattery_start_date(battery_start_date);
				// An empty life field keeps the current battery_life_in_years, which is -1 in add
				// mode unless an earlier call already set it.
				if (mEditText_battery_life.getText().length() > 0) {
					battery_life_in_years = Integer
							.valueOf(mEditText_battery_life.getText()
									.toString());
				}
				SettingActivity.mVehicleInfo
						.setBattery_life_in_years(battery_life_in_years);
				SettingActivity.mVehicleInfo.setRegion(region);
				SettingActivity.mVehicleInfo
						.setPaired_device_mac(paired_device_mac);
				SettingActivity.mVehicleInfo.setRegion_index(region_index);
			}
		}
		return result;
	}

	@Override
	public boolean chkInput_mod() {
		boolean result = true;
		vehicle_name = mEditText_vehicle_name.getText().toString().trim();
		paired_device_mac = mTextView_paired_mac.getText().toString();
		if (vehicle_name.length() < 1) {
			// no name
			Toast.makeText(getActivity(),
					getResources().getString(R.string.toast_battery_name_required), Toast.LENGTH_LONG)
					.show();
			mEditText_vehicle_name.requestFocus();
			result = false;
		} else {
			if (paired_device_mac.length() < 5) {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.toast_battery_mac_required),
						Toast.LENGTH_LONG).show();
				result = false;
			} else {
				// everything is correct
				// now save other settings
				battery_model = mEditText_battery_model.getText().toString()
						.trim();
				battery_start_date = mEditText_battery_start_date.getText()
						.toString();
				region = mEditText_battery_region.getText().toString();
				App.gCurrent_vehicle_info.setVehicle_name(vehicle_name);
				App.gCurrent_vehicle_info.setBattery_model(battery_model);
				App.gCurrent_vehicle_info
						.setBattery_start_date(battery_start_date);
				// An empty field keeps the life loaded by fillBatterySetting, so clearing the
				// field does not clear the stored value.
				if (mEditText_battery_life.getText().length() > 0) {
					battery_life_in_years = Integer
							.valueOf(mEditText_battery_life.getText()
									.toString());
				}
				App.gCurrent_vehicle_info
						.setBattery_life_in_years(battery_life_in_years);
				App.gCurrent_vehicle_info.setRegion(region);
				App.gCurrent_vehicle_info.setPaired_device_mac(
						paired_device_mac);
				App.gCurrent_vehicle_info.setRegion_index(region_index);
			}
		}
		return result;
	}

	@Override
	public void writeSetting() {
		// write to SharedPreference
		App.gSharedPreferences
				.edit()
				.putString(App.KEY_START_DATE,
						mEditText_battery_start_date.getText().toString())
				.apply();
		App.gSharedPreferences
				.edit()
				.putString(App.KEY_RATED_BATTERY_LIFE_IN_YEARS,
						mEditText_battery_life.getText().toString()).apply();
		// Model and region are saved only when longer than one character, so an empty or
		// one-character entry keeps the previous default.
		if (mEditText_battery_model.length() > 1) {
			App.gSharedPreferences
					.edit()
					.putString(App.KEY_BATTERY_MODEL,
							mEditText_battery_model.getText().toString())
					.apply();
		}
		if (mEditText_battery_region.length() > 1) {
			App.gSharedPreferences
					.edit()
					.putString(App.KEY_REGION,
							mEditText_battery_region.getText().toString())
					.apply();
		}
		String name = mEditText_vehicle_name.getText().toString();
		String mac = mTextView_paired_mac.getText().toString();
		// The name and MAC are appended without a duplicate check, to both the in-memory lists and
		// the ";"-joined strings. For example, names "A" plus "B" gives "A;B", and the two strings
		// stay aligned by position.
		App.gArrayList_vehicle_names.add(name);
		App.gArrayList_battery_monitor_macs.add(mac);
		// insert "name" and "mac" to global var
		App.gVehicleNames += ";" + name;
		App.gBatteryMonitorMACs += ";" + mac;
		// write global var to SharedPreferences
		App.gSharedPreferences.edit()
				.putString(App.KEY_VEHICLE_NAMES, App.gVehicleNames)
				.apply();
		App.gSharedPreferences
				.edit()
				.putString(App.KEY_BATTERY_MONITOR_MACs,
						App.gBatteryMonitorMACs).apply();
	}

	@Override
	public void addDevice2List(String device_mac) {
		for (String addr : mArrayList_scanned_macs) {
			if (addr.equalsIgnoreCase(device_mac)) {
				return;
			}
		}
		mArrayList_scanned_macs.add(device_mac);
	}

	@Override
	public void finishScanning() {
		// A new adapter is bound so that entries added during the scan appear.
		mDeviceListAdapter = new DeviceListAdapter(getActivity(), mArrayList_scanned_macs);
		mListView_scanned_macs.setAdapter(mDeviceListAdapter);
		// select the first device if connected in edit mode
		if (App.gIsDeviceConnected 
				&& SettingActivity.requestCode == SettingActivity.REQUEST_CODE_SETTING) {
			mDeviceListAdapter.setSelectedItem(0);
		}
	}
}
