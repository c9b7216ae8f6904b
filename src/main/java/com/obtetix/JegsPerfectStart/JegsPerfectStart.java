/*
 * Runs a reaction-time practice game on a drag-racing start tree across three layouts (main menu,
 * tree, options). Each layout is swapped in with setContentView and then wired by its matching
 * start*View method. Holding the tree button posts timed ticks to a Handler that step the lights.
 * The last tick stamps start, and combined with the release time in end it gives the reaction
 * time, shifted by the user's delay digits plus a fixed 80 ms. The delay digits and the sound and
 * help toggles are fields shared by all views, loaded in onCreate and saved in onStop, while
 * count, running and released coordinate the touch listener with the ticks.
 */
package com.obtetix.JegsPerfectStart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.welvedex.PerfectStart.NumberPicker;
import com.welvedex.PerfectStart.R;

public class JegsPerfectStart extends Activity {
    private Handler handler = new Handler();
    /**
     * Picks which runnable and schedule the touch listener uses; set by the two tree buttons on
     * the main menu before the tree layout is shown.
     */
    private boolean isProTree=true;
    private boolean soundon=true;
    private boolean showHelp=true;
    /**
     * True from a press until the final tick of its sequence, so a second press cannot schedule
     * overlapping ticks.
     */
    private boolean running=false;
    /**
     * Guards ACTION_UP so a release only records end after a press has armed a sequence.
     */
    private boolean released=true;
    /**
     * Stays 0 until the final light fires, then holds that moment in milliseconds; end likewise
     * stays 0 until the button is released.
     */
    private long start;
    private long end;
    /**
     * Delay digits in seconds, tenths, hundredths and thousandths, combined into milliseconds
     * wherever a time is computed.
     */
    private int one=0;
    private int ten=0;
    private int hundred=0;
    private int thousand=0;
    /**
     * Fixed milliseconds added to every offset on top of the user's digits.
     */
    private int fudgedelay = 80;
    private ImageView currentBG;
    /**
     * Ticks seen in the current sequence; both runnables share it and reset it to 0 after their
     * final tick.
     */
    public int count=0;
    /**
     * Read by onBackPressed to decide between returning to the main layout and leaving the
     * activity.
     */
    private boolean mainPage;
    GoogleAnalyticsTracker tracker;

    
    /**
     * Full tree, posted four times 500 ms apart: ticks one to three step the image to levels 2, 3
     * and 4, and the fourth is the final light.
     */
    public Runnable fullTimerTick = new Runnable() 
    {
        @Override
        public void run() 
        {
        	count++;
        	
            if(count==1) 
                currentBG.setImageLevel(2);
            else if(count==2) 
                currentBG.setImageLevel(3);
            else if(count==3) 
            	 currentBG.setImageLevel(4);
            else
            {
               	// A nonzero end means the button was released before this light, so the time is
               	// computed here. Example: release 200 ms early with all digits 0 gives (-200 + 80)
               	// / 1000 = -0.120 s, shown as red level 5.
               	if(end!=0)
            	{
               		start=System.currentTimeMillis();
               		TextView results = (TextView)findViewById(R.id.results);
            		double offset = one*1000 + ten * 100 + hundred * 10 + thousand + fudgedelay;
            		double time = ( (end + offset - start) / 1000.0);
            		if(time < 0)
            			currentBG.setImageLevel(5);
            		else
            			currentBG.setImageLevel(8);
            		if(results!=null)
            			results.setText(String.format("%.3f s", time));
        		}
               	else
               	{
               		 // Button still held: show the final light and stamp start so the release
               		 // handler can compute the time.
               		 currentBG.setImageLevel(8);
               		 start=System.currentTimeMillis();
               	}
               	// Drops any posts still pending and clears count and running so the next press
               	// starts a fresh sequence at level 2.
               	handler.removeCallbacks(fullTimerTick);
				handler = new Handler();
				count=0;
				running=false;
            }
        }
    };
    
