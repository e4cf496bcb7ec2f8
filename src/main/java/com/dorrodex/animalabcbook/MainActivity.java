/*
 * Shows a picture book of animal photos one at a time, with arrow buttons that step by one or by
 * daStep images, a scrolling menu with one button per image, and a text caption under the picture.
 * Every navigation path sets the shared 1-based currentImage field and then calls screenRepaint,
 * which updates the arrow states, the picture and the caption. Arrow presses also call scrollMenu,
 * which animates the menu on a Timer and highlights the matching menu button. Two dialog buttons
 * set the current picture as wallpaper or save it as a JPEG to external storage. A counter in
 * SharedPreferences decides when a one-time rating prompt appears.
 */
package com.dorrodex.animalabcbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	/**
	 * Kept so the anonymous listeners and Runnables below can build AlertDialogs, because inside
	 * them "this" is the listener, not the activity.
	 */
	final Context context = this;
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String TAG = "MainActivity";
	/**
	 * With LOGLEVEL 2, both DEBUG (2 > 1) and WARNING (2 > 0) are true, so every Log.v and Log.w
	 * call below runs; 1 keeps only warnings and 0 silences both.
	 */
	private static int LOGLEVEL = 2;
	private static boolean DEBUG = LOGLEVEL > 1;
	private static boolean WARNING = LOGLEVEL > 0;
	
	/**
	 * Index 0 is a placeholder so an image number matches its array index; real images run from 1
	 * to 83, and ImageName and ImageComment use the same indexing.
	 */
	int[] imageArr =
		{
			0, 
			R.drawable.img01, R.drawable.img02, R.drawable.img03, R.drawable.img04, R.drawable.img05, R.drawable.img06, R.drawable.img07, R.drawable.img08, R.drawable.img09, R.drawable.img10,
	 		R.drawable.img11, R.drawable.img12, R.drawable.img13, R.drawable.img14, R.drawable.img15, R.drawable.img16, R.drawable.img17, R.drawable.img18, R.drawable.img19, R.drawable.img20,
			R.drawable.img21, R.drawable.img22, R.drawable.img23, R.drawable.img24, R.drawable.img25,	R.drawable.img26, R.drawable.img27,	R.drawable.img28, R.drawable.img29, R.drawable.img30,
			R.drawable.img31, R.drawable.img32, R.drawable.img33, R.drawable.img34, R.drawable.img35, R.drawable.img36, R.drawable.img37, R.drawable.img38, R.drawable.img39, R.drawable.img40,
			R.drawable.img41, R.drawable.img42, R.drawable.img43, R.drawable.img44, R.drawable.img45, R.drawable.img46, R.drawable.img47, R.drawable.img48, R.drawable.img49, R.drawable.img50,
			R.drawable.img51, R.drawable.img52, R.drawable.img53, R.drawable.img54, R.drawable.img55, R.drawable.img56, R.drawable.img57, R.drawable.img58, R.drawable.img59, R.drawable.img60,
			R.drawable.img61, R.drawable.img62, R.drawable.img63, R.drawable.img64, R.drawable.img65, R.drawable.img66, R.drawable.img67, R.drawable.img68, R.drawable.img69, R.drawable.img70,
			R.drawable.img71, R.drawable.img72, R.drawable.img73, R.drawable.img74, R.drawable.img75, R.drawable.img76, R.drawable.img77, R.drawable.img78, R.drawable.img79, R.drawable.img80,
			R.drawable.img81, R.drawable.img82, R.drawable.img83
		  };

	/**
	 * Filled by findViewById in onCreate; every method that touches these views assumes onCreate
	 * has already run.
	 */
	private LinearLayout mainLayout,menuLayout;
	private ScrollView menuScroll;
	private ImageView mImageView;
	private ImageButton saveSDButton,setWallpButton, leftDoubleArrowButton, leftArrowButton, rightDoubleArrowButton, rightArrowButton;
	private TextView descriptionText;

	/**
	 * Holds the Timer of the menu scroll animation in progress; scrollMenu replaces it and
	 * onDestroy cancels it.
	 */
	Timer updateTimer = new Timer();
	/**
	 * The three delays are milliseconds passed to Handler.postDelayed for the pressed-button
	 * flash; daStep is the jump size of the double arrows, and jpegQ is the JPEG quality (0 to
	 * 100) used when saving.
	 */
	int arrowsTimeDelay=90, wpTimeDelay=90, sdTimeDelay=90, daStep=10, jpegQ=100;
	/**
	 * 1-based index into imageArr, ImageName and ImageComment; the matching menu button is child
	 * currentImage-1 of menuLayout.
	 */
	int  currentImage=1;
	/**
	 * Each active/passive pair holds the normal and the greyed or pressed drawable of one button.
	 */
	int imgrightactive=R.drawable.arrowr, imgleftactive=R.drawable.arrowl, imgdoublerightactive=R.drawable.doublearrowr, imgdoubleleftactive=R.drawable.doublearrowl, 
			imgrightpassive=R.drawable.parrowr, imgleftpassive=R.drawable.parrowl, imgdoublerightpassive=R.drawable.pdoublearrowr, imgdoubleleftpassive=R.drawable.pdoublearrowl,
				activesetwallpaper=R.drawable.setwallpaper,passivesetwallpaper=R.drawable.psetwallpaper,activesavesd=R.drawable.savesd,passivesavesd=R.drawable.psavesd;
	/**
	 * sWidth and sHeight are filled by getDisplaySize; prevsWidth and prevsHeight start at 0 so
	 * the first focus always counts as a size change; oldScrollPosition is where the next menu
	 * scroll starts.
	 */
	int sWidth=0, sHeight=0, prevsWidth=0, prevsHeight=0, oldScrollPosition=0, defaultButtonTextColor=0;

	/**
	 * 83 with the array above, because the placeholder at index 0 is not an image.
	 */
	int maxImageNum = imageArr.length-1;
	/**
	 * The rating dialog in onResume appears only while the saved counter equals this value.
	 */
	final int RATERELOADED = 3;
	
	/**
	 * Restored from preferences in onCreate and raised by one in each onSaveInstanceState until it
	 * reaches RATERELOADED+1.
	 */
	int appReloaded = 0;
	boolean appRated = false;
	
	/**
	 * Used as the menu button label and as the file name when saving, so both images of a pair
	 * save under the same name, and the second save replaces the first.
	 */
	static String[] ImageName = {"",
			
			"Alligator",
			"Alligator",
			"Antelope",
			"Antelope",
			"Baboon",
			"Baboon",
			"Badger",
			"Badger",
			"Camel",
			"Camel",
			"Cat",
			"Cat",
			"Deer",
			"Deer",
			"Dog",
			"Dog",
			"Echidna",
			"Echidna",
			"Elephant",
			"Elephant",
			"Fox",
			"Fox",
			"Frog",
			"Frog",
			"Gazelle",
			"Gazelle",
			"Giraffe",
			"Giraffe",
			"Hamster",
			"Hamster",
			"Hippopotamus",
			"Hippopotamus",
			"Jackal",
			"Jackal",
			"Jaguar",
			"Jaguar",
			"Kangaroo",
			"Kangaroo",
			"Koala",
			"Koala",
			"Lemur",
			"Lemur",
			"Lion",
			"Lion",
			"Manatee",
			"Manatee",
			"Meerkat",
			"Meerkats",
			"Newt",
			"Newt",
			"Nightingale",
			"Octopus",
			"Opossum",
			"Parrot",
			"Parrot",
			"Penguin",
			"Penguin",
			"Quail",
			"Quail",
			"Quelea",
			"Quelea",
			"Rabbit",
			"Rabbit",
			"Rat",
			"Rat",
			"Salamander",
			"Salamander",
			"Scorpion",
			"Scorpion",
			"Tapir",
			"Tapir",
			"Termite",
			"Termite",
			"Viper",
			"Vulture",
			"Walrus",
			"Walrus",
			"Wasp",
			"Wasp",
			"Yak",
			"Yak",
			"Zebra",
			"Zebra"		
			};
	
	/**
	 * HTML fragments rendered by Html.fromHtml into descriptionText; the heading color #ff3333 is
	 * the same red used to highlight the selected menu button.
	 */
	static String[] ImageComment = {"",
			
			//1
			"<b><font color=\"#ff3333\">Alligator</font></b><br><br>Alligator from Oasis Park",
			"<b><font color=\"#ff3333\">Alligator</font></b><br><br>Albino Alligator in Water",
			//2
			"<b><font color=\"#ff3333\">Antelope</font></b><br><br>Blackbuck antelope of India",
			"<b><font color=\"#ff3333\">Antelope</font></b><br><br>Antelope in Samburu",
			//3
			"<b><font color=\"#ff3333\">Baboon</font></b><br><br>Olive baboon",
			"<b><font color=\"#ff3333\">Baboon</font></b><br><br>Baboon with mother, Tanzania",
			//4
			"<b><font color=\"#ff3333\">Badger</font></b><br><br>European badger",
			"<b><font color=\"#ff3333\">Badger</font></b><br><br>American badger",
			//5
			"<b><font color=\"#ff3333\">Camel</font></b><br><br>Dromedary camel",
			"<b><font color=\"#ff3333\">Camel</font></b><br><br>Bactrian camel",
			//6
			"<b><font color=\"#ff3333\">Cat</font></b><br><br>African wild cat",
			"<b><font color=\"#ff3333\">Cat</font></b><br><br>American feral farm cat",
			//7
			"<b><font color=\"#ff3333\">Deer</font></b><br><br>Stag Red Deer",
			"<b><font color=\"#ff3333\">Deer</font></b><br><br>White-tailed deer in Canada",
			//8
			"<b><font color=\"#ff3333\">Dog</font></b><br><br>Labrador Retriever",
			"<b><font color=\"#ff3333\">Dog</font></b><br><br>Mixed-breed dog",
			//9
			"<b><font color=\"#ff3333\">Echidna</font></b><br><br>Short-beaked echidna ",
			"<b><font color=\"#ff3333\">Echidna</font></b><br><br>Echidna curled into a ball",
			//10
			"<b><font color=\"#ff3333\">Elephant</font></b><br><br>African elephant in Tanzania",
			"<b><font color=\"#ff3333\">Elephant</font></b><br><br>Asian elephant in India",
			//11
			"<b><font color=\"#ff3333\">Fox</font></b><br><br>Fennec fox",
			"<b><font color=\"#ff3333\">Fox</font></b><br><br>Red fox from Colorado",
			//12
			"<b><font color=\"#ff3333\">Frog</font></b><br><br>Australian green tree frog",
			"<b><font color=\"#ff3333\">Frog</font></b><br><br>Panamanian golden frog",
			//13
			"<b><font color=\"#ff3333\">Gazelle</font></b><br><br>Mhorr gazelle",
			"<b><font color=\"#ff3333\">Gazelle</font></b><br><br>Thomson's gazelle",
			//14
			"<b><font color=\"#ff3333\">Giraffe</font></b><br><br>West African giraffe",
			"<b><font color=\"#ff3333\">Giraffe</font></b><br><br>Giraffe bending down to drink",
			//15
			"<b><font color=\"#ff3333\">Hamster</font></b><br><br>Syrian hamster",
			"<b><font color=\"#ff3333\">Hamster</font></b><br><br>Roborovski hamster",
			//16
			"<b><font color=\"#ff3333\">Hippopotamus</font></b><br><br>",
			"<b><font color=\"#ff3333\">Hippopotamus</font></b><br><br>Hippo underwater",
			//17
			"<b><font color=\"#ff3333\">Jackal</font></b><br><br>A black-backed jackal in Namibia",
			"<b><font color=\"#ff3333\">Jackal</font></b><br><br>Golden jackal",
			//18
			"<b><font color=\"#ff3333\">Jaguar</font></b><br><br>From Norfolk, England",
			"<b><font color=\"#ff3333\">Jaguar</font></b><br><br>Melanistic (black) jaguar",
			//19
			"<b><font color=\"#ff3333\">Kangaroo</font></b><br><br>Red kangaroo at Taronga Zoo",
			"<b><font color=\"#ff3333\">Kangaroo</font></b><br><br>Western grey kangaroos",
			//20
			"<b><font color=\"#ff3333\">Koala</font></b><br><br>Mother with joey on back",
			"<b><font color=\"#ff3333\">Koala</font></b><br><br>Koala on Kangaroo Island",
			//21
			"<b><font color=\"#ff3333\">Lemur</font></b><br><br>Ring-tailed lemur",
			"<b><font color=\"#ff3333\">Lemur</font></b><br><br>",
			//22
			"<b><font color=\"#ff3333\">Lion</font></b><br><br>Male lion",
			"<b><font color=\"#ff3333\">Lion</font></b><br><br>Female lion (lioness)",
			//23
			"<b><font color=\"#ff3333\">Manatee</font></b><br><br>Antillean manatee",
			"<b><font color=\"#ff3333\">Manatee</font></b><br><br>",
			//24
			"<b><font color=\"#ff3333\">Meerkat</font></b><br><br>At Victoria, Australia",
			"<b><font color=\"#ff3333\">Meerkats</font></b><br><br>At Auckland Zoo",
			//25
			"<b><font color=\"#ff3333\">Newt</font></b><br><br>Red-spotted newt",
			"<b><font color=\"#ff3333\">Newt</font></b><br><br>Alpine Newt",
			//26
			"<b><font color=\"#ff3333\">Nightingale</font></b><br><br>Common Nightingale",
			//27
			"<b><font color=\"#ff3333\">Octopus</font></b><br><br>",
			//28
			"<b><font color=\"#ff3333\">Opossum</font></b><br><br>Virginia Opossum",
			//29
			"<b><font color=\"#ff3333\">Parrot</font></b><br><br>Blue-and-yellow Macaw",
			"<b><font color=\"#ff3333\">Parrot</font></b><br><br>Uvea Parakeet",
			//30
			"<b><font color=\"#ff3333\">Penguin</font></b><br><br>Adelie Penguin feeding young",
			"<b><font color=\"#ff3333\">Penguin</font></b><br><br>Humboldt Penguins",
			//31
			"<b><font color=\"#ff3333\">Quail</font></b><br><br>Brown Quail",
			"<b><font color=\"#ff3333\">Quail</font></b><br><br>Mountain Quail",
			//32
			"<b><font color=\"#ff3333\">Quelea</font></b><br><br>Cardinal Quelea",
			"<b><font color=\"#ff3333\">Quelea</font></b><br><br>Red-headed Quelea",
			//33
			"<b><font color=\"#ff3333\">Rabbit</font></b><br><br>Eastern Cottontail",
			"<b><font color=\"#ff3333\">Rabbit</font></b><br><br>European rabbit",
			//34
			"<b><font color=\"#ff3333\">Rat</font></b><br><br>Laboratory Zucker rat",
			"<b><font color=\"#ff3333\">Rat</font></b><br><br>Brown rat",
			//35
			"<b><font color=\"#ff3333\">Salamander</font></b><br><br>A fire salamander in Greece",
			"<b><font color=\"#ff3333\">Salamander</font></b><br><br>Southern torrent salamander",
			//36
			"<b><font color=\"#ff3333\">Scorpion</font></b><br><br>Compsobuthus werneri with young",
			"<b><font color=\"#ff3333\">Scorpion</font></b><br><br>The deathstalker",
			//37
			"<b><font color=\"#ff3333\">Tapir</font></b><br><br>A Baird's tapir in Belize",
			"<b><font color=\"#ff3333\">Tapir</font></b><br><br>A mountain tapir",
			//38
			"<b><font color=\"#ff3333\">Termite</font></b><br><br>Worker termite",
			"<b><font color=\"#ff3333\">Termite</font></b><br><br>Worker termite",
			//39
			"<b><font color=\"#ff3333\">Viper</font></b><br><br>Mexican west coast rattlesnake",
			//40
			"<b><font color=\"#ff3333\">Vulture</font></b><br><br>Griffon Vulture soaring",
			//41
			"<b><font color=\"#ff3333\">Walrus</font></b><br><br>On Alaska, Bering Sea",
			"<b><font color=\"#ff3333\">Walrus</font></b><br><br>Young Pacific walruses",
			//42
			"<b><font color=\"#ff3333\">Wasp</font></b><br><br>German wasp",
			"<b><font color=\"#ff3333\">Wasp</font></b><br><br>European beewolf",
			//43
			"<b><font color=\"#ff3333\">Yak</font></b><br><br>Yak at central Nepal</font></b><br><br>",
			"<b><font color=\"#ff3333\">Yak</font></b><br><br>Domestic Yak at zoo in New York",
			//44
			"<b><font color=\"#ff3333\">Zebra</font></b><br><br>Zebras in Mikumi, Tanzania",
			"<b><font color=\"#ff3333\">Zebra</font></b><br><br>Zebras in Botswana"			
};

	/** 
	* Scale an image size according to a bounding bo rectangle (given in dp).
	* Takes a passed image, resize it accordingly to returns it.
	* @param imgView
	* The ImageView element that contains a drawable (supposedly a BitmapDrawable)
	* @param boundBoxInDp
	* The bounding box in device-independant pixels.
	*/
	private void scaleImage(ImageView imgView, int boundBoxInDp)
	{
		// Get the ImageView and its bitmap
		Drawable drawing = imgView.getDrawable();
		// The cast works only if the ImageView holds a BitmapDrawable; any other drawable type
		// throws ClassCastException.
		Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();

		// Get current dimensions
		int width = bitmap.getWidth();
		// Callers pass pixel widths here (the layout width or 70% of the screen width), so the box
		// is in screen pixels in practice.
		int height = bitmap.getHeight();

		// Determine how much to scale: the dimension requiring less scaling is
		// closer to the its side. This way the image always stays inside your
		// bounding box AND either x/y axis touches it.
		float xScale = ((float) boundBoxInDp) / width;
		float yScale = ((float) boundBoxInDp) / height;
		// Taking the smaller factor keeps both sides within the box. Example: a 400x300 bitmap in
		// a 700 box gives xScale 1.75 and yScale about 2.33, so 1.75 is used and the result is
		// 700x525.
		float scale = (xScale <= yScale) ? xScale : yScale;

		// Create a matrix for the scaling and add the scaling data
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// Create a new bitmap and convert it to a format understood by the ImageView 
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// Creates a new drawable on every repaint, and with no Resources argument the bitmap
		// density is not taken into account.
		BitmapDrawable result = new BitmapDrawable(scaledBitmap);
		width = scaledBitmap.getWidth(); // re-use
		// Read back from the scaled bitmap because createBitmap rounds the scaled size to whole
		// pixels.
		height = scaledBitmap.getHeight(); // re-use

		// Apply the scaled bitmap
		imgView.setImageDrawable(result);

		// Now change ImageView's dimensions to match the scaled image
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams(); 
		// The layout params must be LinearLayout.LayoutParams, so the ImageView has to sit
		// directly in a LinearLayout or this cast throws.
		params.width = width;
		params.height = height;
		imgView.setLayoutParams(params);
	}


	@SuppressLint("NewApi")
	void getDisplaySize() {
		try {
			// Display.getSize exists from HONEYCOMB_MR2 on; older devices fall back to the
			// deprecated getWidth and getHeight, which give the same kind of size.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				sWidth = size.x;
				sHeight = size.y;
			}
			else {
				Display display = getWindowManager().getDefaultDisplay();
				sWidth = display.getWidth();	// deprecated
				sHeight = display.getHeight();	// deprecated
			}
		} catch (Exception e) {
			// On failure sWidth and sHeight keep their previous values, which are 0 before the
			// first success.
			Toast.makeText (this, "Error 3: "+e.toString(),Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Reads only currentImage and the view fields, so any handler can call it after changing
	 * currentImage.
	 */
	void screenRepaint() {
// single-step buttons		
		if (currentImage == 1) {
			leftArrowButton.setImageResource(imgleftpassive);
			leftArrowButton.setEnabled(false);
		} else {
			leftArrowButton.setImageResource(imgleftactive);
			leftArrowButton.setEnabled(true);
		}
		
		if (currentImage == maxImageNum) {
			rightArrowButton.setImageResource(imgrightpassive);
			rightArrowButton.setEnabled(false);
		} else {
			rightArrowButton.setImageResource(imgrightactive);
			rightArrowButton.setEnabled(true);
		}
// double-step buttons		
		if (currentImage < daStep+1) {
			leftDoubleArrowButton.setImageResource(imgdoubleleftpassive);
			leftDoubleArrowButton.setEnabled(false);
		} else {
			leftDoubleArrowButton.setImageResource(imgdoubleleftactive);
			leftDoubleArrowButton.setEnabled(true);
		}		

		if (currentImage > (maxImageNum-daStep)) {
			rightDoubleArrowButton.setImageResource(imgdoublerightpassive);
			rightDoubleArrowButton.setEnabled(false);
		} else {
			rightDoubleArrowButton.setImageResource(imgdoublerightactive);
			rightDoubleArrowButton.setEnabled(true);
		}
	
// image view
		mImageView.setImageResource(imageArr[currentImage]);
		// Before the first layout pass (for example in the first onResume) the layout width is 0,
		// so the screen width is measured instead; for example, a 1080 px wide screen gives a box
		// of 756.
		if (mainLayout.getWidth() > 0) {
			scaleImage(mImageView,mainLayout.getWidth());
		} else {
			getDisplaySize();
			scaleImage(mImageView, (int) (0.7*sWidth));
		}		
// image description
		descriptionText.setText(Html.fromHtml(ImageComment[currentImage]));		
	
	}	
	
	/**
	 * Animates the menu from oldScrollPosition to the top of the current image's button, then
	 * resets all button text colors and marks the current one in red.
	 */
	void scrollMenu() {
		final Button currentButton = (Button)menuLayout.getChildAt(currentImage-1);
		// The scroll target is read now from the button's current position, so it relies on the
		// menu having been laid out.
		final int x=oldScrollPosition, y=currentButton.getTop();
		try {
			if(updateTimer!=null){
				// Cancelling the previous Timer stops any animation still running, so a quick
				// series of presses never has two animations competing.
				updateTimer.cancel();
				updateTimer = null;
			}
			updateTimer = new Timer();
			// The task cancels this captured Timer, not the updateTimer field, because a later
			// call may already have put a new Timer in that field.
			final Timer timer = updateTimer;
			updateTimer.scheduleAtFixedRate(new TimerTask() {
				int cur=0;
				@Override
				public void run() {
					cur++;
					// The Timer runs the task on a background thread, and Android views may only
					// be changed on the UI thread, so the scroll and color changes are posted
					// there.
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// The vertical offset moves in tenths with integer division. For
							// example, x=0 and y=500 give 50, 100, ... 500 over ten ticks, 100 ms
							// apart.
							menuScroll.scrollTo(x, x+(cur*(y-x)/10));
							if (cur==10) {
								int childcount= menuLayout.getChildCount();
								for (int i=0; i < childcount; i++){
									Button button = (Button)menuLayout.getChildAt(i);
									button.setTextColor(defaultButtonTextColor);			
								}	
								currentButton.setTextColor(android.graphics.Color.argb(255,0xff,0x33,0x33));
							}
						}
					});
					if (DEBUG) Log.v(TAG,String.valueOf(cur));
					// Ten ticks at 100 ms end the animation after about one second.
					if (cur==10) {
						timer.cancel();
					}
				}
			}, 0, 100);
		} catch (Exception e) {
			Toast.makeText (this, "Error 4: "+e.toString(),Toast.LENGTH_LONG).show();
		}
		// Set at once rather than when the animation ends, so the next call starts from this
		// target even if the animation is still running.
		oldScrollPosition = currentButton.getTop();	
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so this order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	
		setContentView(R.layout.activity_main);
		
		leftArrowButton			=	(ImageButton)	findViewById(R.id.leftArrowButton);
		rightArrowButton		=	(ImageButton)	findViewById(R.id.rightArrowButton);	
		leftDoubleArrowButton	=	(ImageButton)	findViewById(R.id.leftDoubleArrowButton);
		rightDoubleArrowButton	=	(ImageButton)	findViewById(R.id.rightDoubleArrowButton);
		setWallpButton			=	(ImageButton)	findViewById(R.id.setWallpButton);
		saveSDButton			=	(ImageButton)	findViewById(R.id.saveSDButton);
		mImageView              =   (ImageView)     findViewById(R.id.mImageView);
		menuLayout				=	(LinearLayout)	findViewById(R.id.menuLayout);
		menuScroll				=	(ScrollView)	findViewById(R.id.menuScroll);
		mainLayout				=	(LinearLayout)  findViewById(R.id.mainLayout);
		descriptionText			=   (TextView)		findViewById(R.id.descriptionText);
		descriptionText.setMovementMethod(new ScrollingMovementMethod());
		
