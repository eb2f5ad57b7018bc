/*
 * Lets the user pick a maximum as four digits, two before and two after the decimal point, for
 * either the wave or the current reading named by the intent extra, and shows it live as a "Max"
 * label. onCreate fills the ten-digit source array, binds the views, loads the shared adapter and
 * preselects digits from the stored preference, then attaches the listeners. Each spinner listener
 * writes its digit into one of four string fields and rebuilds the label from all four. Saving
 * stores the number under max_wave or max_current, and a background task then sends both stored
 * maxima with the device and push registration IDs.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.android.waterchecker.utils.CMLog;
import com.lanvenix.android.waterchecker.utils.GlobalConstant;
import com.lanvenix.android.waterchecker.utils.HttpUtil;
import com.lanvenix.android.waterchecker.utils.StringUtil;
import com.lanvenix.android.waterchecker.utils.Utils;
import com.google.android.c2dm.C2DMessaging;

import java.text.DecimalFormat;

public class NotificationActivity extends Activity {

	/**
	 * Log tag for the digit splits traced in the two selection methods.
	 */
	private static String TAG = NotificationActivity.class.getSimpleName();
	/**
	 * Kept so the anonymous listeners and the inner task can pass the activity as a Context.
	 */
	private Context mContext;

	private Button setting_button, save_button;
	private TextView notification_text, unit_text, max_value;
	private Spinner decimalSpinner1, decimalSpinner2, floatingSpinner1,
			floatingSpinner2;

	/**
	 * notification picks the branch everywhere: the exact text Wave means the wave maximum, and
	 * anything else means the current maximum. total holds the label text, and on save it holds
	 * the bare number.
	 */
	private String notification, unit, total;
	/**
	 * One digit string per spinner: decimal1 and decimal2 are the tens and units, floating1 and
	 * floating2 the tenths and hundredths.
	 */
	private String decimal1, decimal2, floating1, floating2;

	/**
	 * Index i holds the digit i, so a spinner position is the digit itself and a digit can be used
	 * directly as a position.
	 */
	private String[] numericArray;
	private ArrayAdapter<String> numericAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView adds the content, or the window feature request
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);

		mContext = this;
		// Both extras are read without a fallback, so the starting intent must carry them.
		notification = getIntent().getExtras().getString("notification");
		unit = getIntent().getExtras().getString("unit");

		// Order matters. The array must exist before setUpSpinner copies it, and the views must be
		// bound before adapters and selections are set on them. Listeners come last, after the
		// stored selection is applied.
		setDefaultValue();
		bindWidget();
		setUpSpinner();
		setWidgetListener();

	}

	private void bindWidget() {
		setting_button = (Button) findViewById(R.id.setting_button);
		notification_text = (TextView) findViewById(R.id.notification_text);
		unit_text = (TextView) findViewById(R.id.unit_text);
		decimalSpinner1 = (Spinner) findViewById(R.id.decimalSpinner1);
		decimalSpinner2 = (Spinner) findViewById(R.id.decimalSpinner2);
		floatingSpinner1 = (Spinner) findViewById(R.id.floatingSpinner1);
		floatingSpinner2 = (Spinner) findViewById(R.id.floatingSpinner2);
		save_button = (Button) findViewById(R.id.save_button);
		max_value = (TextView) findViewById(R.id.max_value);
	}

	private void setWidgetListener() {
		setting_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		notification_text.setText(notification);
		unit_text.setText(unit);

		decimalSpinner1
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						decimal1 = numericArray[position];
						// Rebuilds the label from all four fields; for example, digits 1, 2, 3, 4
						// give "Max Wave: 12.34" when notification is Wave.
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// With no item selected, the tens digit counts as 0; the other three
						// listeners do the same for their digit.
						decimal1 = "0";
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}
				});

		decimalSpinner2
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						decimal2 = numericArray[position];
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						decimal2 = "0";
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}
				});

		floatingSpinner1
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						floating1 = numericArray[position];
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						floating1 = "0";
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}
				});

		floatingSpinner2
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						floating2 = numericArray[position];
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						floating2 = "0";
						total = "Max " + notification + ": " + decimal1
								+ decimal2 + "." + floating1 + floating2;
						max_value.setText(total);
					}
				});

		save_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bare number without the label, e.g. "07.50"; the leading zero is kept in the
				// stored string.
				total = "" + decimal1 + decimal2 + "." + floating1 + floating2;

				// Nothing is stored when offline; the user only sees the dialog.
				if (Utils.isOnline(mContext)) {
					try {
						// Only the maximum for this screen is overwritten. The task then reads
						// both preferences, so the other stored maximum is sent unchanged.
						if (notification.equals("Wave")) {
							GlobalConstant.setPreData("max_wave", total,
									mContext);
							new SendingAsyncTask().execute((Void) null);
						} else {
							GlobalConstant.setPreData("max_current", total,
									mContext);
							new SendingAsyncTask().execute((Void) null);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Utils.altDialog("", "No Internet connection", mContext);
				}

			}
		});
	}

	private void setDefaultValue() {
		numericArray = new String[10];
		numericArray[0] = new String("0");
		numericArray[1] = new String("1");
		numericArray[2] = new String("2");
		numericArray[3] = new String("3");
		numericArray[4] = new String("4");
		numericArray[5] = new String("5");
		numericArray[6] = new String("6");
		numericArray[7] = new String("7");
		numericArray[8] = new String("8");
		numericArray[9] = new String("9");
	}

	private void setUpSpinner() {

		// One adapter backs all four spinners. It is built empty from the layout resource and
		// filled by reloadResultSpinner.
		numericAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item);
		numericAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		decimalSpinner1.setAdapter(numericAdapter);
		decimalSpinner2.setAdapter(numericAdapter);
		floatingSpinner1.setAdapter(numericAdapter);
		floatingSpinner2.setAdapter(numericAdapter);

		// Must run before the selections below, as setSelection picks a position among the
		// adapter's items.
		reloadResultSpinner();

		if (notification.equals("Wave")) {
			setWaveSpinnerSelection();
		} else {
			setCurrentSpinnerSelection();
		}
	}

	private void setWaveSpinnerSelection() {
		// The stored preference must parse as a double.
		double waveDouble = Double.parseDouble(GlobalConstant
				.getPrefData("max_wave", mContext));

		DecimalFormat decimalFormat = new DecimalFormat("00.00");
		// Splitting at every position but the start gives one element per character on every
		// runtime, so "07.50" becomes ["0", "7", ".", "5", "0"]. Index 2 is the separator and is
		// skipped.
		String[] waveSplit = decimalFormat.format(waveDouble).split("(?!^)");

		for (int i = 0; i < waveSplit.length; i++) {
			CMLog.log(TAG, "waveSplit[" + i + "]:" + waveSplit[i]);
		}

		// Each digit equals its spinner position: 7.5 formats to "07.50" and selects positions 0,
		// 7, 5, 0.
		int decimalIndex1 = Integer.parseInt(waveSplit[0]);
		int decimalIndex2 = Integer.parseInt(waveSplit[1]);
		int floatingIndex1 = Integer.parseInt(waveSplit[3]);
		int floatingIndex2 = Integer.parseInt(waveSplit[4]);

		decimalSpinner1.setSelection(decimalIndex1);
		decimalSpinner2.setSelection(decimalIndex2);
		floatingSpinner1.setSelection(floatingIndex1);
		floatingSpinner2.setSelection(floatingIndex2);
	}

	/**
	 * Same steps as setWaveSpinnerSelection, but reads max_current.
	 */
	private void setCurrentSpinnerSelection() {
		double currentDouble = Double.parseDouble(GlobalConstant
				.getPrefData("max_current", mContext));

		DecimalFormat decimalFormat = new DecimalFormat("00.00");
		String[] currentSplit = decimalFormat.format(currentDouble).split("(?!^)");

		for (int i = 0; i < currentSplit.length; i++) {
			CMLog.log(TAG, "currentSplit[" + i + "]:" + currentSplit[i]);
		}

		int decimalIndex1 = Integer.parseInt(currentSplit[0]);
		int decimalIndex2 = Integer.parseInt(currentSplit[1]);
		int floatingIndex1 = Integer.parseInt(currentSplit[3]);
		int floatingIndex2 = Integer.parseInt(currentSplit[4]);

		decimalSpinner1.setSelection(decimalIndex1);
		decimalSpinner2.setSelection(decimalIndex2);
		floatingSpinner1.setSelection(floatingIndex1);
		floatingSpinner2.setSelection(floatingIndex2);
	}

	private void reloadResultSpinner() {
		// Clearing first means a repeat call leaves exactly ten items, not twenty.
		numericAdapter.clear();
		for (int i = 0; i < numericArray.length; i++) {
			numericAdapter.add(numericArray[i]);
		}
	}

	/**
	 * Sends both stored maxima off the UI thread while a progress dialog covers the screen.
	 */
	private class SendingAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns. That method always returns null,
			// so the toast reads Success whenever this is reached.
			mProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background work starts; this is the dialog
			// onPostExecute dismisses.
			mProgressDialog = ProgressDialog.show(NotificationActivity.this,
					"Sending...", "Data is Sending...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the device ID, the push registration ID and both maxima as the preferences
			// hold them, so the value just saved is included.
			HttpUtil.sendData(StringUtil.getDeviceID(mContext),
					C2DMessaging.getRegistrationId(mContext),
					GlobalConstant.getPrefData("max_wave", mContext),
					GlobalConstant.getPrefData("max_current", mContext),
					mContext);
			return null;
		}
	}

}