    /**
     * Pro tree, posted at 1500, 1900 and 2300 ms, but the second tick is already final; its
     * removeCallbacks drops the 2300 ms post, so only level 6 precedes the result.
     */
    public Runnable proTimerTick = new Runnable() 
    {
        @Override
        public void run() 
        {
        	count++;
            if(count==1) 
                currentBG.setImageLevel(6);
            else
            {
            	if(end!=0)
            	{
            		start=System.currentTimeMillis();
            		TextView results = (TextView)findViewById(R.id.results);
             		double offset = one*1000 + ten * 100 + hundred * 10 + thousand + fudgedelay;
            		double time = ( (end + offset - start) / 1000.0);
            		// Level 7 is this tree's red light, in place of level 5 used by the full tree.
            		if(time < 0)
            			currentBG.setImageLevel(7);
            		else
            			currentBG.setImageLevel(8);
            		if(results!=null)
            			results.setText(String.format("%.3f s", time));
        		}
            	else
            	{
            		currentBG.setImageLevel(8);
            		start=System.currentTimeMillis();
            	}
               	handler.removeCallbacks(proTimerTick);
				handler = new Handler();
				count=0;
				running=false;
            }
           }
      };
      
     
     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The tracker is started before the page view here and the click events sent from the main
		// view.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-000000-0", this);
          
        setContentView(R.layout.main);
        
        tracker.trackPageView("/PerfectStartAppLaunch");
              
