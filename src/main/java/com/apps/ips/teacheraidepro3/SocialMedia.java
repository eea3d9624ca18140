/*
 * Shows five tappable cards, each opening a social-media or help page through an ACTION_VIEW
 * intent. onCreate reads darkMode and deviceType from the launching intent and builds the toolbar.
 * It then builds every card in one loop, after which it wires each card's click and sets its icon,
 * title and description by index. Phones are held to portrait. The finished cards go into one
 * scrolling column or, when the screen is at least 650 dp wide, into two columns of three and two.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.util.TextBuilders;

public class SocialMedia extends AppCompatActivity {
	
	/**
	 * density converts dp to pixels for all sizes below; screenWidthDp chooses between one and two
	 * columns.
	 */
	public float density;
	public int screenWidth, screenWidthDp, padding; 
	public String deviceType;
	public boolean darkMode = false;
	
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);   
		
		TypedValue outValue = new TypedValue();
		// Resolves the borderless ripple attribute; its resourceId becomes the background of each
		// card's clickable row in the loop below.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true); 
		
		// Extras are required: darkMode comes from the caller rather than stored preferences, and
		// deviceType must be non-null because equals is called on it.
		Bundle extras = getIntent().getExtras();
		extras.getString("market");
		deviceType = extras.getString("deviceType");
		darkMode = extras.getBoolean("darkMode");
        
        if(darkMode){
			setTheme(R.style.AppThemeDark);
		}else{
			setTheme(R.style.AppTheme);
		}
        density = getResources().getDisplayMetrics().density;
        padding = (int)(density * 5);
        
        // Only "ltablet" and "mtablet" may rotate; any other value locks the screen to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		// Pixel width converted to dp. For example, 1080 px at density 2.625 gives 411 dp (one
		// column), while 1600 px at density 2.0 gives 800 dp (two columns).
		screenWidthDp = (int)(screenWidth / density);
		
		ScrollView scroll = new ScrollView(this);
		scroll.setScrollbarFadingEnabled(false);
		LinearLayout tempLayout = new LinearLayout(this);
		tempLayout.setOrientation(LinearLayout.VERTICAL);
		tempLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		tempLayout.setPadding(padding, padding, padding, padding);
		tempLayout.setClipToPadding(false);
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		if(darkMode){
			rootLayout.setBackgroundColor(Color.BLACK);
		}else{
	 		rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
		}
		
		Toolbar toolbar = new Toolbar(this);
		getDelegate().setSupportActionBar(toolbar);
		Drawable back_arrow = getDrawable(R.drawable.vector_arrow_back);
		if(darkMode){
			toolbar.setBackgroundColor(Color.BLACK);
			toolbar.setTitleTextColor(Color.WHITE);
			back_arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}else{
	 		toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
			toolbar.setTitleTextColor(Color.DKGRAY);
			back_arrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(back_arrow);
		getSupportActionBar().setTitle(getString(R.string.SocialMedia));
		rootLayout.addView(toolbar);	
		if(!darkMode){
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
		}else{
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
			getWindow().setStatusBarColor(Color.BLACK);
		}
		
		scroll.addView(tempLayout);
		rootLayout.addView(scroll);
		
		int count;
		
		// The arrays have eight slots, but only indices 0 to 4 are built. The click wiring and
		// text below index them directly, so count must stay at least 5.
		final LinearLayout cards[] = new LinearLayout[8];
		final LinearLayout cardLayouts[] = new LinearLayout[8];
		LinearLayout innerLayouts[] = new LinearLayout[8];
		TextView cardTitle[] = new TextView[8];
		TextView cardDescription[] = new TextView[8];
		ImageView icon[] = new ImageView[8];
		TextView tempTextView[] = new TextView[8];
		
		// Sizes are in dp converted to pixels. At density 2.0 a card is 600 px wide, its clickable
		// row is 200 px high and the icon and description padding is 20 px.
		int cardPadding = (int)(10 * density);
		int cardWidth = (int)(300 * density);
		int cardHeight = (int)(100 * density);
		
		count = 5;
		for(int i = 0; i < count; i++){
			// Each card nests three layers: cards[i] carries the rounded background and elevation,
			// cardLayouts[i] is the clickable row with the ripple, and innerLayouts[i] stacks the
			// title over the description beside the icon.
			cards[i] = new LinearLayout(this);
			cards[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
			// In dark mode the rounded background is multiplied by grey rgb(50, 50, 50) to darken
			// it.
			if(darkMode){ cards[i].getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);  }
			cards[i].setGravity(Gravity.CENTER_VERTICAL);
			TextBuilders.setLayoutSize(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT, cards[i]);
			cards[i].setElevation(5);
			
			cardLayouts[i] = new LinearLayout(this);
			cardLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
			cardLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
			TextBuilders.setLayoutSize(cardWidth, cardHeight, cardLayouts[i]);
			cardLayouts[i].setClickable(true);
			cardLayouts[i].setBackgroundResource(outValue.resourceId);
	
			innerLayouts[i] = new LinearLayout(this);
			innerLayouts[i].setOrientation(LinearLayout.VERTICAL);
			innerLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
		
			cardTitle[i] = new TextView(this);
			cardTitle[i].setTextSize(20);
			if(darkMode){
				cardTitle[i].setTextColor(Color.rgb(210, 210, 210));
			}else{
				cardTitle[i].setTextColor(Color.rgb(50, 50, 50));
			}
			
			// A blank 14 sp line used as vertical space after a card.
			tempTextView[i] = new TextView(this);
			tempTextView[i].setText(" ");
			tempTextView[i].setTextSize(14);
			
			cardDescription[i] = new TextView(this);
			cardDescription[i].setTextSize(14);
			if(darkMode){
				cardDescription[i].setTextColor(Color.rgb(180, 180, 180));
			}else{
				cardDescription[i].setTextColor(Color.rgb(100, 100, 100));
			}
			cardDescription[i].setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
			
			icon[i] = new ImageView(this);
			icon[i].setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
			cardLayouts[i].addView(icon[i]);
			cardLayouts[i].addView(innerLayouts[i]);
			innerLayouts[i].addView(cardTitle[i]);
			innerLayouts[i].addView(cardDescription[i]);
			cards[i].addView(cardLayouts[i]);
		}
		
		// Listeners go on cardLayouts rather than cards, so the ripple background on that same
		// view shows the touch.
		cardLayouts[0].setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	boolean facebook_installed = false;
		    	
		    	try{
					getPackageManager().getApplicationInfo("com.facebook.katana", 0);
					facebook_installed = true;
				}catch(PackageManager.NameNotFoundException e){
					
				}

		    	if (facebook_installed) {
		    	    Uri uri = Uri.parse("fb://page/000000000000000"); 
		    	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
		    	}else{
		    		Uri uri = Uri.parse("http://www.facebook.com/ExampleClassApp");
		    	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
		    	}
		    	
		    }
		});
		
		cardLayouts[1].setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				Uri uri = Uri.parse("https://twitter.com/ExampleClassApp");
		    	startActivity(new Intent(Intent.ACTION_VIEW, uri));   
		    }
		});
		
		cardLayouts[2].setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Intent videoClient = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID"));
				startActivity(videoClient);	
		    	
		    }
		});
		
		cardLayouts[3].setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	Uri uri = Uri.parse("https://pinterest.com/exampleclassapp/"); 
		    	startActivity(new Intent(Intent.ACTION_VIEW, uri));  
		    }
		});
		
		cardLayouts[4].setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	Uri uri = Uri.parse("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/view"); 
		    	startActivity(new Intent(Intent.ACTION_VIEW, uri));		
		    }
		});
		
		
		// Card content uses the same indices as the click handlers, so reordering one set without
		// the other pairs an icon and title with the wrong link.
		icon[0].setImageResource(R.drawable.socialmedia_facebook);
		cardTitle[0].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.Facebook)).toString());
		cardDescription[0].setText(getString(R.string.FacebookDescription));
		
		icon[1].setImageResource(R.drawable.socialmedia_twitter);
		cardTitle[1].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.FollowOnTwitter)).toString());
		cardDescription[1].setText(getString(R.string.TwitterDescription));
		
		icon[2].setImageResource(R.drawable.socialmedia_youtube);
		cardTitle[2].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.YouTubeHelpVideos)).toString());
		cardDescription[2].setText(getString(R.string.YouTubeDescription));
		
		icon[3].setImageResource(R.drawable.socialmedia_pinterest);
		cardTitle[3].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.PinterestTips)).toString());
		cardDescription[3].setText(getString(R.string.PinterestDescription));
		
		icon[4].setImageResource(R.drawable.socialmedia_drive);
		cardTitle[4].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.DriveTitle)).toString());
		cardDescription[4].setText(getString(R.string.DriveDescription));
		
		// For the two-column layout, the right column gets double left padding as the gap between
		// columns and double bottom padding; at density 2.0 that is 40 px.
		int tempPadding = (int)(10 * density);
		
		LinearLayout leftLayout = new LinearLayout(this);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.setClipToPadding(false);
		leftLayout.setPadding(tempPadding, tempPadding, tempPadding, tempPadding);
		
		LinearLayout rightLayout = new LinearLayout(this);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		rightLayout.setClipToPadding(false);
		rightLayout.setPadding(tempPadding*2, tempPadding, tempPadding, (int)(tempPadding*2));
		
		LinearLayout combinedLayout = new LinearLayout(this);
		combinedLayout.setOrientation(LinearLayout.HORIZONTAL);
		combinedLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		combinedLayout.addView(leftLayout);
		combinedLayout.addView(rightLayout);
		
		// Below 650 dp, all five cards stack with a spacer after each. Otherwise cards 0 to 2 go
		// left and 3 and 4 go right, with no spacer after the last right card, and the pair is
		// centered in the scrolling layout.
		if(screenWidthDp < 650){
			for(int i = 0; i < 5; i++){
				tempLayout.addView(cards[i]);
				tempLayout.addView(tempTextView[i]);
			}
		}else{
			leftLayout.addView(cards[0]);
			leftLayout.addView(tempTextView[0]);
			leftLayout.addView(cards[1]);
			leftLayout.addView(tempTextView[1]);
			leftLayout.addView(cards[2]);
			leftLayout.addView(tempTextView[2]);
			rightLayout.addView(cards[3]);
			rightLayout.addView(tempTextView[3]);
			rightLayout.addView(cards[4]);
			tempLayout.addView(combinedLayout);
		}
		
		setContentView(rootLayout);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toolbar's up arrow arrives as android.R.id.home and closes this screen; other items
		// fall through to the superclass.
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
        }
        return super.onOptionsItemSelected(item);
    }
}
