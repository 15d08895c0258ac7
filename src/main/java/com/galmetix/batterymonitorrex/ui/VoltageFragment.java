/*
 * Shows a battery monitor's readings in one of two layouts: a normal screen with a voltage icon,
 * warning text and a bar chart, or a charging screen with a charging icon. Callers of the
 * Listener_voltage methods pass each reading to setVolt. It switches layouts with showNormalViews
 * or showChargingViews, picks a band for the voltage (or, for readings below 5 V or at 30 V and
 * above, for the coin-cell percentage in gBatteryLevelValue) and loads the matching drawable with
 * Universal Image Loader. Static CURRENT_IMG_* fields remember which image is shown, so a load
 * runs only when the band changes; onCreateView resets them. setBtStatus, finishScanning and
 * addDevice2List feed in connection state and discovered MACs, and the popup menu reconnects to a
 * chosen MAC.
 */
package com.galmetix.batterymonitorrex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.chart.BarChart_voltage;
import com.galmetix.batterymonitorrex.util.BgViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VoltageFragment extends Fragment implements MainUI_BatteryMonitor.Listener_voltage,
		View.OnClickListener, PopupMenu.OnMenuItemClickListener {

	private static final String LOGTAG = VoltageFragment.class.getSimpleName();

	/**
	 * Charging-screen bands used by setVolt's charging branch: low is 13 to 13.5 V, normal is 13.6
	 * to 14.7 V, and high is 14.8 V and above. A reading between bands, such as 13.55, or below 13
	 * matches none of them.
	 */
	private static final float BATTERY_VOLT_CHARGING_HIGH = 14.8f;
	private static final float BATTERY_VOLT_CHARGING_NORMAL_MAX = 14.7f;
	private static final float BATTERY_VOLT_CHARGING_NORMAL_MIN = 13.6f;
	private static final float BATTERY_VOLT_CHARGING_LOW_MAX = 13.5f;
	public static final int BATTERY_VOLT_CHARGING_LOW_MIN = 13; 

	/**
	 * Normal-screen bands: good is 12 to 12.9 V, warning is 11.7 to 11.9 V, and low runs from 5.0
	 * up to 11.6 V.
	 */
	private static final int BATTERY_VOLT_GOOD_MIN = 12;
	private static final float BATTERY_VOLT_GOOD_MAX = 12.9f;
	
	private static final float BATTERY_VOLT_WARNING_MAX = 11.9f;
	private static final float BATTERY_VOLT_WARNING_MIN = 11.7f;
	private static final float BATTERY_VOLT_LOW_MAX = 11.6f;
	/**
	 * On the normal screen, readings from 0 up to 5.0 V, or at 30 V and above, are taken as the
	 * monitor not being connected, and setVolt shows the coin-cell level instead.
	 */
	public static final float BATTERY_VOLT_NOT_CONNECTED_LOW = 5.0f;
	public static final float BATTERY_VOLT_NOT_CONNECTED_HIGH = 30.0f;
	
	public static final int BATTERY_LEVEL_VALUE_NONE = -1;
	/**
	 * The coin-cell percentage read by setVolt. -1 means no reading, which shows "..." with the
	 * full coin-cell image; showBtNotConnectedWarning resets it to -1.
	 */
	public static int gBatteryLevelValue = BATTERY_LEVEL_VALUE_NONE;
	
	private TextView mTextView_volt_icon;
	private TextView mTextView_volt_charing_icon;
	private ImageView mImgView_label_battery;

	private LinearLayout mLinearLayout_volt_charging_icon;

	private RelativeLayout mRelativelayout_volt;
	private TextView mTextView_warning;
	private TextView mTextView_chart_title;
	private TextView mTextView_volt_charging_engine_starts;
	private TextView mTextView_volt_charging;
	
	private PopupMenu mPopupMenu_device_list;

	// for bar chart
	private FrameLayout chartLayout;

	/**
	 * True while the charging layout is visible. showNormalViews and showChargingViews keep it in
	 * step, and the Bluetooth warning methods use it to choose which text view to write.
	 */
	private boolean isChargingMode = false;

	/**
	 * MACs for the device popup menu. addDevice2List keeps its entries unique, ignoring case, and
	 * refreashPopupMenu_device_list may insert the latest connected MAC at the front.
	 */
	private ArrayList<String> mArrayList_MACs = new ArrayList<String>();
	
	/**
	 * Static, so it is built once and shared by every instance; startBtIconAnimation creates it on
	 * first use.
	 */
	private static AlphaAnimation mAlphaAnimation_flashBtIcon = null; // 신호 발신 중
																		// 아이콘 애니메이션

	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	
	/**
	 * Created on first need by showDeviceNotFoundDialog and reused afterwards.
	 */
	private Dialog mDialogDeviceNotFound = null;
	
	/*********************************************************** 
	 * POPUP MENU MANAGEMENT
	***********************************************************/
	private void setPopupMenu_device_list() {
		// The menu anchors to the battery label image, so this must run after onCreateView has
		// found that view; item clicks come back to onMenuItemClick.
		mPopupMenu_device_list = new PopupMenu(getActivity(), mImgView_label_battery);
		mPopupMenu_device_list.setOnMenuItemClickListener(this);
	}
	
	/**
	 * Rebuilds the menu from mArrayList_MACs and returns whether the list has any entry; when the
	 * list is empty, the menu is left as it was. Each item's id is its list index and its title is
	 * the MAC, which onMenuItemClick passes to connect. A latest MAC longer than five characters
	 * is put first and item 0 is disabled, so that device can't be picked again.
	 */
	private boolean refreashPopupMenu_device_list() {
		boolean isAvailable = false;
		if (App.gLatestConnectedMacForDefaultVehicle.length() > 5) {
			mArrayList_MACs.add(0, App.gLatestConnectedMacForDefaultVehicle);
		}
		if( mArrayList_MACs.size() > 0) {
			isAvailable = true;
			mPopupMenu_device_list.getMenu().clear();
			for(int i = 0; i < mArrayList_MACs.size(); i++) {
				mPopupMenu_device_list.getMenu().add(10010, i , 0, mArrayList_MACs.get(i));
				if (App.gLatestConnectedMacForDefaultVehicle.length() > 5) {
					mPopupMenu_device_list.getMenu().getItem(0).setEnabled(false);
				}
			}
		}
		return isAvailable;
	}
	
	/*********************************************************** 
	 * USER DEFINED FUNCTIONS
	***********************************************************/
	private void initUIL_options() {
		imgLoader = ImageLoader.getInstance();

		// An empty URI shows ic_empty and a failed load shows ic_error; loaded images are cached
		// on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true).build();
	}
	
	

	/**
	 * The image URI currently applied to each icon. setVolt compares against them, ignoring case,
	 * and calls displayImage only when the band's image differs, so repeated readings in one band
	 * don't reload. The normal and coin-cell images share mTextView_volt_icon, so setting one
	 * clears the other's cache.
	 */
	private static String CURRENT_IMG_BATTERY_NORMAL = null;
	private static String CURRENT_IMG_BATTERY_CHARGING = null;
	private static String CURRENT_IMG_BATTERY_CR2032 = null;
	
	private static final String[] IMAGES_Battery = {
		"drawable://" + R.drawable.battery_empty,
		"drawable://" + R.drawable.battery_red,
		"drawable://" + R.drawable.battery_yellow,
		"drawable://" + R.drawable.battery_green,
	};

	/**
	 * Indexed by charging band: 0 for low, 1 for normal, 2 for high.
	 */
	private static final String[] IMAGES_Battery_charging = {
		"drawable://" + R.drawable.battery_charging_low,
		"drawable://" + R.drawable.battery_charging_normal,
		"drawable://" + R.drawable.battery_charging_high,
	};
	
	/**
	 * Coin-cell images by level: index 0 for 0–40%, 1 for 41–49%, 2 for 50–69%, 3 for 70–89%, and
	 * 4 for 90% and up or for no reading.
	 */
	private static final String[] IMAGES_CR2032 = {
		"drawable://" + R.drawable.cr2032_20,
		"drawable://" + R.drawable.cr2032_40,
		"drawable://" + R.drawable.cr2032_60,
		"drawable://" + R.drawable.cr2032_80,
		"drawable://" + R.drawable.cr2032_100,
	};
	
	private void showBtNotConnectedWarning() {
		
		// In charging mode it first switches to the normal layout, which clears isChargingMode,
		// then calls itself once more so the else branch fills the normal views.
		if (isChargingMode) {
			/* change screen to normal mode */
			showNormalViews();
			showBtNotConnectedWarning();
		} else {
			
			/* for BatteryMonitor */
			CURRENT_IMG_BATTERY_CR2032 = null;
			
			mTextView_volt_icon.setText("...");
			// A null cache or a different cached image triggers the load; if the empty image is
			// already shown, nothing reloads.
			if (CURRENT_IMG_BATTERY_NORMAL == null) {
				CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[0];
				imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL,
							new BgViewAware(mTextView_volt_icon), options);
			} else if (CURRENT_IMG_BATTERY_NORMAL.equalsIgnoreCase(IMAGES_Battery[0]) == false) {
				CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[0];
				imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL, 
						new BgViewAware(mTextView_volt_icon), options);
			}
			mTextView_warning.setText(getResources().getString(R.string.warning_disconnected));
		}
		
		// Drops the coin-cell level so the next coin-cell display shows "..." instead of an old
		// percentage.
		gBatteryLevelValue = BATTERY_LEVEL_VALUE_NONE;
	}

	private void showBtConnectedWarning() {
		
		// In charging mode the label text goes back to its charging-voltage string in black;
		// otherwise the disconnection warning is cleared.
		if (isChargingMode) {
			mTextView_volt_charging.setText(getResources().getString(R.string.fragment_voltage_textview_charging_voltage));
			mTextView_volt_charging.setTextColor(Color.BLACK);
		} else {
			mTextView_warning.setText("");
		}
	}

	/**
	 * Shows the voltage icon, warning, chart title and chart, hides the charging views, and
	 * records the mode for the warning methods.
	 */
	private void showNormalViews() {
		
		mRelativelayout_volt.setVisibility(RelativeLayout.VISIBLE);
		mTextView_warning.setVisibility(View.VISIBLE);
		mTextView_chart_title.setVisibility(View.VISIBLE);
		chartLayout.setVisibility(View.VISIBLE);
		
		mTextView_volt_charging_engine_starts.setVisibility(View.GONE);
		mTextView_volt_charging.setVisibility(View.GONE);
		mLinearLayout_volt_charging_icon.setVisibility(View.GONE);

		isChargingMode = false;
	}

	/**
	 * The mirror of showNormalViews: it hides the normal views, shows the charging ones and sets
	 * isChargingMode.
	 */
	private void showChargingViews() {
		
		mRelativelayout_volt.setVisibility(RelativeLayout.GONE);
		mTextView_warning.setVisibility(View.GONE);
		mTextView_chart_title.setVisibility(View.GONE);
		chartLayout.setVisibility(View.GONE);
		
		mTextView_volt_charging_engine_starts.setVisibility(View.VISIBLE);
		mTextView_volt_charging.setVisibility(View.VISIBLE);
		mLinearLayout_volt_charging_icon.setVisibility(View.VISIBLE);
		
		isChargingMode = true;
	}

	/*********************************************************** 
	 * LIFE CYCLES
	***********************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The image options are rebuilt with each new view.
		initUIL_options();
		// a new view has no battery image yet
		CURRENT_IMG_BATTERY_NORMAL = CURRENT_IMG_BATTERY_CHARGING = CURRENT_IMG_BATTERY_CR2032 = null;

		View v = inflater.inflate(R.layout.fragment_voltage, container, false);

		chartLayout = (FrameLayout) v.findViewById(R.id.frameLayout_fragment_voltage_barchart);
		// The chart is not kept in a field; only its container is shown or hidden by the layout
		// methods.
		BarChart_voltage chart = new BarChart_voltage(getActivity());
		chartLayout.addView(chart);

		mRelativelayout_volt = (RelativeLayout) v.findViewById(R.id.relativeLayout_fragment_voltage);
		
		mTextView_warning = (TextView) v.findViewById(R.id.textView_fragment_voltage_warning);
		mTextView_chart_title = (TextView) v.findViewById(R.id.textView_chart_title);
		
		mImgView_label_battery = (ImageView) v.findViewById(R.id.imageView_fragment_voltage_label_battery);
		mImgView_label_battery.setClickable(true);
		// Clicks on the label go to onClick.
		mImgView_label_battery.setOnClickListener(this);
		
		mTextView_volt_icon = (TextView) v.findViewById(R.id.textView_fragment_voltage_icon);
		mTextView_volt_icon.setText("...");
		
		mTextView_volt_charing_icon = (TextView) v.findViewById(R.id.textView_fragment_voltage_charging_icon);
				
		mTextView_volt_charging_engine_starts = (TextView) v.findViewById(R.id.textView_fragment_voltage_charging_engine_starts);
		mTextView_volt_charging = (TextView) v.findViewById(R.id.textView_fragment_voltage_charging);
		
		mLinearLayout_volt_charging_icon = (LinearLayout) v.findViewById(R.id.linearLayout_fragment_voltage_charging_icon);
		
		// set popup menu for connecting device of device list
		setPopupMenu_device_list();
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
	}

	/*********************************************************** 
	 * onClick
	***********************************************************/
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.imageView_fragment_voltage_label_battery:
			break;
			
			default:
		}
	}

	/*********************************************************** 
	 * CALL BACK FOR UPDATE MAIN UI (Listener_voltage)
	***********************************************************/
	/**********************************************************************
 	 * setVolt
 	 * -------
 	 * return: NONE
 	 * arg: <isNormal>
 	 * 			* true: normal screen
 	 * 			* false: charging screen
 	 * 		<volt>
 	 * 			* measured voltage
 	 **********************************************************************/
	@Override
	public void setVolt(boolean isNormal, float volt) {
		String temp;
		
		// Each call first switches to the layout it needs, so a mode change needs no separate
		// call.
		if (isNormal) {
			showNormalViews();

			// Float.toString gives, for example, "12.4", followed by a space and the voltage_unit
			// string.
			temp = Float.toString(volt) + " " + getResources().getString(R.string.voltage_unit);
			// The text changes for every reading. A value that fits none of the bands below, such
			// as 13.2, 11.65 or a negative number, leaves the image and the warning text
			// unchanged.
			mTextView_volt_icon.setText(temp);
			
			// BATTERY_VOLT_GOOD_MAX = 12.9;
			if (volt >= BATTERY_VOLT_GOOD_MIN && volt <= BATTERY_VOLT_GOOD_MAX) {
				/* for coin cell */
				CURRENT_IMG_BATTERY_CR2032 = null;
				
				// For 12.4 V the good band matches. The first reading loads IMAGES_Battery[3]; a
				// repeat finds the cache equal and skips the load.
				if (CURRENT_IMG_BATTERY_NORMAL == null) {
					CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[3];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL, 
							new BgViewAware(mTextView_volt_icon), options);
				} else if (CURRENT_IMG_BATTERY_NORMAL.equalsIgnoreCase(IMAGES_Battery[3]) == false) {
					CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[3];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL, 
							new BgViewAware(mTextView_volt_icon), options);
				}
				mTextView_warning.setText(null); // without warnings
			} else
			// boundary between BATTERY_VOLT_WARNING_MIN = 11.7 and BATTERY_VOLT_WARNING_MAX = 11.9
			if (volt >= BATTERY_VOLT_WARNING_MIN && volt <= BATTERY_VOLT_WARNING_MAX) {
				
				/* for coin cell */
				CURRENT_IMG_BATTERY_CR2032 = null;
				
				// A reading of 11.8 V lands here and shows IMAGES_Battery[2].
				if (CURRENT_IMG_BATTERY_NORMAL == null) {
					CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[2];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL, 
							new BgViewAware(mTextView_volt_icon), options);
				} else if (CURRENT_IMG_BATTERY_NORMAL.equalsIgnoreCase(IMAGES_Battery[2]) == false) {
					CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[2];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL, 
							new BgViewAware(mTextView_volt_icon), options);
				}
				mTextView_warning.setText(null); // without warnings
			} else
			// boundary between BATTERY_VOLT_NOT_CONNECTED_LOW and BATTERY_VOLT_LOW_MAX
			if (volt >= BATTERY_VOLT_NOT_CONNECTED_LOW && volt <= BATTERY_VOLT_LOW_MAX) {
				
				/* for coin cell */
				CURRENT_IMG_BATTERY_CR2032 = null;
				
				// A reading from 5.0 to 11.6 V, for example 10.2 V, shows IMAGES_Battery[1]. All
				// three voltage bands clear the warning text.
				if (CURRENT_IMG_BATTERY_NORMAL == null) {
					CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[1];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL, 
							new BgViewAware(mTextView_volt_icon), options);
				} else if (CURRENT_IMG_BATTERY_NORMAL.equalsIgnoreCase(IMAGES_Battery[1]) == false) {
					CURRENT_IMG_BATTERY_NORMAL = IMAGES_Battery[1];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_NORMAL, 
							new BgViewAware(mTextView_volt_icon), options);
				}
				mTextView_warning.setText(null); // without warnings
			} else
			// boundary between boundary 0 ~ BATTERY_VOLT_NOT_CONNECTED_LOW
			// or boundary between boundary BATTERY_VOLT_NOT_CONNECTED_HIGH ~ max 
			if ((volt >= 0 && volt < BATTERY_VOLT_NOT_CONNECTED_LOW) || 
				(volt >= 0 && volt >= BATTERY_VOLT_NOT_CONNECTED_HIGH)) {
				
				/* for BatteryMonitor */
				CURRENT_IMG_BATTERY_NORMAL = null;
				
				// This warning is set first and is overwritten below only when the level is 0–40%.
				mTextView_warning.setText(getResources().getString(R.string.warning_not_connected_with_monitor));
				
				// The tiers follow gBatteryLevelValue. For example, 75 picks IMAGES_CR2032[3] and
				// shows "75" followed by the percent-sign string. A level below -1 matches no
				// tier, so the image and text stay as they were.
				if (gBatteryLevelValue >= 70) {
					if (gBatteryLevelValue >= 90) {
						if (CURRENT_IMG_BATTERY_CR2032 == null) {
							CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[4];
							imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
									new BgViewAware(mTextView_volt_icon), options);
						} else if (CURRENT_IMG_BATTERY_CR2032.equalsIgnoreCase(IMAGES_CR2032[4]) == false) {
							CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[4];
							imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
									new BgViewAware(mTextView_volt_icon), options);
						}
					} else {
						if (CURRENT_IMG_BATTERY_CR2032 == null) {
							CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[3];
							imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
									new BgViewAware(mTextView_volt_icon), options);
						} else if (CURRENT_IMG_BATTERY_CR2032.equalsIgnoreCase(IMAGES_CR2032[3]) == false) {
							CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[3];
							imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
									new BgViewAware(mTextView_volt_icon), options);
						}
					}
					temp = String.valueOf(gBatteryLevelValue) + getResources().getString(R.string.percnets_sign);
					mTextView_volt_icon.setText(temp);
				} else if (gBatteryLevelValue >= 50 && gBatteryLevelValue < 70) {
					if (CURRENT_IMG_BATTERY_CR2032 == null) {
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[2];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					} else if (CURRENT_IMG_BATTERY_CR2032.equalsIgnoreCase(IMAGES_CR2032[2]) == false) {
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[2];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					}
					temp = String.valueOf(gBatteryLevelValue) + getResources().getString(R.string.percnets_sign);
					mTextView_volt_icon.setText(temp);
				} else if (gBatteryLevelValue > 40 && gBatteryLevelValue < 50) {
					if (CURRENT_IMG_BATTERY_CR2032 == null) {
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[1];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					} else if (CURRENT_IMG_BATTERY_CR2032.equalsIgnoreCase(IMAGES_CR2032[1]) == false) {
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[1];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					}
					temp = String.valueOf(gBatteryLevelValue) + getResources().getString(R.string.percnets_sign);
					mTextView_volt_icon.setText(temp);
				} else if (gBatteryLevelValue >= 0 && gBatteryLevelValue <= 40) {
					if (CURRENT_IMG_BATTERY_CR2032 == null) {
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[0];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					} else if (CURRENT_IMG_BATTERY_CR2032.equalsIgnoreCase(IMAGES_CR2032[0]) == false) {
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[0];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					}
					temp = String.valueOf(gBatteryLevelValue) + getResources().getString(R.string.percnets_sign);
					mTextView_volt_icon.setText(temp);
					// For 0–40% the too-low warning replaces the not-connected warning.
					mTextView_warning.setText(getResources().getString(R.string.warning_cr2032_too_low));
				} else if (gBatteryLevelValue == BATTERY_LEVEL_VALUE_NONE) {
					
					// With no level known, the full image is shown under a "..." placeholder.
					if (CURRENT_IMG_BATTERY_CR2032 == null) {
						// none:
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[4];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					} else if (CURRENT_IMG_BATTERY_CR2032.equalsIgnoreCase(IMAGES_CR2032[4]) == false) {
						CURRENT_IMG_BATTERY_CR2032 = IMAGES_CR2032[4];
						imgLoader.displayImage(CURRENT_IMG_BATTERY_CR2032, 
								new BgViewAware(mTextView_volt_icon), options);
					}
					mTextView_volt_icon.setText("...");
				}
			}
		} else {
			/*********************************************** 
			 * For Charging
			***********************************************/
			showChargingViews(); // change screen to charging mode
			
			// Charging readings go to the charging icon's text. For example, 14.2 V falls in the
			// normal band and picks IMAGES_Battery_charging[1].
			temp = Float.toString(volt) + " " + getResources().getString(R.string.voltage_unit);
			mTextView_volt_charing_icon.setText(temp);
			if (volt >= BATTERY_VOLT_CHARGING_LOW_MIN && volt <= BATTERY_VOLT_CHARGING_LOW_MAX) {
				
				if (CURRENT_IMG_BATTERY_CHARGING == null) {
					CURRENT_IMG_BATTERY_CHARGING = IMAGES_Battery_charging[0];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_CHARGING,
							new BgViewAware(mTextView_volt_charing_icon), options);
				} else if (CURRENT_IMG_BATTERY_CHARGING.equalsIgnoreCase(IMAGES_Battery_charging[0]) == false) {
					CURRENT_IMG_BATTERY_CHARGING = IMAGES_Battery_charging[0];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_CHARGING,
							new BgViewAware(mTextView_volt_charing_icon), options);
				}
			} else if (volt >= BATTERY_VOLT_CHARGING_NORMAL_MIN && volt <= BATTERY_VOLT_CHARGING_NORMAL_MAX) {
				
				if (CURRENT_IMG_BATTERY_CHARGING == null) {
					CURRENT_IMG_BATTERY_CHARGING = IMAGES_Battery_charging[1];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_CHARGING,
							new BgViewAware(mTextView_volt_charing_icon), options);
				} else if (CURRENT_IMG_BATTERY_CHARGING.equalsIgnoreCase(IMAGES_Battery_charging[1]) == false) {
					CURRENT_IMG_BATTERY_CHARGING = IMAGES_Battery_charging[1];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_CHARGING,
							new BgViewAware(mTextView_volt_charing_icon), options);
				}
			} else if (volt >= BATTERY_VOLT_CHARGING_HIGH) {
				
				if (CURRENT_IMG_BATTERY_CHARGING == null) {
					CURRENT_IMG_BATTERY_CHARGING = IMAGES_Battery_charging[2];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_CHARGING,
							new BgViewAware(mTextView_volt_charing_icon), options);
				} else if (CURRENT_IMG_BATTERY_CHARGING.equalsIgnoreCase(IMAGES_Battery_charging[2]) == false) {
					CURRENT_IMG_BATTERY_CHARGING = IMAGES_Battery_charging[2];
					imgLoader.displayImage(CURRENT_IMG_BATTERY_CHARGING,
						new BgViewAware(mTextView_volt_charing_icon), options);
				}
			}
		}
	}

	/**********************************************************************
	 * addDevice2List
	 * --------------
	 * return: NONE
	 * arg: <mac2Add>
	 *     * value: BatteryMonitor MAC address
	 **********************************************************************/
	@Override
	public void addDevice2List(String mac2Add) {
		// The scan compares case-insensitively, so "aa:bb" is treated as a duplicate of "AA:BB"
		// and the call returns without adding. Both branches append; the empty-list branch just
		// skips the scan.
		if (mArrayList_MACs.size() > 0) { 
			for (String macAddr: mArrayList_MACs) {
				if (mac2Add.equalsIgnoreCase(macAddr)) return;
			}
			mArrayList_MACs.add(mac2Add); 
		} else {
			mArrayList_MACs.add(mac2Add);
		}
	}
	
	/**
	 * The message, including the paired MAC, is fixed when the dialog is first built, and later
	 * calls show that same dialog. With enable false, the dialog is dismissed only if it exists
	 * and is showing. The OK button has no listener and only closes the dialog.
	 */
	private void showDeviceNotFoundDialog(boolean enable) {
		if (enable) {
			if (mDialogDeviceNotFound == null) {
				AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity())
				.setTitle("INFORMATION")
				.setMessage("Searching the registered BatteryMonitor device(" + App.gCurrent_vehicle_info.getPaired_device_mac() + ")")
				.setPositiveButton("OK", null)
				.setCancelable(true);
				
				mDialogDeviceNotFound = mDialogBuilder.create();
				mDialogDeviceNotFound.show();
			} else if (!mDialogDeviceNotFound.isShowing()) {
				mDialogDeviceNotFound.show();
			}
		} else {
			if (mDialogDeviceNotFound != null && mDialogDeviceNotFound.isShowing()) {
				mDialogDeviceNotFound.dismiss();
			}
		}
	}
	
	/**********************************************************************
	 * finishScanning
	 * ---------------
	 * return: NONE
	 **********************************************************************/
	@Override
	public void finishScanning() {
		// Stopping the animation also makes the label clickable again.
		startBtIconAnimation(false);
		
		if (!App.gIsDeviceConnected) {
			// This warning appears only if no device connected during the scan.
			mTextView_warning.setText(getResources().getString(R.string.warning_device_not_found));
		}
	}

	/**********************************************************************
	 * setBtStatus
	 * -----------
	 * return: NONE
	 * arg: <enable>
	 *     * enable: BATTERY ICON(TRUE: BT CONNECTED, FALSE: BT NOT CONNECTED) 
	 **********************************************************************/
	@Override
	public void setBtStatus(boolean enable) {

		// This only routes to the warning methods; they choose the views from isChargingMode.
		if(enable) {
			showBtConnectedWarning();
		} else {
			showBtNotConnectedWarning();
		}
	}
	
	private void disableBtIconClickAction(boolean yes) {
		if (yes) {
			mImgView_label_battery.setClickable(false);
		} else {
			mImgView_label_battery.setClickable(true);
		}
	}

	/**********************************************************************
	 * startBtIconAnimation
	 * --------------------
	 * return: NONE
	 * arg: <enable>
	 *     * enable: BLUETOOTH ICON(TRUE: START ANIMATION. FALSE: STOP ANIMATION) 
	 **********************************************************************/
	private void startBtIconAnimation(boolean enable) {

		if (enable) {

			// The label can't be clicked while it flashes.
			disableBtIconClickAction(true);
			
			// The animation is built once and reused on every start, because the field is static.
			if (mAlphaAnimation_flashBtIcon == null) {
				// The alpha goes from 0.1 to 1 over 400 ms and reverses forever, so one
				// dim-bright-dim cycle takes 800 ms; only clearAnimation stops it.
				mAlphaAnimation_flashBtIcon = new AlphaAnimation(0.1f, 1.0f);
				mAlphaAnimation_flashBtIcon.setDuration(400);
				mAlphaAnimation_flashBtIcon.setRepeatCount(Animation.INFINITE);
				mAlphaAnimation_flashBtIcon.setRepeatMode(Animation.REVERSE);
				mAlphaAnimation_flashBtIcon.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						if(App.gIsDeviceConnected) {
						}
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
			mImgView_label_battery.startAnimation(mAlphaAnimation_flashBtIcon);
		} else {
			// Clearing the animation stops the endless repeat, and the label becomes clickable
			// again.
			mImgView_label_battery.clearAnimation();
			disableBtIconClickAction(false);
		}
	}

	/*********************************************************** 
	 * onMenuItemClick 
	***********************************************************/
	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		// An existing connection is torn down first. App.waitIdle runs after the disconnect and
		// again after the close, before the next step.
		if (App.gLatestConnectedMacForDefaultVehicle.length() > 5) {
			// disconnect current bluetooth device
			App.gBleService.disconnect();
			App.waitIdle();
			App.gBleService.close();
			App.waitIdle();
		}
		// The connect call is posted to the main handler. It uses the item title, which holds the
		// MAC set by refreashPopupMenu_device_list; item is final so the Runnable can read it.
		App.gMainHandler.post(new Runnable() {
			@Override
			public void run() {
				App.gBleService.connect(item.getTitle().toString());
			}
		});
			
		// Returning true marks the click as handled.
		return true;
	}
}
