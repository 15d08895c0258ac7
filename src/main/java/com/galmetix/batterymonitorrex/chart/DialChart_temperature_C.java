/*
 * Shows a temperature in degrees Celsius as a dial. The outer scale runs from -20 to 70 in steps
 * of 10 over three equal colored ring sections, and a triangular pointer plus a bold caption at
 * the bottom give the current value. Construction builds the dial once with a reading of 0.
 * setCurrentStatus then converts a new temperature into a pointer fraction, clears the chart and
 * rebuilds the axes and caption. onSizeChanged only updates the drawing area, and render draws the
 * chart.
 */
package com.galmetix.batterymonitorrex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.DialChart;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.XEnum;

public class DialChart_temperature_C extends GraphicalView
{
	private static final String UNIT_CENTIGRADE = "℃";
	private static final String LOGTAG = DialChart_temperature_C.class.getSimpleName();
	private DialChart chart = new DialChart();
	/**
	 * Pointer position as a fraction of the scale: 0 at -20 and 1 at 70. It stays 0 until
	 * setCurrentStatus is called.
	 */
	private float mPercentage = 0.0f; 
	
	public DialChart_temperature_C(Context context) 
	{
		super(context);
		initView();
	}
	
	public DialChart_temperature_C(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView();
	} 
	 
	public DialChart_temperature_C(Context context, AttributeSet attrs,
			int defStyle) 
	{
		super(context, attrs, defStyle);
		initView();
	}
   
	private void initView()
	{
		chartRender();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		chart.setChartRange(w,h);
	}
	
	public void chartRender() 
	{
		// Padding is set outside the try block, so it applies even if the styling below fails.
		chart.setPadding(0, 50, 0, 0);
		
		try
		{			
			//背景色
			chart.setApplyBackgroundColor(true);
			chart.setBackgroundColor(Color.rgb(28, 129, 243));
			chart.showRoundBorder();
			
			//设置指心的百份比
			chart.getPointer().setPercentage(mPercentage);
			chart.getPointer().setLength(1.0f);
		
			addAxis();
			addPointer();
			
			addAttrInfo(0);
			
			
		}catch(Exception e)
		{
			Log.e(LOGTAG, e.toString());
		}	
	}
	
	/**
	 * 添加轴并设置指针样式
	 */
	public void addAxis()
	{		
		List<Float> ringPercentage = new ArrayList<Float>();
		// Splits the ring into three equal sections of one third each. The fractions and the
		// colors below are paired by position.
		float rper = MathHelper.getInstance().div(1.0f,3.0f);
		ringPercentage.add(rper);
		ringPercentage.add(rper);
		ringPercentage.add(rper);
		
		List<Integer> rcolor = new ArrayList<Integer>();
		rcolor.add(Color.rgb(0x2a, 0xe7, 0xfa));//-cyan blue
		rcolor.add(Color.rgb(0x8c, 0xc4, 0x1b));//-norm green
		rcolor.add(Color.rgb(0xf2, 0x6e, 0x83));//-strawberry

		//内外环间距
		float space = 0.95f;
		//与外环间距
		float radius = 0.9f; 
		//分格填充
		chart.addStrokeRingAxis(space,radius, ringPercentage , rcolor);
		
		//添加外环刻度标签
		List<String> rlabels = new ArrayList<String>();
		rlabels.add("-20" + UNIT_CENTIGRADE);
		rlabels.add("-10" + UNIT_CENTIGRADE); 
		rlabels.add("0" + UNIT_CENTIGRADE); 
		rlabels.add("10" + UNIT_CENTIGRADE);
		rlabels.add("20" + UNIT_CENTIGRADE);
		rlabels.add("30" + UNIT_CENTIGRADE);
		rlabels.add("40" + UNIT_CENTIGRADE);
		rlabels.add("50" + UNIT_CENTIGRADE);
		rlabels.add("60" + UNIT_CENTIGRADE);
		rlabels.add("70" + UNIT_CENTIGRADE);
		// Ten labels from -20 to 70 span 90 degrees, which is the divisor used in
		// setCurrentStatus.
		chart.addOuterTicksAxis(0.9f, rlabels);
		
		
		//获得第一个轴,并设置背景的填充色
		chart.getPlotAxis().get(0).getFillAxisPaint().setColor(Color.rgb(0x1c, 0x81, 0xf3));	
		
		// Following the order of the add calls above, index 0 is the stroke ring and index 1 is
		// the tick axis. Swapping those calls would style the wrong axes.
		chart.getPlotAxis().get(1).getFillAxisPaint().setColor(Color.rgb(0x1c, 0x81, 0xf3));
		chart.getPlotAxis().get(1).getTickLabelPaint().setColor(Color.WHITE);
		chart.getPlotAxis().get(1).getTickLabelPaint().setTextSize(25);
		chart.getPlotAxis().get(1).getTickMarksPaint().setColor(Color.WHITE);
		chart.getPlotAxis().get(1).setAxisLineVisible(false);	
		chart.getPlotAxis().get(1).setDetailModeSteps(3);
		
		//指针效果
		chart.getPointer().setPointerStyle(XEnum.PointerStyle.TRIANGLE);
		//指针内部颜色
		chart.getPointer().getPointerPaint().setStrokeWidth(3);
		chart.getPointer().getPointerPaint().setStyle(Paint.Style.FILL);
		chart.getPointer().getPointerPaint().setColor(Color.rgb(0xf2, 0x6e, 0x83));
		
		chart.getPointer().getBaseCirclePaint().setColor(Color.rgb(0xee, 0xcc, 0x47));
		
		chart.getPointer().setBaseRadius(15);
	}
	
	/**
	 * 附加指针
	 */
	public void addPointer()
	{

	}
	
	private void addAttrInfo(float temperature)
	{
		//附加信息
		Paint paintAttrInfo = new Paint();
		paintAttrInfo.setColor(Color.WHITE);
		paintAttrInfo.setTextAlign(Paint.Align.CENTER);
		paintAttrInfo.setTextSize(60);
		paintAttrInfo.setFakeBoldText(true);
		paintAttrInfo.setAntiAlias(true);
		
		// The cast truncates toward zero, so 23.7 shows as "23℃" and -3.9 as "-3℃".
		chart.addAttributeInfo(XEnum.Location.BOTTOM,"" + (int)temperature + UNIT_CENTIGRADE,0.4f,paintAttrInfo);
	}
	
	public void setCurrentStatus(float temperature)
	{
		// Maps -20 to 70 onto 0 to 1, so 25℃ gives (20 + 25) / 90 = 0.5, the midpoint. Readings
		// outside the scale give a fraction below 0 or above 1, which is passed on unchanged.
		mPercentage = (20 + temperature) / 90; // 90 is the total span of degrees displayed
		// Rebuilds the dial in the same order as chartRender but without its try block, so an
		// exception here reaches the caller.
		chart.clearAll();
		chart.getPointer().setPercentage(mPercentage); 
		addAxis();
		addPointer();
		addAttrInfo(temperature);
	}
	
	@Override
	public void render(Canvas canvas) 
	{
		try
		{
			chart.render(canvas);
		} catch (Exception e)
		{
			Log.e(LOGTAG, e.toString());
		}
	}
}
