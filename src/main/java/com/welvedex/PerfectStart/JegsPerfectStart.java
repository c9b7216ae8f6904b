/*
 * Runs a start-tree reaction timer. Pressing the button starts a timed sequence of background
 * image levels, and the release is timed against the final light. A single Handler posts either
 * proTimerTick or fullTimerTick. These share the count, start, end, running and released fields
 * with the touch listener, which together decide the result. An options screen sets a reaction
 * delay of up to 1.500 s across four digit pickers; that delay plus a fixed fudge is added to
 * every measured time. Each setContentView swap must be followed by its matching start...View
 * method, which wires the new layout's views.
 */
package com.welvedex.PerfectStart;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.SignInButton;

public class JegsPerfectStart extends Activity {

	private ImageView currentBG;
	/**
	 * Posts the tick Runnables and is replaced with a fresh instance each time a sequence
	 * finishes.
	 */
	private Handler handler = new Handler();

	private SignInButton mPlusSignInButton;

	/**
	 * Wall-clock ms when the final light showed; 0 means the current run has not reached it yet.
	 */
	private long start;
	/**
	 * Wall-clock ms of the release; 0 means the button has not been released in the current run.
	 */
	private long end;

	/**
	 * True only while the main layout is shown, so back returns there from any other layout and
	 * exits only from it.
	 */
	private boolean mainPage;

	/**
	 * True selects the pro sequence (two ticks), false the full sequence (four ticks).
	 */
	private boolean isProTree = true;
	private boolean soundon = false;

	private boolean showHelp = true;
	/**
	 * Blocks a second ACTION_DOWN from restarting the sequence until the final tick clears it.
	 */
	private boolean running = false;
	/**
	 * Starts true, so an ACTION_UP with no press in the current run is ignored.
	 */
	private boolean released = true;

	/**
	 * Delay digits combine as one*1000+ten*100+hundred*10+thousand ms; for example 0,3,5,0 gives
	 * 350 ms.
	 */
	private int one = 0;
	private int ten = 0;
	private int hundred = 0;
	private int thousand = 0;

	/**
	 * Extra ms added to the user's delay in every timing formula.
	 */
	private int fudgedelay = 80;

	/**
	 * Index 0 is a placeholder that the navigation listener takes no action on.
	 */
	private String[] actions = new String[] { "Select Tree", "Pro Tree",
			"Full Tree" };

