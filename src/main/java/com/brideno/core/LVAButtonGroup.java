package com.brideno.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;

/**
 * Creates a group of buttons with touch indicators
 */
public class LVAButtonGroup 
{
	private Activity mainActivity;                           // Reference to the Activity
	private LVADrawRectangle[] leftIndicator;                // Array of indicators on the left hand side of the buttons
	private LVADrawRectangle[] rightIndicator;               // Array of indicators on the right hand side of the buttons
	private double[] rightIndicatorCorrections;              // Used to correct the location of the right hand buttons if needed
	private String[] videoTitle;                             // Array of video titles for each button
	private String[] menuToGoTo;                             // Array of menus for each button to go to when touched
	private String packageExtra;                             // Used when launching activities to specify the app package
	private int[] indicatorImages;                           // To contain references to all of the indicator images for the buttons
	private int numberOfButtons;                             // Number of buttons in group (used when creating an array of buttons)
	private String[] videoInTime;                            // Array of in-times for videos at each button
	private int uniqueId;                                    // The number used to calculate the ids of the elements within the button group layout
	private int groupType;                                   // Used to specify a horizontal button group (1) or a vertical button group (2)
	private double leftMargin;                               // The left margin for overall button group (portion of screen)
	private double topMargin;                                // The top margin for overall button group (portion of screen)
	private double buttonWidth;                              // The button width (portion of screen)
	private double buttonHeight;                             // The button height (portion of screen)
	private double leftIndicatorLeftMargin;                  // The left hand indicator left margin
	private double leftIndicatorRightMargin;                 // The left hand indicator right margin
	private double rightIndicatorLeftMargin;                 // The right hand indicator left margin
	private double rightIndicatorRightMargin;                // The right hand indicator right margin
	private double indicatorHeight;                          // The indicator height
	private double indicatorTopOffset;                       // The offset of the indicators from the top of the button group
	private int indicatorColor;                              // The color of the button indicators
	private String[] buttonText;                             // Array of text for buttons
	private int padding;                                     // Padding between buttons (for a vertical button group)
	private int buttonColor;                                 // The color of the buttons
	private int buttonTextColor;                             // The color of the button text
	private double buttonTextSize;                           // The size of text for the buttons
	