// Create buttons		
		for (int k = 1; k <= maxImageNum; k++) {
			Button b = new Button(this);
			menuLayout.addView(b);
			// The first button's default text color is stored so highlighted buttons can later be
			// set back to it.
			if (k==1) {
				ColorStateList mList = b.getTextColors();
				defaultButtonTextColor=mList.getDefaultColor();
			}
			// The final copy freezes this loop's image number for the click listener; the loop
			// variable k cannot be captured.
			final int j=k;
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					currentImage=j;
					screenRepaint();
					int childcount= menuLayout.getChildCount();
					for (int i=0; i < childcount; i++){
						Button button = (Button)menuLayout.getChildAt(i);
						button.setTextColor(defaultButtonTextColor);			
					}	
					Button currentButton = (Button)menuLayout.getChildAt(currentImage-1);
					currentButton.setTextColor(android.graphics.Color.argb(255,0xff,0x33,0x33));
				}
			});
			b.setText(ImageName[k]);
			b.setTag("button"+k);
		}
		
		setButtonClickListener();

		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		appReloaded = settings.getInt("appReloaded", 0);
		appRated = settings.getBoolean("appRated", false);
		if (DEBUG) Log.v(TAG,"onCreate, appReloaded = "+ appReloaded);

        // The notice shows only while the stored counter is still 0, which is until the first
        // onSaveInstanceState has been saved.
        if (appReloaded==0) Toast.makeText (this, "All images is in the public domain",Toast.LENGTH_LONG).show();

	}		
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onRestoreInstanceState on a recreated activity, so the restored currentImage
		// is the one drawn.
		screenRepaint();
		final Button currentButton = (Button)menuLayout.getChildAt(currentImage-1);
		currentButton.setTextColor(android.graphics.Color.argb(255,0xff,0x33,0x33));
		