	// Tick counter shared by both tree timers.
	public int count = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!mainPage) {
			setContentView(R.layout.main);
			startMainView();
			getActionBar().setSelectedNavigationItem(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the shared Tracker instance.
		((GAnalytics) getApplication()).getTracker(GAnalytics.TrackerName.APP_TRACKER);

		// The main layout must be set before startMainView, which looks up a button inside it.
		setContentView(R.layout.main);
		startMainView();

		getActionBar().setDisplayHomeAsUpEnabled(false);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getBaseContext(),
				android.R.layout.simple_spinner_dropdown_item, actions);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
			public boolean onNavigationItemSelected(int itemPosition,
					long itemId) {
				// Position 0 matches no case, so picking it leaves the current layout as it is.
				switch (itemPosition) {
				case 1:
					Tracker t = ((GAnalytics) getApplication()).getTracker(GAnalytics.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
		            .setCategory("Navigation")
		            .setAction("Click")
					.setLabel("ProTree")
		            .build());
			
					// Set before startTreeView so the next press schedules the matching sequence.
					isProTree = true;
					setContentView(R.layout.tree);
					startTreeView();

					break;
				case 2:
			
					Tracker t1 = ((GAnalytics) getApplication()).getTracker(GAnalytics.TrackerName.APP_TRACKER);
					t1.send(new HitBuilders.EventBuilder()
		            .setCategory("Navigation")
		            .setAction("Click")
					.setLabel("FullTree")
		            .build());
			
					isProTree = false;
					setContentView(R.layout.tree);
					startTreeView();

					break;
				}

				return false;
			}
		};

		getActionBar().setListNavigationCallbacks(adapter, navigationListener);

		// Defaults to zero delay, sound off and help on when nothing was saved yet.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			one = settings.getInt("one", 0);
			ten = settings.getInt("ten", 0);
			hundred = settings.getInt("hundred", 0);
			thousand = settings.getInt("thousand", 0);
			soundon = settings.getBoolean("sound", false);
			showHelp = settings.getBoolean("showHelp", true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.options, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.btnoptions:
			setContentView(R.layout.options);

			startOptionsView();

			// Shows the placeholder entry while options are open; lastitem remembers which tree to
			// restore after saving.
			getActionBar().setSelectedNavigationItem(0);
			if (isProTree == true)
				lastitem = 1;
			else
				lastitem = 2;

			return true;

		case android.R.id.home:
			setContentView(R.layout.main);
			startMainView();
			getActionBar().setSelectedNavigationItem(0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 1 for pro, 2 for full; written when options open and read by the save button.
	 */
	public int lastitem = 0;

	@Override
	protected void onStop() {

		// Saving here lets a delay chosen on the options screen survive a restart; it is read back
		// in onCreate.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor e = settings.edit();
			e.putInt("one", one);
			e.putInt("ten", ten);
			e.putInt("hundred", hundred);
			e.putInt("thousand", thousand);
			e.putBoolean("sound", soundon);
			e.putBoolean("showHelp", showHelp);
			e.apply();
		}

		super.onStop();

		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void startMainView() {
		mainPage = true;

		View websiteButton = findViewById(R.id.jegsWebsite);
		websiteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Tracker t = ((GAnalytics) getApplication()).getTracker(GAnalytics.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
					.setCategory("Navigation")
					.setAction("Click")
					.setLabel("vendor.example")
				    .build());
		
				Uri uri = Uri.parse("http://www.vendor.example");
				Intent jegsintent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(jegsintent);
			}
		});
	}

	private void startOptionsView() {
		mainPage = false;
		NumberPicker ones = (NumberPicker) findViewById(R.id.ones);
		// Seconds can only be 0 or 1, which keeps the delay at 1.xxx s at most.
		ones.setRange(0, 1);
		ones.setCurrent(one);
		ones.setOnChangeListener(new NumberPicker.OnChangedListener() {

			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {

				NumberPicker tenths = (NumberPicker) findViewById(R.id.tenths);

				// With seconds at 1, tenths is capped at 5 (a current 8 becomes min(8,5)=5), and 5
				// locks the lower digits to 0, so the delay cannot exceed 1.500 s.
				if (newVal == 1) {

					int temp = tenths.getCurrent();

					tenths.setRange(0, 5);
					tenths.setCurrent(Math.min(temp, 5));

					if (tenths.getCurrent() == 5) {
						NumberPicker hundredths = (NumberPicker) findViewById(R.id.hundredths);
						NumberPicker thousandths = (NumberPicker) findViewById(R.id.thousandths);
						hundredths.setRange(0, 0);
						thousandths.setRange(0, 0);
					}

				} else {
					// Each current value is read before its setRange and written back after it, so
					// switching seconds back to 0 lifts the caps without losing digits.
					int temp = tenths.getCurrent();

					tenths.setRange(0, 9);
					tenths.setCurrent(temp);

					NumberPicker hundredths = (NumberPicker) findViewById(R.id.hundredths);
					NumberPicker thousandths = (NumberPicker) findViewById(R.id.thousandths);

					temp = hundredths.getCurrent();
					hundredths.setRange(0, 9);
					hundredths.setCurrent(temp);

					temp = thousandths.getCurrent();
					thousandths.setRange(0, 9);
					thousandths.setCurrent(temp);
				}

			}
		});

		NumberPicker tenths = (NumberPicker) findViewById(R.id.tenths);
		tenths.setRange(0, one == 1 ? 5 : 9);
		tenths.setCurrent(ten);
		tenths.setOnChangeListener(new NumberPicker.OnChangedListener() {

			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				NumberPicker ones = (NumberPicker) findViewById(R.id.ones);
				// Only matters when seconds is 1: moving tenths onto 5 locks the lower digits, and
				// moving off 5 unlocks them.
				if (ones.getCurrent() == 1) {
					NumberPicker hundredths = (NumberPicker) findViewById(R.id.hundredths);
					NumberPicker thousandths = (NumberPicker) findViewById(R.id.thousandths);
					if (newVal == 5) {
						hundredths.setRange(0, 0);
						thousandths.setRange(0, 0);
					} else if (oldVal == 5) {
						hundredths.setRange(0, 9);
						thousandths.setRange(0, 9);
					}
				}

			}

		});

		NumberPicker hundredths = (NumberPicker) findViewById(R.id.hundredths);
		hundredths.setRange(0, one == 1 && ten == 5 ? 0 : 9);
		hundredths.setCurrent(hundred);

		NumberPicker thousandths = (NumberPicker) findViewById(R.id.thousandths);
		thousandths.setRange(0, one == 1 && ten == 5 ? 0 : 9);
		thousandths.setCurrent(thousand);

		Button optionsButton = (Button) findViewById(R.id.updateReactionTime);
		optionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Tracker t = ((GAnalytics) getApplication()).getTracker(GAnalytics.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
					.setCategory("Navigation")
					.setAction("Click")
					.setLabel("SetReactionTime")
				    .build());
		
				// Picker values reach the fields only through this button; leaving the screen
				// another way discards them.
				NumberPicker ones = (NumberPicker) findViewById(R.id.ones);
				one = ones.getCurrent();
				NumberPicker tenths = (NumberPicker) findViewById(R.id.tenths);
				ten = tenths.getCurrent();
				NumberPicker hundredths = (NumberPicker) findViewById(R.id.hundredths);
				hundred = hundredths.getCurrent();
				NumberPicker thousandths = (NumberPicker) findViewById(R.id.thousandths);
				thousand = thousandths.getCurrent();

				Toast.makeText(getApplicationContext(), "Reaction Delay Set",
						Toast.LENGTH_SHORT).show();

				setContentView(R.layout.tree);
				startTreeView();
				// Restores the action bar to the tree that was active before options opened.
				getActionBar().setSelectedNavigationItem(lastitem);

			}
		});

	}

	private void startTreeView() {
		mainPage = false;

		currentBG = (ImageView) findViewById(R.id.background);

		Button b = (Button) findViewById(R.id.jegsButton);

		b.setOnTouchListener(new View.OnTouchListener() {

			// Returns false, so the button still gets its normal press handling.
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!running) {
						running = true;
						released = false;
						currentBG.setDrawingCacheEnabled(true);
						// Level 1 marks the start of a run, before any tick fires.
						currentBG.setImageLevel(1);

						// Zeroing both lets the ticks and the release tell a fresh run from the
						// previous one.
						start = 0;
						end = 0;

						TextView results = (TextView) findViewById(R.id.results);

						Typeface font = Typeface.createFromAsset(getAssets(), "digital.ttf");
						results.setTypeface(font);

						results.setText("");

						// Pro posts at 1500, 1900 and 2300 ms, and the second tick ends the run.
						// Full posts every 500 ms from 1500 to 3000 ms, and the fourth tick ends
						// it. removeCallbacks drops leftovers from an earlier run first.
						if (isProTree) {

							handler.removeCallbacks(proTimerTick);

							handler.postDelayed(proTimerTick, 1500);
							handler.postDelayed(proTimerTick, 1900);
							handler.postDelayed(proTimerTick, 2300);
						} else {

							handler.removeCallbacks(fullTimerTick);

							handler.postDelayed(fullTimerTick, 1500);
							handler.postDelayed(fullTimerTick, 2000);
							handler.postDelayed(fullTimerTick, 2500);
							handler.postDelayed(fullTimerTick, 3000);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (released == false) {
						released = true;
						end = System.currentTimeMillis();

						// A start of 0 means the release came before the final light; the final
						// tick then computes the result.
						if (start != 0) {
							TextView results = (TextView) findViewById(R.id.results);

							// With a 0.350 s delay the offset is 350+80=430 ms, so releasing 200
							// ms after the final light shows (200+430)/1000 = 0.630.
							double offset = one * 1000 + ten * 100
									+ hundred * 10 + thousand;

							offset += fudgedelay;

							double time = (end + offset - start) / 1000.0;
							results.setText(String.format("%.3f", time));
							released = false;
						}
					}
				}

				return false;
			}
		});

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(R.string.Instructions);

		alertbox.setNeutralButton("Ok", null);
	}

	public Runnable fullTimerTick = new Runnable() {

		public void run() {

			// Ticks 1 to 3 step the image to levels 2, 3 and 4, and tick 4 is final.
			count++;
			if (count == 1) {
				currentBG.setImageLevel(2);
			} else if (count == 2) {
				currentBG.setImageLevel(3);
			} else if (count == 3) {
				currentBG.setImageLevel(4);
			} else {

				// An early release gives a negative time only if it came more than offset ms
				// before the light. With offset 430, releasing 500 ms early gives -0.070 and level
				// 5. Releasing 300 ms early gives 0.130 and level 8.
				if (end != 0) {
					start = System.currentTimeMillis();

					TextView results = (TextView) findViewById(R.id.results);

					double offset = one * 1000 + ten * 100 + hundred * 10
							+ thousand;

					offset += fudgedelay;

					double time = (end + offset - start) / 1000.0;

					if (time < 0) {
						currentBG.setImageLevel(5);
					} else {
						currentBG.setImageLevel(8);
					}

					if (results != null)
						results.setText(String.format("%.3f", time));

				} else {
					// The button is still held, so the light goes up now and ACTION_UP computes
					// the time from this start.
					currentBG.setImageLevel(8);

					start = System.currentTimeMillis();
				}

				// Resetting count to 0 makes the next run begin at tick 1. Clearing running lets a
				// new press start one.
				handler.removeCallbacks(fullTimerTick);
				handler = new Handler();

				count = 0;
				running = false;
			}
		}
	};

	public Runnable proTimerTick = new Runnable() {

		public void run() {

			count++;
			// The pro tree has one step (level 6) before the final tick; an early release past the
			// offset shows level 7.
			if (count == 1) {
				currentBG.setImageLevel(6);
			} else {

				if (end != 0) {
					start = System.currentTimeMillis();

					TextView results = (TextView) findViewById(R.id.results);

					double offset = one * 1000 + ten * 100 + hundred * 10
							+ thousand;

					offset += fudgedelay;

					double time = (end + offset - start) / 1000.0;

					if (time < 0) {
						currentBG.setImageLevel(7);
					} else {
						currentBG.setImageLevel(8);
					}

					if (results != null)
						results.setText(String.format("%.3f", time));

				} else {
					currentBG.setImageLevel(8);

					start = System.currentTimeMillis();
				}

				// Removes the post still pending at 2300 ms. Otherwise it would fire after the
				// result and restart the count at 1, switching the image back to level 6.
				handler.removeCallbacks(proTimerTick);
				handler = new Handler();

				count = 0;
				running = false;
			}
		}
	};
}