	// Constructor
	public LVAButtonGroup(Activity mainActivity)
	{
		// Store reference to Activity
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Sets up the button group and adds it to the main layout
	 */
	public void setUpButtonGroup(RelativeLayout relLayout)
	{
		// Set appropriate size for button group given number of buttons

		setPositionSizeAndIndicators(relLayout);
		
		// Place image indicators (if any)
		
		setUpIndicatorImages(relLayout);
	}
	
	/**
	 * Sets the position, margins and size of the button and adds them to a linear layout 
	 */
	@SuppressLint("NewApi")
	public void setPositionSizeAndIndicators(RelativeLayout relLayout)
	{
		// Determine the dimensions of the button group (as percentage of screen size)
		
		int buttonGroupWidth;
		int buttonGroupHeight;
		// Every fraction below is scaled by these values. The height excludes the action bar and
		// status bar (see getScreenSize), so 0.5 means half the usable height, not half the
		// display.
		int screenSize[] = getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		
		// Horizontal groups multiply the width by the button count, vertical groups the height,
		// and both add headroom. Example: 3 horizontal buttons of width 0.2 on a 1080 px screen
		// give round(0.2 * 3 * 1080 * 1.08) = 700 px. A groupType other than 1 takes the vertical
		// sizes here, but only types 1 and 2 get buttons below.
		if (groupType == 1)
		{
			buttonGroupWidth = (int) Math.round(buttonWidth * numberOfButtons * screenWidth * 1.08);
			buttonGroupHeight = (int) Math.round(buttonHeight * screenHeight * 1.08);
		}
		else
		{
			buttonGroupWidth = (int) Math.round(buttonWidth * screenWidth * 1.1);
			buttonGroupHeight = (int) Math.round(buttonHeight * numberOfButtons * screenHeight * 1.35);
		}
		
		// Create a relative layout item to hold the button group
		
		RelativeLayout newRelLayout = new RelativeLayout(mainActivity);
	
		// Create params for a new relative layout
	
		RelativeLayout.LayoutParams buttonGroupParams = new RelativeLayout.LayoutParams(buttonGroupWidth, buttonGroupHeight);
	
		// Add margins to a new button group
	
		buttonGroupParams.leftMargin = (int) Math.round(leftMargin * screenWidth);
		buttonGroupParams.topMargin = (int) Math.round(topMargin * screenHeight);
		// processTouchEvent finds this layout and the linear layout only through these derived
		// ids. setUpButtonGroup must therefore run before touches are processed, and uniqueId must
		// not change in between.
		newRelLayout.setId(getRelativeLayoutId());
	
		// Create a linear layout element for button group
	
		LinearLayout linearLayout = new LinearLayout(mainActivity);
		linearLayout.setId(getLinearLayoutId());
	
		// Horizonal or vertical depending on group style
	
		if (groupType == 1)
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		else if (groupType == 2)
			linearLayout.setOrientation(LinearLayout.VERTICAL);	
	
		// Params for linear layout
	
		RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	
		// Determine width and height of buttons, indicators and offsets for right-hand indicator
	
		int buttonPixelWidth = (int) Math.round(buttonWidth * screenWidth);
		int buttonPixelHeight = (int) Math.round(buttonHeight * screenHeight);
		int leftIndicatorLeftPixelMargin = (int) Math.round(leftIndicatorLeftMargin * screenWidth);
		int leftIndicatorRightPixelMargin = (int) Math.round(leftIndicatorRightMargin * screenWidth);
		int rightIndicatorLeftPixelMargin = (int) Math.round(rightIndicatorLeftMargin * screenWidth);
		int rightIndicatorRightPixelMargin = (int) Math.round(rightIndicatorRightMargin * screenWidth);
		int indicatorPixelHeight = (int) Math.round(indicatorHeight * screenHeight);
		int indicatorPixelTopOffset = (int) Math.round(indicatorTopOffset * screenHeight);

		// Calculate correction to right-hand indicators

		int[] totalRightCorrection = new int[numberOfButtons];
		Arrays.fill(totalRightCorrection, 0);

		// Corrections are optional and shift only the right-hand frames. Only the first
		// min(numberOfButtons, length) entries are read; missing entries stay 0 and extra ones are
		// ignored. Example: 0.01 on a 1080 px width moves that frame 11 px.
		if (rightIndicatorCorrections != null)
			for (int j = 0; j < Math.min(numberOfButtons, rightIndicatorCorrections.length); j++)
				totalRightCorrection[j] = (int) Math.round(rightIndicatorCorrections[j] * screenWidth);
		
		// Create an array of indicator objects
		
		leftIndicator = new LVADrawRectangle[numberOfButtons];
		// Indicators are only built here, not attached. processTouchEvent adds and removes them on
		// this group's RelativeLayout, so their coordinates are relative to the group's top-left
		// corner.
		rightIndicator = new LVADrawRectangle[numberOfButtons];
		
		// Create horizontal button layout
		
		if (groupType == 1)
		{
			// Add buttons to button group
		
			for (int j = 0; j < numberOfButtons; j++)
			{
				Button newButton = new Button(mainActivity);	
				
				// Horizontal buttons get only a size: no text, id, background or listener. They
				// react to touches only through processTouchEvent, which finds them by child
				// index.
				LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(buttonPixelWidth, buttonPixelHeight);
				newButton.setLayoutParams(btnLayoutParams);
					
				// Add a new left hand indicator and place on button
					
				leftIndicator[j] = new LVADrawRectangle(mainActivity, leftIndicatorLeftPixelMargin + (j * buttonPixelWidth), indicatorPixelTopOffset, leftIndicatorRightPixelMargin + (j * buttonPixelWidth), indicatorPixelTopOffset + indicatorPixelHeight, indicatorColor);
				rightIndicator[j] = new LVADrawRectangle(mainActivity, rightIndicatorLeftPixelMargin + (j * buttonPixelWidth) + totalRightCorrection[j], indicatorPixelTopOffset, rightIndicatorRightPixelMargin + (j * buttonPixelWidth) + totalRightCorrection[j], indicatorPixelTopOffset + indicatorPixelHeight, indicatorColor);
				
	            // Add the buttons to the layout

	            linearLayout.addView(newButton);
	        }
        }
        else if (groupType == 2)
        {
            for (int j = 0; j < numberOfButtons; j++)
            {
                Button newButton = new Button(mainActivity);

                // Attach a listener to the button

                newButton.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // Retrieve button text

                            Button eventButton = (Button) v;
                            String eventButtonText = eventButton.getText().toString();

                            // Process button touch

                            ((LVAButtonTouchHandler) mainActivity).processButtonTouch(eventButtonText);
                        }

                        return false;
                    }
                });