// Rate this app 
		if ((appReloaded==RATERELOADED) && (!appRated)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			// set title
			alertDialogBuilder.setTitle("Please rate app");
			// set dialog message
			alertDialogBuilder
			.setMessage(" If you enjoy using \""+getString(R.string.app_name)+"\", please take a moment to rate it. Thanks for your support! ")
			.setCancelable(false)
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					appRated = true;
					// The market: URI is handled only by a store app that registers it; without
					// one, startActivity throws ActivityNotFoundException and a toast is shown
					// instead.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
					    startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Toast.makeText (MainActivity.this, R.string.couldnt_rate,Toast.LENGTH_LONG).show();
					}
					dialog.cancel();
				}
			})
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					appRated = true;
					dialog.cancel();
				}
			});
		 	// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();			
		}		
	}	
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			getDisplaySize();
			// The first gain of focus always counts as a change because the previous size starts
			// at 0,0. Each change multiplies the current text size by 1.4 again, so the sizes
			// compound, for example 20 px, then 28, then 39.2.
			if ((prevsWidth != sWidth) || (prevsHeight != sHeight)) {		
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,1.4F*descriptionText.getTextSize());
			}
			prevsWidth = sWidth;
			prevsHeight = sHeight;			
		}
	}	

	
	/**
	 * Called once from onCreate after the view fields are assigned; the arrow handlers share one
	 * pattern: change currentImage, repaint, scroll the menu, and flash the button's passive
	 * image.
	 */
	private void setButtonClickListener ()
	{
		leftArrowButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
			    if (DEBUG) Log.v(TAG,"-1 Click");
				// The guard repeats the enabled check from screenRepaint, so currentImage never
				// drops below 1.
				if (currentImage>1) {
					currentImage--;
					screenRepaint();
					scrollMenu();
					// Shows the pressed look briefly; at image 1 it is not restored, because
					// screenRepaint has already greyed out and disabled the button.
					leftArrowButton.setImageResource(imgleftpassive);
					if (currentImage !=1) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
								  @Override
								  public void run() {
									  leftArrowButton.setImageResource(imgleftactive);
								  }
						}, arrowsTimeDelay);
					}
				}			    
			  }
		});		

		leftDoubleArrowButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
			    if (DEBUG) Log.v(TAG,"-daStep Click");
				// Requires currentImage of at least 11 with daStep 10, so the smallest result is
				// 1; for example, 15 goes to 5, after which the button stays greyed out.
				if (currentImage>daStep) {
					currentImage-=daStep;
					screenRepaint();
					scrollMenu();
					leftDoubleArrowButton.setImageResource(imgdoubleleftpassive);
					if (currentImage >daStep) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
								  @Override
								  public void run() {
									  leftDoubleArrowButton.setImageResource(imgdoubleleftactive);
								  }
						}, arrowsTimeDelay);
					}
				}			    
			  }
		});		
		
		rightArrowButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
			    if (DEBUG) Log.v(TAG,"+1 Click");
				if (currentImage<maxImageNum) {
					currentImage++;
					screenRepaint();
					scrollMenu();
					rightArrowButton.setImageResource(imgrightpassive);
					if (currentImage !=maxImageNum) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
								  @Override
								  public void run() {
									  rightArrowButton.setImageResource(imgrightactive);
								  }
						}, arrowsTimeDelay);
					}
				}			    
			  }
		});
		
		rightDoubleArrowButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
			    if (DEBUG) Log.v(TAG,"+daStep Click");
				// Allows the jump only up to 73 with 83 images, so the largest result is 83; for
				// example, 70 goes to 80, and the button stays greyed out there.
				if (currentImage<=maxImageNum-daStep) {
					currentImage+=daStep;
					screenRepaint();
					scrollMenu();
					rightDoubleArrowButton.setImageResource(imgdoublerightpassive);
					// The active image is restored only if another jump is still possible, which
					// matches the disabled state set by screenRepaint.
					if (currentImage <=maxImageNum-daStep) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
								  @Override
								  public void run() {
									  rightDoubleArrowButton.setImageResource(imgdoublerightactive);
								  }
						}, arrowsTimeDelay);
					}
				}			    
			  }
		});		
		
		setWallpButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
				// The passive image shows for wpTimeDelay ms before the confirmation dialog opens
				// and the normal image returns.
				setWallpButton.setImageResource(passivesetwallpaper);			    
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
						  @Override
						  public void run() {
							  setWallpButton.setImageResource(activesetwallpaper);
							  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
							  // set title
							  alertDialogBuilder.setTitle("Set wallpaper");
							  // set dialog message
							  alertDialogBuilder
								.setMessage("Set current picture as a wallpaper?")
								.setCancelable(false)
								.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog,int id) {
									  WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
									  try {
										  // Takes the raw resource id of the current image; an
										  // IOException leads only to a failure toast, with no
										  // sound played.
										  myWallpaperManager.setResource(imageArr[currentImage]);
										  // A notification sound plays after the wallpaper is set.
										  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
										  Ringtone setWallpaperRing = RingtoneManager.getRingtone(getApplicationContext(), notification);
										  setWallpaperRing.play();
										  Toast.makeText (MainActivity.this, R.string.picture_setwp,Toast.LENGTH_SHORT).show();
					    			  } catch (IOException e) {
					    				  Toast.makeText (MainActivity.this, R.string.couldnt_set_wallpaper,Toast.LENGTH_LONG).show();
					    			  }
					    				dialog.cancel();
									}
								})
								.setNegativeButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								  });
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();
								// show it
								alertDialog.show();										  
						  }
				}, wpTimeDelay);			    
			  }
		});	
		
		saveSDButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
				// Same delayed-dialog pattern as the wallpaper button, using sdTimeDelay.
				saveSDButton.setImageResource(passivesavesd);			    
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
						  @Override
						  public void run() {
							  saveSDButton.setImageResource(activesavesd);
							  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
							  // set title
							  alertDialogBuilder.setTitle("Save to SD card");
							  // set dialog message
							  alertDialogBuilder
								.setMessage("Save current picture to SD card?")
								.setCancelable(false)
								.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog,int id) {
									  try {
										  // Decodes the full-size resource again instead of the
										  // scaled bitmap shown on screen, so the saved file has
										  // the original resolution.
										  Bitmap mbmap = BitmapFactory.decodeResource(context.getResources(),imageArr[currentImage]);						
									      // Writes to the root of external storage under the
									      // image's name plus .jpg, and replaces any file of that
									      // name already there.
									      String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
									      File file = new File(extStorageDirectory, ImageName[currentImage]+".jpg");
									      OutputStream outStream = new FileOutputStream(file);
									      try {
											  mbmap.compress(Bitmap.CompressFormat.JPEG, jpegQ, outStream);
										      outStream.flush();
									      } finally {
										      outStream.close();
									      }
										  Toast.makeText (MainActivity.this, R.string.picture_saved,Toast.LENGTH_SHORT).show();									          
									  } catch (Exception e) {
											  Toast.makeText (MainActivity.this, e.toString(),Toast.LENGTH_LONG).show();
											  if (WARNING) Log.w(TAG,"Exception: "+ e);
									  }
									  dialog.cancel();
								  }
								})
								.setNegativeButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								  });
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();
								// show it
								alertDialog.show();										  
						  }
				}, sdTimeDelay);			    
			  }
		});	
				
	}		

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a menu scroll animation that may still be running, so its timer thread does not
		// post work to a destroyed activity.
		updateTimer.cancel();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putInt("count",currentImage);

		// Counts up from 0 to at most 4 (RATERELOADED+1) and is written only while counting, so
		// after the value reaches 4 neither the counter nor appRated is saved again.
		if (appReloaded<RATERELOADED+1) {
			appReloaded++;
			// We need an Editor object to make preference changes.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("appReloaded", appReloaded);
			editor.putBoolean("appRated", appRated);
			// Commit the edits!
			editor.commit();
		}
		if (DEBUG) Log.v(TAG,"onSaveInstanceState, appReloaded = "+ appReloaded);
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    // Restore UI state from the savedInstanceState.
	    // This bundle has also been passed to onCreate.
		currentImage = savedInstanceState.getInt("count");

	}		
	
}
