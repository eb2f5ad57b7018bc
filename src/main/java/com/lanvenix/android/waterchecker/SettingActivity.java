/*
 * Settings screen that reads and writes two values stored through GlobalConstant: a time interval
 * in seconds and a map type code. onCreate binds the views first, because the listener setup and
 * the checkbox defaults both use those fields. Slider moves and map row taps save at once, with no
 * confirm step. The two notification rows each open NotificationActivity with a label and a unit
 * as extras.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lanvenix.android.waterchecker.utils.GlobalConstant;

public class SettingActivity extends Activity {
	
	private Context mContext;
	private Button back_button;
	private TextView interval_value;
	private SeekBar frequency_slider;
	private CheckBox map_standard_check,map_hybrid_check;
	private RelativeLayout map_standard_button,map_hybrid_button;
	private LinearLayout wave_notification_button,current_notification_button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs ahead of inflating
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        mContext = this;
        bindWidget();
        setWidgetListener(); 
        setCheckboxDefault();
	}

	private void bindWidget() {
		back_button=(Button) findViewById(R.id.back_button);
		interval_value=(TextView) findViewById(R.id.interval_value);
		frequency_slider=(SeekBar) findViewById(R.id.frequency_slider);
		map_standard_check=(CheckBox) findViewById(R.id.map_standard_check);
		map_hybrid_check=(CheckBox) findViewById(R.id.map_hybrid_check);
		map_standard_button=(RelativeLayout) findViewById(R.id.map_standard_button);
		map_hybrid_button=(RelativeLayout) findViewById(R.id.map_hybrid_button);
		wave_notification_button=(LinearLayout) findViewById(R.id.wave_notification_button);
		current_notification_button=(LinearLayout) findViewById(R.id.current_notification_button);
	}

	private void setWidgetListener() {
		// The checkboxes only show state; the row layouts below take the taps and set both boxes
		// themselves.
		map_standard_check.setEnabled(false);
		map_hybrid_check.setEnabled(false);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//default value from setting
		if(GlobalConstant.getPrefData("time_interval_value", mContext).equals("")){
			// An empty stored value means nothing was saved yet; 45 seconds matches progress 15
			// under the progress + 30 mapping used by the listener.
			interval_value.setText("45"+" Seconds");
			frequency_slider.setProgress(15);
		}else{
			interval_value.setText(GlobalConstant.getPrefData("time_interval_value", mContext)+" Seconds");
			// Stored seconds map back to slider progress by subtracting 30, so 60 becomes 45. This
			// runs before the listener is attached, so loading does not write the value back.
			frequency_slider.setProgress((Integer.parseInt(GlobalConstant.getPrefData("time_interval_value", mContext)))-30);
		}
		//set slider listener
		frequency_slider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Progress 0 shows 30 seconds. Each change is saved straight away as a decimal
				// string, replacing the previous value.
				int nowProgress=progress+30;
				interval_value.setText(nowProgress+" Seconds");
				//time interval starts at 30 secs
				GlobalConstant.setPreData("time_interval_value", nowProgress+"", mContext);
			}
		});
		map_standard_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both boxes are set so that only the tapped choice appears ticked, and code "1"
				// is stored.
				map_standard_check.setChecked(true);
				map_hybrid_check.setChecked(false);
				//Map type -> Normal = 1, hybrid=3
				GlobalConstant.setPreData("map_setting", "1", mContext);
			}
		});
		map_hybrid_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the standard row: hybrid is ticked alone and code "3" is stored.
				map_standard_check.setChecked(false);
				map_hybrid_check.setChecked(true);
				//Map type -> Normal = 1, hybrid=3
				GlobalConstant.setPreData("map_setting", "3", mContext);
			}
		});
		wave_notification_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//go to next screen -> NotificationActivity
				Intent myIntent = new Intent(getApplicationContext(), NotificationActivity.class);
				//pass some value of wave and unit to next screen 
				myIntent.putExtra("notification", "Wave");
				// The label and its unit text go to NotificationActivity as string extras under
				// the keys "notification" and "unit".
				myIntent.putExtra("unit", "(m)");
	            startActivity(myIntent);
			}
		});
		current_notification_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//go to next screen -> NotificationActivity
				Intent myIntent = new Intent(getApplicationContext(), NotificationActivity.class);
				//pass some value of current and unit to next screen 
				myIntent.putExtra("notification", "Current");
				myIntent.putExtra("unit", "(cm/s)");
	            startActivity(myIntent);
			}
		});


	}
	private void setCheckboxDefault(){
		
		int mapType;
		// With no stored map type, standard (1) is assumed.
		if(GlobalConstant.getPrefData("map_setting", this).equals("")){
			mapType=1;
		}else{
			mapType=Integer.parseInt((GlobalConstant.getPrefData("map_setting", this)));
		}
		
		switch (mapType) {
		case 1:
			map_standard_check.setChecked(true);
			break;
		// Code 2 ticks neither box, so both stay unchecked.
		case 2:
			break;
		case 3:
			map_hybrid_check.setChecked(true);
			break;
		// Any other stored number falls back to showing standard as ticked.
		default:
			map_standard_check.setChecked(true);
			break;
		}
	}
	
}