                newButton.setText(buttonText[j]);
                newButton.setTextColor(Color.parseColor("#FFFFFF"));
                newButton.setId(uniqueId);
                // Text size is in raw pixels, as a fraction of the usable height, and truncated
                // rather than rounded. Example: 0.03 of 1680 px gives 50 px.
                newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (buttonTextSize * (double) screenHeight));

				// All five stops come from the same HSV value, so the normal background draws as a
				// flat fill of buttonColor.
				int[] colors = new int[5];
				float[] hsv = new float[3];
				Color.colorToHSV(buttonColor, hsv);
				int gradientEndColor = Color.HSVToColor(hsv);
				colors[0] = gradientEndColor;
				colors[4] = Color.HSVToColor(hsv);
				colors[1] = Color.HSVToColor(hsv);
				colors[2] = Color.HSVToColor(hsv);
				colors[3] = Color.HSVToColor(hsv);

				GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
				gradient.setShape(GradientDrawable.RECTANGLE);
				
				GradientDrawable gradientPressed = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{buttonColor, buttonColor});
				
				double radius = 0.005;
				double radiusHeight = (double) screenHeight;
				// The corner radius scales with the usable height. Example: 0.005 * 1680 = 8.4,
				// rounded to 8 px.
				gradient.setCornerRadius((int) Math.round(radius * radiusHeight));
				gradientPressed.setCornerRadius((int) Math.round(radius * radiusHeight));
				
				StateListDrawable buttonState = new StateListDrawable();
				// A StateListDrawable uses the first state that matches. The pressed entry must
				// come before WILD_CARD, which matches every state.
				buttonState.addState(new int[]{android.R.attr.state_pressed}, gradientPressed);
				buttonState.addState(StateSet.WILD_CARD, gradient);
				
				// setBackground exists only from API 16, so older devices need the deprecated
				// call.
				if (Build.VERSION.SDK_INT < 16)
					newButton.setBackgroundDrawable(buttonState);
				else
					newButton.setBackground(buttonState);
				
				LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(buttonPixelWidth, buttonPixelHeight);
				// Top and bottom margins both get padding, so neighbouring buttons sit 2 * padding
				// apart. The frames below step by buttonPixelHeight plus that gap.
				btnLayoutParams.setMargins(0, padding, 0, padding);
				btnLayoutParams.height = buttonPixelHeight;
				newButton.setLayoutParams(btnLayoutParams);
				
				// Add a new left hand indicator and place on button

				leftIndicator[j] = new LVADrawRectangle(mainActivity, leftIndicatorLeftPixelMargin, indicatorPixelTopOffset + (j * (buttonPixelHeight + 2 * padding)), leftIndicatorRightPixelMargin, indicatorPixelTopOffset + (j * (buttonPixelHeight + 2 * padding)) + indicatorPixelHeight, indicatorColor);
				rightIndicator[j] = new LVADrawRectangle(mainActivity, rightIndicatorLeftPixelMargin + totalRightCorrection[j], indicatorPixelTopOffset + (j * (buttonPixelHeight + 2 * padding)), rightIndicatorRightPixelMargin + totalRightCorrection[j], indicatorPixelTopOffset + (j * (buttonPixelHeight + 2 * padding)) + indicatorPixelHeight, indicatorColor);

                // Add the buttons to the layout

                linearLayout.addView(newButton);
            }
        }
	
		// Add linear layout to relative layout and add button group to main layout
	
		newRelLayout.addView(linearLayout, linearLayoutParams);
		relLayout.addView(newRelLayout, buttonGroupParams);
	}
	
	/**
	 * Creates a set of indicator images to be stacked on top of button images (used to
	 * highlight buttons when pressed).
	 */
	public void setUpIndicatorImages(RelativeLayout relLayout)
	{
		// inSampleSize 2 decodes at half width and half height, a quarter of the pixels. The
		// images start hidden, and processTouchEvent shows them.
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inSampleSize = 2;
		
		if (indicatorImages != null)
		{
			for (int j = 0; j < indicatorImages.length; j++)
			{
				ImageView img = new ImageView(mainActivity);
				img.setAdjustViewBounds(true);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				img.setLayoutParams(imgParams);
				img.setVisibility(View.INVISIBLE);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setImageBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), getIndicatorImages()[j], bfo));
				// The view id is the drawable resource id itself, and processTouchEvent looks each
				// image up by that id and button index. When set, the array needs at least
				// numberOfButtons distinct entries, in button order.
				img.setId(indicatorImages[j]);
				// These images are added to the outer layout after the group (see
				// setUpButtonGroup), so each one is drawn above the buttons.
				relLayout.addView(img);
			}
		}
	}
	
	/**
	 * Processes touch event on button group (checks to see if button was touched).
	 * When button is touched, an appropriate indicator will need to light up.
	 * @param event Touch event to be processed
	 */
	public String processTouchEvent(MotionEvent event)
	{
		// Returns "" when the touch lies on no button, after clearing every frame and image.
		// Returns the button's text when ACTION_UP reached processButtonTouch. Returns
		// "buttontouchinprogress" otherwise, including an ACTION_UP that started an activity.
		Log.d("BRIDENO", "LVAButtonGroup processTouchEvent()");
		
		// Create reference to main relative layout and linear layout (button group)
		
		RelativeLayout mainLayout = (RelativeLayout) mainActivity.findViewById(getRelativeLayoutId());
		LinearLayout buttonGroup = (LinearLayout) mainActivity.findViewById(getLinearLayoutId());
		
		// Variables
		
		Object eventObject = event;
		int eventAction = ((MotionEvent) eventObject).getAction();
		// Raw coordinates are compared with each button's global visible rect, not with
		// coordinates local to the group.
		float eventX = ((MotionEvent) eventObject).getRawX();
		float eventY = ((MotionEvent) eventObject).getRawY();
		Rect outRect = new Rect();
		Boolean touchWasInRange = false;
		
        Log.d("BRIDENO", "Event x - " + eventX);
        Log.d("BRIDENO", "Event y - " + eventY);
		
		// Determine which button, if any, has been touched
		
		for (int j = 0; j < numberOfButtons; j++)
		{
            // A missing layout or missing indicator image view throws NullPointerException here.
            // It is printed for that button and the loop moves on, so that button does not count
            // as touched.
            try
            {
                buttonGroup.getChildAt(j).getGlobalVisibleRect(outRect);

                Log.d("BRIDENO", "Button " + j + " - Start x - " + outRect.left);
                Log.d("BRIDENO", "Button " + j + " - End x - " + outRect.right);
                Log.d("BRIDENO", "Button " + j + " - Start y - " + outRect.top);
                Log.d("BRIDENO", "Button " + j + " - End y - " + outRect.bottom);

                if (outRect.contains((int) eventX, (int) eventY))
                {
                    touchWasInRange = true;
                    Log.d("BRIDENO", "Button was touched!");
                    switch (eventAction)
                    {
                        // DOWN shows only the indicator image; the frames appear on the first MOVE
                        // over a button.
                        case MotionEvent.ACTION_DOWN:

                            // Turn on indicator image for selected button

                            if (indicatorImages != null)
                                mainActivity.findViewById(indicatorImages[j]).setVisibility(View.VISIBLE);

                            break;

                        case MotionEvent.ACTION_MOVE:

                            // Set up indicator for selected button, clear indicators on other buttons

                            for (int k = 0; k < numberOfButtons; k++)
                            {
                                // Every frame is removed before one pair is added. addView throws
                                // IllegalStateException for a view that already has a parent, and
                                // removing a view that is not attached has no effect.
                                mainLayout.removeView(getLeftIndicator()[k]);
                                mainLayout.removeView(getRightIndicator()[k]);
                            }

                            mainLayout.addView(getLeftIndicator()[j]);
                            mainLayout.addView(getRightIndicator()[j]);

                            if (indicatorImages != null)
                            {
                                // Turn off all indicator images

                                for (int k = 0; k < numberOfButtons; k++)
                                    mainActivity.findViewById(indicatorImages[k]).setVisibility(View.INVISIBLE);

                                // Turn on indicator image for selected button

                                mainActivity.findViewById(indicatorImages[j]).setVisibility(View.VISIBLE);
                            }

                            break;

                        // On release the first non-empty entry wins: the class name in menuToGoTo,
                        // then videoTitle, then the button text handed to the Activity. An empty
                        // string means that entry is unset for the button.
                        case MotionEvent.ACTION_UP:

                            // Clear all indicator frames

                            for (int k = 0; k < buttonGroup.getChildCount(); k++)
                            {
                                mainLayout.removeView(getLeftIndicator()[k]);
                                mainLayout.removeView(getRightIndicator()[k]);
                            }

                            // Turn off indicator images (if any)

                            if (indicatorImages != null)
                                for (int k = 0; k < buttonGroup.getChildCount(); k++)
                                    mainActivity.findViewById(indicatorImages[k]).setVisibility(View.INVISIBLE);

                            // Respond to touch event

                            if (getMenuToGoTo() != null && !"".equals(getMenuToGoTo()[j]))
                            {
                                // A class name that cannot be loaded or started is printed, and no
                                // navigation happens.
                                try
                                {
                                    Intent intent = new Intent(mainActivity, Class.forName(getMenuToGoTo()[j]));
                                    mainActivity.startActivity(intent);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                            else if (getVideoTitle() != null && !"".equals(getVideoTitle()[j]))
                            {
                                Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
                                intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", getVideoTitle()[j]);
                                intent.putExtra("com.brideno.EXTRA_PACKAGE", packageExtra);

                                if (getVideoInTime() != null)
                                {
                                    Log.i("BRIDENO", "Video In Time - " + getVideoInTime()[j]);
                                    intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", getVideoInTime()[j]);
                                }
                                else
                                {
                                    Log.i("BRIDENO", "Video In Time - 0");
                                    // Without in-times every video starts at "0", passed as a
                                    // string like the per-button values.
                                    intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
                                }
                                //Finally call the activity and start playback
                                mainActivity.startActivity(intent);
                            }
                            else
                            {
                                // Process button press

                                String eventButtonText = getButtonText()[j];

                                ((LVAButtonTouchHandler) mainActivity).processButtonTouch(eventButtonText);

                                return eventButtonText;
                            }

                            break;
                    }
                }
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
            }
		}
		
		// Reached when the touch hit no button, for example a touch inside the group's area but
		// between buttons. Every frame and image is cleared.
		if (!touchWasInRange)
		{
			// Remove frames from the layout when the button is touched but
			// at a point which is not actually on the button image.
			
			for (int j = 0; j < numberOfButtons; j++)
			{
				mainLayout.removeView(getLeftIndicator()[j]);
				mainLayout.removeView(getRightIndicator()[j]);
			}
				
			// Turn off all indicator images (if any)
					
			if (indicatorImages != null)
				for (int j = 0; j < numberOfButtons; j++)
					mainActivity.findViewById(indicatorImages[j]).setVisibility(View.INVISIBLE);
			
			// Finish processing touch event for this button group
			
			return "";
		}
		else
			return "buttontouchinprogress";
	}

	// Get the left margin
	
	public double getLeftMargin()
	{
		return leftMargin;
	}
	
	// Set the left margin
	
	public void setLeftMargin(double newLeftMargin)
	{
		leftMargin = newLeftMargin;
	}
	
	// Get the top margin
	
	public double getTopMargin()
	{
		return topMargin;
	}
	
	// Set the top margin
	
	public void setTopMargin(double newTopMargin)
	{
		topMargin = newTopMargin;
	}
	
	// Get the button width
	
	public double getButtonWidth()
	{
		return buttonWidth;
	}
	
	// Set the button width
	
	public void setButtonWidth(double newButtonWidth)
	{
		buttonWidth = newButtonWidth;
	}
	
	// Get the button height
	
	public double getButtonHeight()
	{
		return buttonHeight;
	}
	
	// Set the button height
	
	public void setButtonHeight(double newButtonHeight)
	{
		buttonHeight = newButtonHeight;
	}
	
	// Get the left indicator left margin
	
	public double getLeftIndicatorLeftMargin()
	{
		return leftIndicatorLeftMargin;
	}
	
	// Set the left indicator left margin
	
	public void setLeftIndicatorLeftMargin(double newLeftIndicatorLeftMargin)
	{
		leftIndicatorLeftMargin = newLeftIndicatorLeftMargin;
	}
	
	// Get the left indicator right margin
	
	public double getLeftIndicatorRightMargin()
	{
		return leftIndicatorRightMargin;
	}
	
	// Set the left indicator right margin
	
	public void setLeftIndicatorRightMargin(double newLeftIndicatorRightMargin)
	{
		leftIndicatorRightMargin = newLeftIndicatorRightMargin;
	}
	
	// Get the right indicator left margin
	
	public double getRightIndicatorLeftMargin()
	{
		return rightIndicatorLeftMargin;
	}
	
	// Set the right indicator left margin
	
	public void setRightIndicatorLeftMargin(double newRightIndicatorLeftMargin)
	{
		rightIndicatorLeftMargin = newRightIndicatorLeftMargin;
	}
	
	// Get the right indicator right margin
	
	public double getRightIndicatorRightMargin()
	{
		return rightIndicatorRightMargin;
	}
	
	// Set the right indicator right margin
	
	public void setRightIndicatorRightMargin(double newRightIndicatorRightMargin)
	{
		rightIndicatorRightMargin = newRightIndicatorRightMargin;
	}
	
	// Get the indicator height
	
	public double getIndicatorHeight()
	{
		return indicatorHeight;
	}
	
	// Set the indicator height
	
	public void setIndicatorHeight(double newIndicatorHeight)
	{
		indicatorHeight = newIndicatorHeight;
	}
	
	// Get the indicator top offset
	
	public double getIndicatorTopOffset()
	{
		return indicatorTopOffset;
	}
	
	// Set the indicator top offset
	
	public void setIndicatorTopOffset(double newIndicatorTopOffset)
	{
		indicatorTopOffset = newIndicatorTopOffset;
	}
	
	// Get the indicator color
	
	public int getIndicatorColor()
	{
		return indicatorColor;
	}
	
	// Set the indicator color
	
	public void setIndicatorColor(int newIndicatorColor)
	{
		indicatorColor = newIndicatorColor;
	}
	
	// Gets the left indicator array
	
	public LVADrawRectangle[] getLeftIndicator()
	{
		return leftIndicator;
	}
	
	// Sets the left indicator array
	
	public void setLeftIndicator(LVADrawRectangle[] newLeftIndicator)
	{
		leftIndicator = newLeftIndicator;
	}
	
	// Gets the right indicator array
	
	public LVADrawRectangle[] getRightIndicator()
	{
		return rightIndicator;
	}
	
	// Sets the right indicator array
	
	public void setRightIndicator(LVADrawRectangle[] newRightIndicator)
	{
		rightIndicator = newRightIndicator;
	}
	
	// Gets the right indicator corrections
	
	public double[] getRightIndicatorCorrections()
	{
		return rightIndicatorCorrections;
	}
	
	// Sets the right indicator corrections
	
	public void setRightIndicatorCorrections(double[] newRightIndicatorCorrections)
	{
		rightIndicatorCorrections = newRightIndicatorCorrections;
	}
	
	// Gets the array of video titles for each button
	
	public String[] getVideoTitle()
	{
		return videoTitle;
	}
	
	// Sets the array of video titles for each button
	
	public void setVideoTitles(String[] newVideoTitles)
	{
		videoTitle = newVideoTitles;
	}
	
	// Sets the extra package name for activities
	
	public void setExtraPackage(String newExtraPackage)
	{
		packageExtra = newExtraPackage;
	}
	
	// Gets the array of menu classes to go to
	
	public String[] getMenuToGoTo()
	{
		return menuToGoTo;
	}
	
	// Sets the array of menu classes to go to
	
	public void setMenuToGoTo(String[] newMenuToGoTo)
	{
		menuToGoTo = newMenuToGoTo;
	}
	
	// Gets the array of button indicator images
	
	public int[] getIndicatorImages()
	{
		return indicatorImages;
	}
	
	// Sets the array of button indicator images
	
	public void setIndicatorImages(int[] newIndicatorImages)
	{
		indicatorImages = newIndicatorImages;
	}
	
	// Gets the screen size
	
	@SuppressLint("NewApi")
	public static int[] getScreenSize(Activity activity)
	{
	    // Width is the full display width. Height is the display height minus the theme's action
	    // bar size, when that attribute resolves, and minus the status bar dimension, when the
	    // platform defines one. Example: 1920 - 168 - 72 = 1680.
	    int[] result = new int[2];
	    
	    Display display = activity.getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics ();
            
        display.getMetrics(outMetrics);

        result[0] = outMetrics.widthPixels;
        result[1] = outMetrics.heightPixels;
        
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            int pixelHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            result[1] -= pixelHeight;
        }       
        
        // The status bar height is looked up by name. An id of 0 means it was not found, and the
        // height is left unchanged.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
        	result[1] -= activity.getResources().getDimensionPixelSize(resourceId);
        

	    return result;
	}

	// Gets the group type
	
	public int getGroupType()
	{
		return groupType;
	}
	
	// Sets the group type
	
	public void setGroupType(int newGroupType)
	{
		groupType = newGroupType;
	}
	
	// Gets the number of buttons
	
	public int getNumberOfButtons()
	{
		return numberOfButtons;
	}
	
	// Sets the number of buttons
	
	public void setNumberOfButtons(int newNumberOfButtons)
	{
		numberOfButtons = newNumberOfButtons;
	}
	
	// Gets the array of video in times for each button
	
	public String[] getVideoInTime()
	{
		return videoInTime;
	}
	
	// Sets the array of video in times for each button
	
	public void setVideoInTime(String[] newVideoInTime)
	{
		videoInTime = newVideoInTime;
	}
	
	// Sets the id of the button group
	
	public void setId(int newId)
	{
		uniqueId = newId;
	}
	
	// Gets the id of the button group
	
	public int getId()
	{
		return uniqueId;
	}
	
	// Returns the id to use for the top level relative layout
	
	public int getRelativeLayoutId()
	{
		// Example: uniqueId 5 gives 999990003 here and 999999002 for the linear layout. The two
		// ids of different groups coincide when their uniqueIds differ by exactly 8999, since u +
		// 999989998 = v + 999998997 when u = v + 8999.
		return uniqueId - 10000 + LVAConstants.BUTTON_GROUP_RELATIVE_LAYOUT_ID;
	}
	
	// Returns the id to use for the linear layout
	
	public int getLinearLayoutId()
	{
		return uniqueId - 1000 + LVAConstants.BUTTON_GROUP_LINEAR_LAYOUT_ID;
	}
	
	// Gets the text for the buttons
	
	public String[] getButtonText()
	{
		return buttonText;
	}

	// Sets the text for the buttons
	
	public void setButtonText(String[] newButtonText)
	{
		buttonText = newButtonText;
	}
	
	// Gets the color of the buttons
	
	public int getButtonColor()
	{
		return buttonColor;
	}

	// Sets the color of the buttons
	
	public void setButtonColor(int newbtncolor)
	{
		buttonColor = newbtncolor;
	}
	
	// Gets the padding applied to buttons
	
	public int getPadding()
	{
		return padding;
	}

	// Sets the padding applied to buttons
	
	public void setPadding(int newpadding)
	{
		padding = newpadding;
	}
	
	// Get the reference to the activity that owns the button group
	
	public Activity getActivity()
	{
		return mainActivity;
	}
	
	// Set the reference to the activity that owns the button group
	
	public void setActivity(Activity newActivity)
	{
		mainActivity = newActivity;
	}
	
	// Get the unique id for the button group
	
	public int getUniqueId()
	{
		return uniqueId;
	}
	
	// Set the unique id for the button group
	
	public void setUniqueId(int newUniqueId)
	{
		uniqueId = newUniqueId;
	}

	// Get the color of the button text
	
	public int getButtonTextColor()
	{
		return buttonTextColor;
	}
	
	// Set the color of the button text
	
	public void setButtonTextColor(int newButtonTextColor)
	{
		buttonTextColor = newButtonTextColor;
	}
	
	// Sets the array of video titles for each button
	
	public void setVideoTitle(String[] newVideoTitle)
	{
		videoTitle = newVideoTitle;
	}
	
	// Gets the text size for buttons
	
	public double getButtonTextSize()
	{
		return buttonTextSize;
	}
	
	// Sets the text size for buttons
	
	public void setButtonTextSize(double newButtonTextSize)
	{
		buttonTextSize = newButtonTextSize;
	}
}