        // The delay digits and toggles saved in onStop are restored before startMainView runs,
        // so that view draws the sound button in its saved state.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if(settings!=null)
        {
	        one = settings.getInt("one", 0);
	        ten = settings.getInt("ten", 0);
	        hundred = settings.getInt("hundred", 0);
	        thousand = settings.getInt("thousand", 0);
	        soundon = settings.getBoolean("sound", true);
	        showHelp = settings.getBoolean("showHelp", true);
        }
        startMainView();

      }
      
      /**
       * Values are written before super.onStop; commit writes them synchronously.
       */
      @Override protected void onStop(){
         SharedPreferences settings = getPreferences(MODE_PRIVATE);
         if(settings!=null)
         {
	         SharedPreferences.Editor editor = settings.edit();
	         editor.putInt("one", one);
	         editor.putInt("ten", ten);
	         editor.putInt("hundred", hundred);
	         editor.putInt("thousand", thousand);
	         editor.putBoolean("sound", soundon);
	         editor.putBoolean("showHelp", showHelp);
	         

	         // Commit the edits!
	         editor.commit();
         }
         super.onStop();
          
       }
      
    
    /**
     * Wires the main layout's widgets, so it must run right after setContentView(R.layout.main):
     * findViewById only finds views in the current layout, and every swap back to this layout
     * calls it again.
     */
    private void startMainView() 
    {
    	
    	mainPage=true;
    	final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage("How to use the JEGS Perfect Start application:\n\nSelect the tree to practice \u2013 Pro or Full\n\nTo Play:\n\tHold the JEGS button down until the tree begins to cycle.  Release the button to clock your time. The goal is to have a perfect start (0.000) without a red light. Use the \"Options\" button to change your \"reaction time delay\" to dial yourself to a perfect 0.000");
		alertbox.setNeutralButton("Ok", null);

    	
    	Button soundButton = (Button)findViewById(R.id.sound);
		 // One listener serves both the button and its surrounding view, and it looks the button
		 // up itself; background level 1 marks sound off, level 0 on.
		 final View.OnClickListener soundToggle = new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) {
					Button soundButton = (Button)findViewById(R.id.sound);
					if(soundon)
					{
						soundon=false;
						soundButton.getBackground().setLevel(1);
					}
					else
					{
						soundon=true;
						soundButton.getBackground().setLevel(0);
					}
				}
			};
			
		soundButton.setOnClickListener(soundToggle);
		View soundView  = findViewById(R.id.soundView);
		soundView.setOnClickListener(soundToggle);
		
		// Brings the button's look in line with the soundon value restored from preferences.
		if(!soundon)
			soundButton.getBackground().setLevel(1);
		
		Button fullTreeButton = (Button)findViewById(R.id.fulltree);
        fullTreeButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				tracker.trackEvent("Clicks", "FullTree", "Clicked", 2);
				// The flag is set before the layout swap and is read later, at each press on the
				// tree.
				isProTree=false;
       			setContentView(R.layout.tree);
    			startTreeView();
			}
		});
               
        Button proTreeButton = (Button)findViewById(R.id.protree);
        proTreeButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				tracker.trackEvent("Clicks", "ProTree", "Clicked", 1);
				isProTree=true;
         		setContentView(R.layout.tree);
    			startTreeView();
			}
		});
        
        Button infoButton = (Button)findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				alertbox.show();
			}
		});
        
        
        Button optionsButton = (Button)findViewById(R.id.options);
        optionsButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				setContentView(R.layout.options);
				startOptionsView();
			}
		});
        
        View websiteButton = findViewById(R.id.jegsWebsite);
        websiteButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				 tracker.trackEvent("Clicks", "speedshop.example", "Clicked", 3);
				 Uri uri = Uri.parse("http://www.speedshop.example"); 
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 startActivity(intent);
			}
		});
       
               
    }
    
    /**
     * Wires the tree layout and, when sound is on, plays a clip once per visit.
     */
    private void startTreeView() 
    {
    	mainPage=false;
    	if(soundon)
        {
        	// A new player is created for each visit to the tree and is released once it has played.
        	MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.jeeegs);
        	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        	{
				@Override
				public void onCompletion(MediaPlayer player) 
				{
					player.release();
				}
        	});
        	mp.start();
        }
        currentBG = (ImageView)findViewById(R.id.background);

		Button jegsButton = (Button)findViewById(R.id.jegsButton);
		jegsButton.setOnTouchListener(new OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// A press while running is ignored, so the pending ticks keep their timing.
				if(event.getAction() == MotionEvent.ACTION_DOWN )
				{
					if(!running)
					{
						running=true;
						released=false;
						currentBG.setDrawingCacheEnabled(true);					
						currentBG.setImageLevel(1);
						// Both stamps are cleared so the ticks and the release handler can tell
						// which happened first.
						start=0;
						end=0;
						TextView results = (TextView)findViewById(R.id.results);
						results.setText("");
						if(isProTree)
						{
							// Pending posts are cleared before scheduling; all delays count from
							// this press.
							handler.removeCallbacks(proTimerTick);
							handler.postDelayed(proTimerTick, 1500);
							handler.postDelayed(proTimerTick, 1500+400);
							handler.postDelayed(proTimerTick, 1500+400+400);
						}
						else
						{
							handler.removeCallbacks(fullTimerTick);
							// Full tree ticks land at 1500, 2000, 2500 and 3000 ms after the
							// press.
							handler.postDelayed(fullTimerTick,1500);
							handler.postDelayed(fullTimerTick,1500+500);
							handler.postDelayed(fullTimerTick,1500+500+500);
							handler.postDelayed(fullTimerTick,1500+500+500+500);
						}
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP && !released)
				{
					released=true;
					// end is stamped whether the release comes before or after the final light.
					end=System.currentTimeMillis();
	        		// A nonzero start means the final light already fired. Example: release 250 ms
	        		// after it with digits 0.500 gives (250 + 580) / 1000 = 0.830 s.
	        		if(start!=0)
	            	{
						TextView results = (TextView)findViewById(R.id.results);
	             		double offset = one*1000 + ten * 100 + hundred * 10 + thousand + fudgedelay; 
	            		double time = ( (end + offset - start) / 1000.0);
	            		results.setText(String.format("%.3f s", time));
	            		released=false;
	            	}
				}
					
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}


        });

		
		// The back layout and the back button both return to the main view.
		LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.backButtonLayout);
        backButtonLayout.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				setContentView(R.layout.main);
				startMainView();
			}
    	});
    	
    	Button backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() 
    	{
            @Override
            public void onClick(View v) 
            {
            	setContentView(R.layout.main);
    			startMainView();
            }
        });
        
        // The tree layout has its own info button, so the help dialog is built again for it.
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage("How to use the JEGS Perfect Start application:\n\nSelect the tree to practice \u2013 Pro or Full\n\nTo Play:\n\tHold the JEGS button down until the tree begins to cycle.  Release the button to clock your time. The goal is to have a perfect start (0.000) without a red light. Use the \"Options\" button to change your \"reaction time delay\" to dial yourself to a perfect 0.000");
		alertbox.setNeutralButton("Ok", null);
		
        Button infoButton = (Button)findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				alertbox.show();
			}
		});

    }
    
    /**
     * Whenever the menu is about to show, the app returns to the main view instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) 
    {
    	
        setContentView(R.layout.main);
		startMainView();
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onBackPressed () 
    {
    	// From the tree or options view, back returns to the main view; only on the main view does
    	// the default handling run.
    	if(!mainPage)
    	{
    		setContentView(R.layout.main);
    		startMainView();
    	}
    	else
    		super.onBackPressed();
   
    }
    
    /**
     * Wires the options layout so the four pickers can never exceed a 1.500 s delay.
     */
    private void startOptionsView()
    {
    	mainPage=false;
    	NumberPicker ones = (NumberPicker)findViewById(R.id.ones);
        // The seconds digit is limited to 0 or 1; with 1, tenths stop at 5, and with 1.5 the lower
        // digits are locked to 0.
        ones.setRange(0,1);
        ones.setCurrent(one);
        ones.setOnChangeListener(new NumberPicker.OnChangedListener() {
			
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal)
			{
				NumberPicker tenths = (NumberPicker)findViewById(R.id.tenths);
				if(newVal==1)
				{
					// Switching seconds to 1 clamps tenths, for example 8 becomes 5, and a
					// resulting 5 locks the lower digits to 0..0.
					int temp = tenths.getCurrent();
					tenths.setRange(0,5);
					tenths.setCurrent(Math.min(temp, 5));
					if(tenths.getCurrent()==5)
					{
						NumberPicker hundredths = (NumberPicker)findViewById(R.id.hundredths);
				 		NumberPicker thousandths = (NumberPicker)findViewById(R.id.thousandths);
				 		hundredths.setRange(0, 0);
		        		thousandths.setRange(0,0);
					}
				}
				else
				{
					// Switching back to 0 reopens all three lower ranges to 0..9 while keeping
					// their current values.
					int temp = tenths.getCurrent();
					tenths.setRange(0,9);
					tenths.setCurrent(temp);
					
					NumberPicker hundredths = (NumberPicker)findViewById(R.id.hundredths);
			 		NumberPicker thousandths = (NumberPicker)findViewById(R.id.thousandths);
					temp = hundredths.getCurrent();
					hundredths.setRange(0,9);
					hundredths.setCurrent(temp);
	        		temp=thousandths.getCurrent();
	        		thousandths.setRange(0,9);
	        		thousandths.setCurrent(temp);
				}
				
			}
		});
        
        
        NumberPicker tenths = (NumberPicker)findViewById(R.id.tenths);
       
        // Initial ranges reproduce the same caps from the saved digits; for example 1.5xx opens
        // with hundredths and thousandths limited to 0.
        tenths.setRange(0,one==1 ? 5 : 9);
        tenths.setCurrent(ten);
        
        tenths.setOnChangeListener(new NumberPicker.OnChangedListener() {
			
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal)
			{
				NumberPicker ones = (NumberPicker)findViewById(R.id.ones);
				// Tenths only affect the lower digits when seconds is 1: reaching 5 locks them,
				// and leaving 5 reopens them.
				if(ones.getCurrent()==1)
				{
					NumberPicker hundredths = (NumberPicker)findViewById(R.id.hundredths);
					NumberPicker thousandths = (NumberPicker)findViewById(R.id.thousandths);
					if(newVal==5)
					{
						hundredths.setRange(0,0);
						thousandths.setRange(0,0);
					}
					else if(oldVal==5)
					{
						hundredths.setRange(0,9);
						thousandths.setRange(0,9);
					}
				}
				
			}
		});
        
        NumberPicker hundredths = (NumberPicker)findViewById(R.id.hundredths);
        hundredths.setRange(0,one==1 && ten==5 ? 0 : 9);
        hundredths.setCurrent(hundred);
        
        NumberPicker thousandths = (NumberPicker)findViewById(R.id.thousandths);
        thousandths.setRange(0,one==1 && ten==5 ? 0 : 9);
        thousandths.setCurrent(thousand);
                
    	Button optionsButton = (Button)findViewById(R.id.updateReactionTime);
        optionsButton.setOnClickListener(new OnClickListener() 
    	{
    		@Override
            public void onClick(View v) 
            {
    			// Picker values reach the fields only here; leaving by back discards them, and
    			// they are saved to preferences only in onStop.
    			NumberPicker ones = (NumberPicker)findViewById(R.id.ones);
				one = ones.getCurrent();
    			NumberPicker tenths = (NumberPicker)findViewById(R.id.tenths);
				ten = tenths.getCurrent();
				NumberPicker hundredths = (NumberPicker)findViewById(R.id.hundredths);
				hundred = hundredths.getCurrent();
				NumberPicker thousandths = (NumberPicker)findViewById(R.id.thousandths);
				thousand = thousandths.getCurrent();
				
				
				setContentView(R.layout.main);
    			startMainView();
            }
        });

    }

}
