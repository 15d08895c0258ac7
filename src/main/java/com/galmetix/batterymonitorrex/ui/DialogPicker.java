/*
 * Builds and runs a settings picker dialog whose content depends on an integer type read from its
 * arguments: a start-date picker, a continent map with single-choice country checkboxes, a low or
 * high temperature limit picker with a Celsius/Fahrenheit switch, or a days picker. onCreateView
 * inflates the layout for that type and wires the widgets. Clicking OK reads the widgets and
 * passes the chosen value to the hosting SettingActivity through one of its setters. Cancel passes
 * an invalid marker for the three numeric types. The region map is rebuilt by initMapLayout
 * whenever the arrow buttons step through the six continent indices, which wrap around at both
 * ends.
 */
package com.galmetix.batterymonitorrex.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.util.BgViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class DialogPicker extends DialogFragment {
	
	private static final String LOGTAG = DialogPicker.class.getSimpleName();

	/**
	 * Both are captured in onCreateView so that initMapLayout can inflate continent layouts later,
	 * when an arrow button is clicked and no inflater is passed in.
	 */
	private LayoutInflater mInflater;
	private ViewGroup mViewGroup;
	
	/*** 显示地图的线性布局 ***/
	private RelativeLayout layout_select_region_map;
	/**
	 * The continent layout now shown inside layout_select_region_map. When it is non-null,
	 * initMapLayout removes it before adding the next one, so only one map is in the container at
	 * a time.
	 */
	private View layout_map;
	
	/**
	 * After initMapLayout this holds one of 101..106. isOneChecked, the OK handler and the arrow
	 * buttons all read it, and the arrows step it by one.
	 */
	private int current_region_map = INDEX_MAP_AFRICA; //显示大洲地图总局的值
	
	/*** 关于UIL ***/
	private ImageLoader imgLoader;
	/**
	 * Built once by initUIL_options and reused for every map image shown while the region dialog
	 * is open.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Argument key for the dialog type. The caller must put it in the arguments bundle, because
	 * onCreateView reads the bundle without a null check.
	 */
	public static final String KEY_DIALOG_TYPE = "dialogType";
	/**
	 * These type values choose the layout in onCreateView and the branch taken by the OK and
	 * cancel handlers.
	 */
	public static final int DIALOG_TYPE_BATTERY_START_DATE = 1;
	public static final int DIALOG_TYPE_BATTERY_REGION = 2;
	public static final int DIALOG_TYPE_WARNING_VOLTAGE = 3;
	public static final int DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT = 4;
	public static final int DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT = 5;
	public static final int DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING = 6;
	
	/** 地图索引常量 **/
	public static final int INDEX_MAP_AFRICA = 101;
	/**
	 * The six map indices run consecutively from 101 to 106. The arrow handler's ++/-- wrap and
	 * the range check in onCreateView depend on this.
	 */
	public static final int INDEX_MAP_ASIA = 102;
	public static final int INDEX_MAP_AUSTRALIA = 103;
	public static final int INDEX_MAP_EUROPE = 104;
	public static final int INDEX_MAP_NORTH_AMERICA = 105;
	public static final int INDEX_MAP_SOUTH_AMERICA = 106;
	
	/**
	 * Stays 0 until onCreateView reads the argument. Zero matches no case, so neither handler does
	 * anything but dismiss.
	 */
	private int dialogType = 0;
	
	/**
	 * Assigned only for the start-date type. The OK handler reads it only in that case.
	 */
	private DatePicker mDatePicker;
	
	/*** 选择地区的地图（包含显示当前选择的大洲，以及用户详细选择的国家） ***/
	private TextView mTextView_region;
	
	/*** 关于温度的 ***/
	private NumberPicker mNumberPicker;
	/**
	 * Each group listener tells which unit was picked by comparing checkedId with these buttons'
	 * ids.
	 */
	private RadioButton mRadioButton_C,mRadioButton_F;
	/**
	 * Shared by the formatter, the value listener, the OK handler and the cancel handler. It is
	 * sent to the activity along with each temperature value.
	 */
	private boolean isCentigradeUnit = true; //是摄氏度单位的（默认）
	private TextView textView_dialog_low_temperature_limit_sign;
	/**
	 * Set by the low-limit picker's value listener and read by the OK handler. Each flag belongs
	 * to one unit, and switching units clears the flag for the new unit.
	 */
	private boolean isNegativeNumber_low_temp_C = false; //负数的摄氏度温度
	private boolean isNegativeNumber_low_temp_F = false; //负数的华氏温度
	
	/**
	 * Shared OK listener for every dialog type. It converts the widget state for the current
	 * dialogType into a call on SettingActivity, so the host activity must be a SettingActivity or
	 * the cast fails.
	 */
	private View.OnClickListener mOnClickListener_btn_ok = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (dialogType) {
			case DIALOG_TYPE_BATTERY_START_DATE:
				int dayOfMonth = mDatePicker.getDayOfMonth();
				// DatePicker months are zero-based, so January comes back as 0 and is sent as 1.
				int monthOfYear = mDatePicker.getMonth() + 1;
				int year = mDatePicker.getYear();
				
				// The parts are joined without zero padding, so month 3 and day 7 come out as "3"
				// and "7", not "03" and "07".
				String selectedDate_str = Integer.toString(year) + "-" + Integer.toString(monthOfYear) + "-" + Integer.toString(dayOfMonth);
				
				((SettingActivity)getActivity()).setStartDate_FragmentBatterySetting(selectedDate_str);
				
				break;
			case DIALOG_TYPE_BATTERY_REGION:
				// If a country box on the shown continent is ticked, the continent name set by
				// initMapLayout and its index are sent. Otherwise the values already stored for
				// the vehicle are sent back unchanged.
				if (isOneChecked())
				{
					((SettingActivity)getActivity()).setRegion_FragmentBatterySetting(mTextView_region.getText().toString());
					((SettingActivity)getActivity()).setRegionIndex_FragmentBatterySetting(current_region_map);
				}
				else 
				{
					// With no vehicle info, only an empty region string is sent and the region
					// index setter is not called.
					if (App.gCurrent_vehicle_info != null)
					{
						((SettingActivity)getActivity()).setRegion_FragmentBatterySetting(App.gCurrent_vehicle_info.getRegion());
						((SettingActivity)getActivity()).setRegionIndex_FragmentBatterySetting(App.gCurrent_vehicle_info.getRegion_index());
					}
					else
					{
						((SettingActivity)getActivity()).setRegion_FragmentBatterySetting("");
					}
				}
				
				break;
			case DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT:
				// The picker holds a magnitude, and the sign comes from the negative flag of the
				// current unit. In Celsius, value 0 is sent as 0 and value 5 as -5. In Fahrenheit,
				// values up to 32 are sent as they are, and 35 is sent as -(35-32) = -3, the same
				// number the formatter displayed.
				int temp_low = mNumberPicker.getValue();
				if (isCentigradeUnit)
				{
					if (isNegativeNumber_low_temp_C)
					{
						// In Celsius any nonzero picker value sets the flag, so 1..20 become
						// -1..-20.
						int final_temp = 0-temp_low;
						((SettingActivity)getActivity()).setLowTempLimit_FragmentWarningSetting(isCentigradeUnit, final_temp);
					}
					else
					{
						((SettingActivity)getActivity()).setLowTempLimit_FragmentWarningSetting(isCentigradeUnit, temp_low);
					}
				}
				else
				{
					if (isNegativeNumber_low_temp_F)
					{
						// Fahrenheit values above 32 have 32 taken off before the sign is applied.
						// This matches the formatter, so 36 is shown and sent as 4, with the minus
						// sign visible.
						int final_temp = 0-(temp_low-32);
						((SettingActivity)getActivity()).setLowTempLimit_FragmentWarningSetting(isCentigradeUnit, final_temp);
					}
					else
					{
						((SettingActivity)getActivity()).setLowTempLimit_FragmentWarningSetting(isCentigradeUnit,temp_low);
					}
				}
				
				break;
			case DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT:
				// The high limit is sent as the raw picker value together with the unit flag. No
				// sign handling is needed here because both ranges are positive.
				int temp_high = mNumberPicker.getValue();
				((SettingActivity)getActivity()).setHighTempLimit_FragmentWarningSetting(isCentigradeUnit, temp_high);
				break;
			case DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING:
				// Value picked from the 1..30 range set in onCreateView.
				int day = mNumberPicker.getValue();
				((SettingActivity)getActivity()).setBatteryLifeRemaining_FragmentWarningSetting(day);
				break;
			default:
				break;
			}
			
			// Every type dismisses here, including a type with no case above.
			dismiss();
		}
	};
	
	/*** 用来初始化UIL的options ***/
	private void initUIL_options() {
		// The singleton loader is shared across the app. This method only builds the display
		// options used for the map images.
		imgLoader = ImageLoader.getInstance();
		//DisplayImageOptions --> 为每个显示的图像的特定选项：作者，尺寸，配置，自定义解码和加载过程，大小调整化规模。
		options = new DisplayImageOptions.Builder()
				 .showImageOnLoading(R.drawable.ic_stub) //在图片或图片的URI"完毕"图片正在加载
				 .showImageForEmptyUri(R.drawable.ic_empty) //当为空URI图片是空的
				 .showImageOnFail(R.drawable.ic_error) //图片加载失败，在解码过程中的错误，或在图像解码失败或其他意外
				 .cacheOnDisk(true) //框架应该缓存在磁盘上的图像吗
				 .considerExifParams(true) //为ImageLoader图片显示adjusts朝向，图像位图将被旋转
				 .build();  //构建配置
	}
	
	/*** 判断所选择的国家的checkBox是否有被选中 ***/
	private boolean isOneChecked()
	{
		// Stays false when current_region_map matches no case.
		boolean result = false;
		
		// Reads only the boxes of the continent now shown. initMapLayout reassigned those fields
		// when it inflated this map, so they refer to the live views.
		switch(current_region_map)
		{
		case INDEX_MAP_AFRICA:
			if (chkBox_africa_1.isChecked() 
					|| chkBox_africa_2.isChecked()
					|| chkBox_africa_3.isChecked()
					|| chkBox_africa_4.isChecked())
				result = true;
			break;
		case INDEX_MAP_ASIA:
			if (chkBox_asia_1.isChecked() 
					|| chkBox_asia_2.isChecked() 
					|| chkBox_asia_3.isChecked() 
					|| chkBox_asia_4.isChecked()
					|| chkBox_asia_5.isChecked())
				result = true;
			break;
		case INDEX_MAP_AUSTRALIA:
			if (chkBox_australia_1.isChecked() 
					|| chkBox_australia_2.isChecked())
				result = true;
			break;
		case INDEX_MAP_EUROPE:
			if (chkBox_europe_1.isChecked() 
					|| chkBox_europe_2.isChecked() 
					|| chkBox_europe_3.isChecked() 
					|| chkBox_europe_4.isChecked() 
					|| chkBox_europe_5.isChecked())
				result = true;
			break;
		case INDEX_MAP_NORTH_AMERICA:
			if (chkBox_northA_1.isChecked()
					|| chkBox_northA_2.isChecked()
					|| chkBox_northA_3.isChecked()
					|| chkBox_northA_4.isChecked()
					|| chkBox_northA_5.isChecked())
				result = true;
			break;
		case INDEX_MAP_SOUTH_AMERICA:
			 if (chkBox_southA_1.isChecked() 
					|| chkBox_southA_2.isChecked() 
					|| chkBox_southA_3.isChecked())
				 result = true;
			break;
		}
		
		return result;
	}
	
	/*** 显示不同洲的CheckBox  --- 关于CheckBox单选的**/
	private CheckBox chkBox_africa_1, chkBox_africa_2, chkBox_africa_3, chkBox_africa_4;
	/**
	 * Each continent's fields are reassigned only when initMapLayout shows that continent. Until
	 * then they are null, and afterwards they keep pointing at views from the last time it was
	 * shown.
	 */
	private CheckBox chkBox_asia_1, chkBox_asia_2, chkBox_asia_3, chkBox_asia_4, chkBox_asia_5;
	private CheckBox chkBox_australia_1, chkBox_australia_2;
	private CheckBox chkBox_europe_1, chkBox_europe_2, chkBox_europe_3, chkBox_europe_4, chkBox_europe_5;
	private CheckBox chkBox_northA_1, chkBox_northA_2, chkBox_northA_3, chkBox_northA_4, chkBox_northA_5;
	private CheckBox chkBox_southA_1, chkBox_southA_2, chkBox_southA_3;
	
	/*** 显示选择的当前地图 ***/
	private void initMapLayout(int map_index)
	{
		// Stored first so that later arrow clicks step from the index actually shown, including
		// the wrapped values passed in by the arrow handler.
		current_region_map = map_index; //存储当前选择的地图索引值
		
		// Removing the old map first keeps the container to a single continent layout. It also
		// drops any ticked boxes, so a newly shown map always starts with nothing checked.
		if (layout_map != null)
		{
			layout_select_region_map.removeView(layout_map);
			layout_map = null;
		}
		switch(map_index)
		{
			case INDEX_MAP_AFRICA:
				mTextView_region.setText(getResources().getString(R.string.map_name_africa));
				// Each case follows the same pattern: set the continent name, inflate and add its
				// layout, load the map image, look up its checkboxes and make them mutually
				// exclusive.
				layout_map = mInflater.inflate(R.layout.region_africa, mViewGroup);
				layout_select_region_map.addView(layout_map);
				// Loads the drawable URI for this continent through UIL and applies it to
				// layout_map via BgViewAware. Each case uses a fixed index into IMAGES_Maps, so 0
				// here must stay Africa.
				imgLoader.displayImage(IMAGES_Maps[0], new BgViewAware(layout_map),options);
				chkBox_africa_1=(CheckBox)layout_map.findViewById(R.id.chkBox_africa_1);
				chkBox_africa_2=(CheckBox)layout_map.findViewById(R.id.chkBox_africa_2);
				chkBox_africa_3=(CheckBox)layout_map.findViewById(R.id.chkBox_africa_3);
				chkBox_africa_4=(CheckBox)layout_map.findViewById(R.id.chkBox_africa_4);
				// Checking one box unchecks its siblings, so at most one box per continent is
				// checked. Unchecking does nothing, so zero checked is allowed. The sibling
				// setChecked(false) calls fire their own listeners with false, which do nothing,
				// so the calls do not loop.
				chkBox_africa_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_africa_2.setChecked(false);
						    chkBox_africa_3.setChecked(false);
						    chkBox_africa_4.setChecked(false);
						   }
					  }
				});
				chkBox_africa_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_africa_1.setChecked(false);
						    chkBox_africa_3.setChecked(false);
						    chkBox_africa_4.setChecked(false);
						   }
					  }
					  });  
				chkBox_africa_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_africa_2.setChecked(false);
						    chkBox_africa_1.setChecked(false);
						    chkBox_africa_4.setChecked(false);
						   }
					  }
					  });  
				chkBox_africa_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_africa_2.setChecked(false);
						    chkBox_africa_3.setChecked(false);
						    chkBox_africa_1.setChecked(false);
						   }
					  }
					  });  
				break;
			case INDEX_MAP_ASIA:
				mTextView_region.setText(getResources().getString(R.string.map_name_asia));
				// Asia has five boxes, so each listener clears the other four.
				layout_map = mInflater.inflate(R.layout.region_asia, mViewGroup);
				layout_select_region_map.addView(layout_map);
				imgLoader.displayImage(IMAGES_Maps[1], new BgViewAware(layout_map),options);
				chkBox_asia_1=(CheckBox)layout_map.findViewById(R.id.chkBox_asia_1);
				chkBox_asia_2=(CheckBox)layout_map.findViewById(R.id.chkBox_asia_2);
				chkBox_asia_3=(CheckBox)layout_map.findViewById(R.id.chkBox_asia_3);
				chkBox_asia_4=(CheckBox)layout_map.findViewById(R.id.chkBox_asia_4);
				chkBox_asia_5=(CheckBox)layout_map.findViewById(R.id.chkBox_asia_5);
				chkBox_asia_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_asia_2.setChecked(false);
						    chkBox_asia_3.setChecked(false);
						    chkBox_asia_4.setChecked(false);
						    chkBox_asia_5.setChecked(false);
						   }
					  }
				});
				chkBox_asia_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_asia_1.setChecked(false);
						    chkBox_asia_3.setChecked(false);
						    chkBox_asia_4.setChecked(false);
						    chkBox_asia_5.setChecked(false);
						   }
					  }
					  });  
				chkBox_asia_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_asia_2.setChecked(false);
						    chkBox_asia_1.setChecked(false);
						    chkBox_asia_4.setChecked(false);
						    chkBox_asia_5.setChecked(false);
						   }
					  }
					  });  
				
				chkBox_asia_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_asia_2.setChecked(false);
						    chkBox_asia_3.setChecked(false);
						    chkBox_asia_1.setChecked(false);
						    chkBox_asia_5.setChecked(false);
						   }
					  }
					  });  
				
				chkBox_asia_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_asia_2.setChecked(false);
						    chkBox_asia_3.setChecked(false);
						    chkBox_asia_4.setChecked(false);
						    chkBox_asia_1.setChecked(false);
						   }
					  }
					  });  
				break;
			case INDEX_MAP_AUSTRALIA:
				mTextView_region.setText(getResources().getString(R.string.map_name_australia));
				// Australia has two boxes, so each listener clears only the other one.
				layout_map = mInflater.inflate(R.layout.region_australia, mViewGroup);
				layout_select_region_map.addView(layout_map);
				imgLoader.displayImage(IMAGES_Maps[2], new BgViewAware(layout_map),options);
				chkBox_australia_1=(CheckBox)layout_map.findViewById(R.id.chkBox_australia_1);
				chkBox_australia_2=(CheckBox)layout_map.findViewById(R.id.chkBox_australia_2);
				chkBox_australia_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
							   chkBox_australia_2.setChecked(false);
						   }
					  }
				});
				chkBox_australia_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
							   chkBox_australia_1.setChecked(false);
						   }
					  }
					  });  
				break;
			case INDEX_MAP_EUROPE:
				mTextView_region.setText(getResources().getString(R.string.map_name_europe));
				// Europe follows the same five-box pattern as Asia.
				layout_map = mInflater.inflate(R.layout.region_europe, mViewGroup);
				layout_select_region_map.addView(layout_map);
				imgLoader.displayImage(IMAGES_Maps[3], new BgViewAware(layout_map),options);
				chkBox_europe_1=(CheckBox)layout_map.findViewById(R.id.chkBox_europe_1);
				chkBox_europe_2=(CheckBox)layout_map.findViewById(R.id.chkBox_europe_2);
				chkBox_europe_3=(CheckBox)layout_map.findViewById(R.id.chkBox_europe_3);
				chkBox_europe_4=(CheckBox)layout_map.findViewById(R.id.chkBox_europe_4);
				chkBox_europe_5=(CheckBox)layout_map.findViewById(R.id.chkBox_europe_5);
				chkBox_europe_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_europe_2.setChecked(false);
						    chkBox_europe_3.setChecked(false);
						    chkBox_europe_4.setChecked(false);
						    chkBox_europe_5.setChecked(false);
						   }
					  }
				});
				chkBox_europe_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_europe_1.setChecked(false);
						    chkBox_europe_3.setChecked(false);
						    chkBox_europe_4.setChecked(false);
						    chkBox_europe_5.setChecked(false);
						   }
					  }
					  });  
				chkBox_europe_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_europe_1.setChecked(false);
						    chkBox_europe_2.setChecked(false);
						    chkBox_europe_4.setChecked(false);
						    chkBox_europe_5.setChecked(false);
						   }
					  }
					  });  
				
				chkBox_europe_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_europe_1.setChecked(false);
						    chkBox_europe_2.setChecked(false);
						    chkBox_europe_3.setChecked(false);
						    chkBox_europe_5.setChecked(false);
						   }
					  }
					  });  
				
				chkBox_europe_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_europe_1.setChecked(false);
						    chkBox_europe_2.setChecked(false);
						    chkBox_europe_3.setChecked(false);
						    chkBox_europe_4.setChecked(false);
						   }
					  }
					  });  
				break;
			case INDEX_MAP_NORTH_AMERICA:
				mTextView_region.setText(getResources().getString(R.string.map_name_north_america));
				// North America also has five mutually exclusive boxes.
				layout_map = mInflater.inflate(R.layout.region_north_america, mViewGroup);
				layout_select_region_map.addView(layout_map);
				imgLoader.displayImage(IMAGES_Maps[4], new BgViewAware(layout_map),options);
				chkBox_northA_1=(CheckBox)layout_map.findViewById(R.id.chkBox_northA_1);
				chkBox_northA_2=(CheckBox)layout_map.findViewById(R.id.chkBox_northA_2);
				chkBox_northA_3=(CheckBox)layout_map.findViewById(R.id.chkBox_northA_3);
				chkBox_northA_4=(CheckBox)layout_map.findViewById(R.id.chkBox_northA_4);
				chkBox_northA_5=(CheckBox)layout_map.findViewById(R.id.chkBox_northA_5);
				chkBox_northA_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_northA_2.setChecked(false);
						    chkBox_northA_3.setChecked(false);
						    chkBox_northA_4.setChecked(false);
						    chkBox_northA_5.setChecked(false);
						   }
					  }
				});
				chkBox_northA_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_northA_1.setChecked(false);
						    chkBox_northA_3.setChecked(false);
						    chkBox_northA_4.setChecked(false);
						    chkBox_northA_5.setChecked(false);
						   }
					  }
					  });  
				chkBox_northA_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_northA_1.setChecked(false);
						    chkBox_northA_2.setChecked(false);
						    chkBox_northA_4.setChecked(false);
						    chkBox_northA_5.setChecked(false);
						   }
					  }
					  });  
				
				chkBox_northA_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_northA_1.setChecked(false);
						    chkBox_northA_2.setChecked(false);
						    chkBox_northA_3.setChecked(false);
						    chkBox_northA_5.setChecked(false);
						   }
					  }
					  });  
				
				chkBox_northA_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
						    chkBox_northA_1.setChecked(false);
						    chkBox_northA_2.setChecked(false);
						    chkBox_northA_3.setChecked(false);
						    chkBox_northA_4.setChecked(false);
						   }
					  }
					  }); 
				break;
			case INDEX_MAP_SOUTH_AMERICA:
				mTextView_region.setText(getResources().getString(R.string.map_name_south_america));
				// South America has three boxes, and each listener clears the other two.
				layout_map = mInflater.inflate(R.layout.region_south_america, mViewGroup);
				layout_select_region_map.addView(layout_map);
				imgLoader.displayImage(IMAGES_Maps[5], new BgViewAware(layout_map),options);
				chkBox_southA_1=(CheckBox)layout_map.findViewById(R.id.chkBox_southA_1);
				chkBox_southA_2=(CheckBox)layout_map.findViewById(R.id.chkBox_southA_2);
				chkBox_southA_3=(CheckBox)layout_map.findViewById(R.id.chkBox_southA_3);
				chkBox_southA_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
							   chkBox_southA_2.setChecked(false);
							   chkBox_southA_3.setChecked(false);
						   }
					  }
				});
				chkBox_southA_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
							   chkBox_southA_1.setChecked(false);
							   chkBox_southA_3.setChecked(false);
						   }
					  }
					  });  
				chkBox_southA_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,boolean ischecked) 
					  {
						   if (ischecked) 
						   {
							   chkBox_southA_1.setChecked(false);
							   chkBox_southA_2.setChecked(false);
						   }
					  }
					  });
				break;
		}
		
		// Makes the map background layout fill the container, replacing whatever layout params it
		// had from inflation. This is skipped when map_index matched no case and layout_map is
		// still null after the removal above.
		if (layout_map != null)
		{
			RelativeLayout relativeLayout_region_map_bg = (RelativeLayout)layout_map.findViewById(R.id.relativeLayout_region_map_bg);
			relativeLayout_region_map_bg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	/** Resource after setting UIL**/
	public static final String[] IMAGES_Maps ={
		"drawable://" + R.drawable.map_africa_new,
		"drawable://" + R.drawable.map_asia_new,
		"drawable://" + R.drawable.map_australia_new,
		"drawable://" + R.drawable.map_europe_new,
		"drawable://" + R.drawable.map_north_america_new,
		"drawable://" + R.drawable.map_south_america_new
	};
	
	/*** 按钮的事件监听器 ***/
	private View.OnClickListener mListener_btn_switch_map = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both arrow buttons share this listener, and the view id picks the direction.
			switch(v.getId())
			{
			case R.id.btn_dialog_region_left://切换上一张地图
				// Stepping left from Africa gives 100, which is below 101, so the map wraps to
				// South America (106). Otherwise the decremented index is shown.
				current_region_map --; 
				if (current_region_map < INDEX_MAP_AFRICA) //初始的地图
				{
					initMapLayout(INDEX_MAP_SOUTH_AMERICA);
				}
				else
				{
					initMapLayout(current_region_map);
				}
				break;
			case R.id.btn_dialog_region_right://切换下一张地图
				// Stepping right from South America gives 107, which is above 106, so the map
				// wraps to Africa (101).
				current_region_map ++;
				if (current_region_map > INDEX_MAP_SOUTH_AMERICA) //初始的地图
				{
					initMapLayout(INDEX_MAP_AFRICA);
				}
				else
				{
					initMapLayout(current_region_map);
				}
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stays null for a type with no case below. In that case the buttons are not wired and
		// null is returned.
		View view = null; //存储对话框的布局
		
		// Kept for initMapLayout, which inflates later maps into the same container.
		this.mInflater = inflater;
		this.mViewGroup = container;
		
		Bundle bundle = getArguments();
		// Read before the switch, because both the layout chosen here and the OK and cancel
		// handlers branch on it.
		dialogType = bundle.getInt(KEY_DIALOG_TYPE);
		
		switch (dialogType) {
		case DIALOG_TYPE_BATTERY_START_DATE:
			getDialog().setTitle(getResources().getString(R.string.dialog_title_start_date));
			view = inflater.inflate(R.layout.dialog_date_picker, container);
			mDatePicker = (DatePicker)view.findViewById(R.id.datePicker_battery_setting_dialog_start_date);
			// Blocking descendant focus keeps the picker's inner text field from taking focus, so
			// values are changed by scrolling instead of typing.
			mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			mDatePicker.setMaxDate(new Date().getTime()); //设置为最大日期为当前系统日期
			break;
		case DIALOG_TYPE_BATTERY_REGION:
			getDialog().setTitle(getResources().getString(R.string.dialog_title_select_region_you_live));
			// The region dialog needs its map container, both arrow buttons and the region label
			// in place before any map is shown.
			view = inflater.inflate(R.layout.dialog_select_region, container);
			layout_select_region_map = (RelativeLayout)view.findViewById(R.id.layout_dialog_select_region_map);
			// A Europe layout is added first as a placeholder. It is stored in layout_map so that
			// the first initMapLayout call below removes it and shows the chosen continent
			// instead.
			layout_map = inflater.inflate(R.layout.region_europe, container);
			layout_select_region_map.addView(layout_map);
			Button mBtn_region_left = (Button)view.findViewById(R.id.btn_dialog_region_left);
			Button mBtn_region_right = (Button)view.findViewById(R.id.btn_dialog_region_right);
			mBtn_region_left.setOnClickListener(mListener_btn_switch_map);
			mBtn_region_right.setOnClickListener(mListener_btn_switch_map);
			mTextView_region = (TextView)view.findViewById(R.id.textView_dialog_region);
			
			// Must run before initMapLayout, which uses imgLoader and options for the map image.
			initUIL_options(); //设置UIL
			
			// 获取当前地区索引值(只是初始化地图的时候，才读一次)
			if (App.gCurrent_vehicle_info != null)
			{
				// The saved index is read only here, when the dialog opens. Any value outside
				// 101..106 falls back to Africa, so current_region_map always ends in range.
				current_region_map = App.gCurrent_vehicle_info.getRegion_index();
				if (current_region_map >= INDEX_MAP_AFRICA && current_region_map <= INDEX_MAP_SOUTH_AMERICA) //最小索引值,最大索引值
				{
					initMapLayout(current_region_map);
				}
				else
				{
					current_region_map = INDEX_MAP_AFRICA; //此时设置为默认的大洲地图
					initMapLayout(current_region_map);
				}
			}
			else
			{
				initMapLayout(INDEX_MAP_AFRICA);
			}
			 
			break;
		case DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT:
			// The low-limit picker shows a magnitude, and a separate sign label marks the value as
			// negative.
			view = inflater.inflate(R.layout.dialog_low_temperature_limit_picker, container);
			getDialog().setTitle(getResources()
										.getString(R.string.fragment_warning_msg_textview_low_temperature_limit));
			textView_dialog_low_temperature_limit_sign = (TextView)view.findViewById(R.id.textView_dialog_low_temperature_limit_sign);
			mNumberPicker = (NumberPicker)view.findViewById(R.id.numberPicker_dialog_temp_limit);
			mNumberPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			// In Celsius the picker covers 0..20. Zero means 0, and the value listener treats
			// 1..20 as -1..-20.
			mNumberPicker.setMaxValue(20); //设置最大值
			mNumberPicker.setMinValue(0); //设置最小值
			
			//重载默认的文本显示
			mNumberPicker.setFormatter(new NumberPicker.Formatter()
			{    
				@Override
			    public String format(int value)    
			    {
					String s;
					// In Fahrenheit, values above 32 are shown with 32 taken off, so 33..36
					// display as 1..4, while 0..32 display as they are. Celsius values are shown
					// unchanged.
					if (!isCentigradeUnit) //如果不是摄氏温度（那么就是华氏温度）
					{
						if (value > 32) //防止出现负数温度
						{
							int num = value - 32;
							s = Integer.toString(num);
						}
						else
						{
							s = Integer.toString(value);
						}
					}
					else //摄氏度
					{
						s = Integer.toString(value);
					}
				    return s;    
			    }
			});
			
			//设置监听器OnValueChangeListener
			mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
			{    
			    @Override
			    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			    {    
			    	// Keeps the unit's negative flag and the minus label in step with the value
			    	// scrolled to. The OK handler uses the flag to apply the sign.
			    	if (isCentigradeUnit) //摄氏度温度
			    	{
			    		//用一个文本(-)表明用户是选择了负数的摄氏温度
				    	if (newVal == 0)
				    	{
				    		isNegativeNumber_low_temp_C = false;
				    		textView_dialog_low_temperature_limit_sign.setVisibility(View.INVISIBLE);
				    	}
				    	else
				    	{
				    		isNegativeNumber_low_temp_C = true;
				    		textView_dialog_low_temperature_limit_sign.setVisibility(View.VISIBLE);
				    	}
			    	}
			    	else //华氏度温度
			    	{
			    		// In Fahrenheit only values above 32 count as negative. This matches the
			    		// formatter's 32 offset.
			    		if (newVal > 32) //只有温度大于32的时候，才是带有负数的温度
			    		{
			    			isNegativeNumber_low_temp_F = true;
			    			textView_dialog_low_temperature_limit_sign.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			isNegativeNumber_low_temp_F = false;
			    			textView_dialog_low_temperature_limit_sign.setVisibility(View.INVISIBLE);
			    		}
			    	}
			    }    
			});
			
			mRadioButton_C = (RadioButton)view.findViewById(R.id.radioButton_centigrade);
			mRadioButton_F = (RadioButton)view.findViewById(R.id.radioButton_f);
			RadioGroup mRadioGroup_temp = (RadioGroup)view.findViewById(R.id.radioGroup);
			// Switching units resets the range, the value and the negative flag, and hides the
			// sign. This way the picker never keeps a value that is out of range or wrongly signed
			// for the new unit.
			mRadioGroup_temp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == mRadioButton_C.getId()) //摄氏温度
					{
						isCentigradeUnit = true;
						mNumberPicker.setMaxValue(20); //设置最大值
						mNumberPicker.setMinValue(0); //设置最小值
						mNumberPicker.setValue(0);
						isNegativeNumber_low_temp_C = false;
						textView_dialog_low_temperature_limit_sign.setVisibility(View.INVISIBLE);
					}
					else if (checkedId == mRadioButton_F.getId()) //华氏温度
					{
						isCentigradeUnit = false;
						// The Fahrenheit range 0..36 covers 0..32 shown as they are plus 33..36
						// shown as -1..-4.
						mNumberPicker.setMaxValue(36); //设置最大值
						mNumberPicker.setMinValue(0); //设置最小值
						mNumberPicker.setValue(0);
						isNegativeNumber_low_temp_F = false;
						textView_dialog_low_temperature_limit_sign.setVisibility(View.INVISIBLE);
					}
				}
			});
			break;
		case DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT:
			view = inflater.inflate(R.layout.dialog_high_temperature_limit_picker, container);
			getDialog().setTitle(getResources()
					.getString(R.string.fragment_warning_msg_textview_high_temperature_limit));
			mNumberPicker = (NumberPicker)view.findViewById(R.id.numberPicker_dialog_temp_limit);
			mNumberPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			// The Celsius range is 50..70. The Fahrenheit range set below, 122..158, spans the
			// same temperatures, since 50*9/5+32 = 122 and 70*9/5+32 = 158.
			mNumberPicker.setMaxValue(70); //设置最大值
			mNumberPicker.setMinValue(50); //设置最小值
			mRadioButton_C = (RadioButton)view.findViewById(R.id.radioButton_centigrade);
			mRadioButton_F = (RadioButton)view.findViewById(R.id.radioButton_f);
			RadioGroup mRadioGroup_temp_high = (RadioGroup)view.findViewById(R.id.radioGroup);
			mRadioGroup_temp_high.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == mRadioButton_C.getId()) //摄氏温度
					{
						isCentigradeUnit = true;
						mNumberPicker.setMaxValue(70); //设置最大值
						mNumberPicker.setMinValue(50); //设置最小值
						mNumberPicker.setValue(50);
					}
					else if (checkedId == mRadioButton_F.getId()) //华氏温度
					{
						isCentigradeUnit = false;
						// Each switch resets the value to the lower bound of the new range.
						mNumberPicker.setMaxValue(158); //设置最大值
						mNumberPicker.setMinValue(122); //设置最小值
						mNumberPicker.setValue(122);
					}
				}
			});
			break;
		case DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING:
			view = inflater.inflate(R.layout.dialog_battery_life_remaining_picker, container);
			getDialog().setTitle(getResources()
					.getString(R.string.fragment_warning_msg_textview_battery_life_remaining));
			mNumberPicker = (NumberPicker)view.findViewById(R.id.numberPicker_dialog_temp_limit);
			mNumberPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			// The days picker runs from 1 to 30 and has no unit switch.
			mNumberPicker.setMaxValue(30); //设置最大值
			mNumberPicker.setMinValue(1); //设置最小值
			break;
		}
		
		// Every inflated layout must contain both button ids, because the lookups are used without
		// null checks.
		if (view != null)
		{
			View mBtnOk = view.findViewById(R.id.btn_dialog_picker_ok);
			mBtnOk.setOnClickListener(mOnClickListener_btn_ok);
			
			View mBtnCancel = view.findViewById(R.id.btn_dialog_picker_cancel);
			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The date and region types only dismiss on cancel. The three numeric types
					// instead report an invalid marker, so the activity can tell a cancel apart
					// from a chosen value.
					switch (dialogType) {
					case DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT:
						((SettingActivity)getActivity()).setLowTempLimit_FragmentWarningSetting(isCentigradeUnit, WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE); //999代表取消按钮的值
						break;
					case DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT:
						((SettingActivity)getActivity()).setHighTempLimit_FragmentWarningSetting(isCentigradeUnit, WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE); //999代表取消按钮的值
						break;
					case DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING:
						((SettingActivity)getActivity()).setBatteryLifeRemaining_FragmentWarningSetting(WarningMsgSettingFragment.INVALID_VALUE);
						break;
					}
					// The dialog closes after the cancel has been reported to the activity.
					dismiss();
				}
			});
		}
		
		// Returns null for a dialog type that has no case above.
		return view;
	}
	
}
