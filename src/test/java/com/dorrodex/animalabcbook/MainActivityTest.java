/*
 * Drives MainActivity through Robolectric's activity controller and checks what it shows, its
 * button states, dialogs, toasts, preferences and files. Every helper that clicks also idles the
 * paused main looper, so work posted by a click has run before the next assertion. Work delayed by
 * the activity's own delays only runs once idleFor advances the simulated clock past them. Tests
 * that depend on launch counting write the preferences before launching, because the activity
 * reads them as it starts.
 */
package com.dorrodex.animalabcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Opaque colour expected as the text colour of the menu button for the shown picture; the
	 * other buttons are compared against it.
	 */
	static final int RED = 0xffff3333;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by launch; after recreate the controller holds a new activity, so tests read
	 * controller.get() again.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/** Starts MainActivity as the launcher does: create, start, resume, window focus. */
	void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Focus is delivered on every launch because the activity adjusts its layout when focus
		// arrives, as the screen-size test shows.
		controller.windowFocusChanged(true);
		idle();
		activity = controller.get();
	}

	void idle() {
		// In paused looper mode this runs only tasks already due and never moves the clock
		// forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(int millis) {
		// Advances the simulated clock and runs each task that falls due, such as an icon reset
		// after arrowsTimeDelay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	<T extends View> T view(int id) {
		// The return type is inferred at the call site, so a wrong type fails there with a
		// ClassCastException.
		return activity.findViewById(id);
	}

	String caption() {
		return this.<TextView>view(R.id.descriptionText).getText().toString();
	}

	Button menuButton(int k) {
		// Picture numbers start at 1 while child indexes start at 0, so picture k is child k − 1.
		return (Button) this.<LinearLayout>view(R.id.menuLayout).getChildAt(k - 1);
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	/** The caption and the picture (its centre colour, each placeholder has its own) are picture k's. */
	void assertShows(int k) {
		// The caption is set from HTML markup, so it is compared with the plain text that
		// Html.fromHtml gives.
		assertEquals(Html.fromHtml(MainActivity.ImageComment[k]).toString(), caption());
		Bitmap shown = ((BitmapDrawable) this.<ImageView>view(R.id.mImageView).getDrawable()).getBitmap();
		Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), activity.imageArr[k]);
		// Comparing only the centre pixel lets the shown bitmap be scaled to a different size from
		// the decoded resource.
		assertEquals(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	void assertButton(int id, boolean enabled, int icon) {
		ImageButton button = view(id);
		assertEquals(enabled, button.isEnabled());
		// The shadow records which drawable resource built the icon, which tells the pressed look
		// (the p-prefixed icons) from the normal one.
		assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	void setPrefs(int reloaded, boolean rated) {
		// commit writes synchronously, so the values are stored before the activity reads them at
		// launch.
		prefs().edit().putInt("appReloaded", reloaded).putBoolean("appRated", rated).commit();
	}

	AlertDialog answer(int button) {
		// The dialog that was shown last is the one answered; when no dialog has been shown this
		// returns null and the next line throws.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, about 5 s of real time; on timeout it returns
		// quietly, so the caller asserts afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	@Test
	public void launchShowsFirstPictureAndMenu() {
		launch();
		assertEquals(83, this.<LinearLayout>view(R.id.menuLayout).getChildCount());
		assertEquals("Alligator\n\nAlligator from Oasis Park", caption());
		assertShows(1);
		assertEquals(RED, menuButton(1).getCurrentTextColor());
		assertEquals("Zebra", menuButton(83).getText().toString());
	}

	@Test
	public void arrowsStepOnePictureAndDisableAtTheEnds() {
		launch();
		// At picture 1 the left arrow is disabled and keeps its pressed-look icon.
		assertButton(R.id.leftArrowButton, false, R.drawable.parrowl);
		click(R.id.rightArrowButton);
		assertShows(2);
		assertButton(R.id.leftArrowButton, true, R.drawable.arrowl);
		// Right after a click the arrow shows its pressed icon; the normal icon returns only after
		// arrowsTimeDelay.
		assertButton(R.id.rightArrowButton, true, R.drawable.parrowr);
		idleFor(activity.arrowsTimeDelay);
		assertButton(R.id.rightArrowButton, true, R.drawable.arrowr);
		click(R.id.leftArrowButton);
		assertShows(1);
		assertButton(R.id.leftArrowButton, false, R.drawable.parrowl);
		// Jumps to picture 82 so that one right step reaches the last picture, 83.
		menuButton(82).performClick();
		click(R.id.rightArrowButton);
		assertShows(83);
		idleFor(activity.arrowsTimeDelay);
		assertButton(R.id.rightArrowButton, false, R.drawable.parrowr);
	}

	@Test
	public void doubleArrowsJumpTenAndDisableWhereAJumpWouldPassTheEnds() {
		launch();
		click(R.id.rightDoubleArrowButton);
		assertShows(11);
		click(R.id.leftDoubleArrowButton);
		assertShows(1);
		// Each row is {picture, left enabled, right enabled}. A jump of ten needs k ≥ 11 to go
		// left (11 − 10 = 1) and k ≤ 73 to go right (73 + 10 = 83).
		int[][] enabled = {{10, 0, 1}, {11, 1, 1}, {73, 1, 1}, {74, 1, 0}};
		for (int[] at : enabled) {
			menuButton(at[0]).performClick();
			assertEquals("left at " + at[0], at[1] == 1, view(R.id.leftDoubleArrowButton).isEnabled());
			assertEquals("right at " + at[0], at[2] == 1, view(R.id.rightDoubleArrowButton).isEnabled());
		}
	}

	@Test
	public void menuButtonShowsItsPictureInRed() {
		launch();
		// The plain colour is read from button 2 before any menu click, while only button 1 is
		// red.
		int plain = menuButton(2).getCurrentTextColor();
		menuButton(40).performClick();
		assertShows(40);
		assertEquals("Koala\n\nKoala on Kangaroo Island", caption());
		for (int k = 1; k <= 83; k++) {
			assertEquals("button " + k, k == 40 ? RED : plain, menuButton(k).getCurrentTextColor());
		}
	}

	@Test
	public void menuScrollsToAndHighlightsThePictureAfterAnArrow() throws InterruptedException {
		launch();
		click(R.id.rightDoubleArrowButton);
		// The menu scrolls and highlights after a delay, so this waits for the red colour before
		// checking that button 11's top is the scroll position.
		waitFor(() -> menuButton(11).getCurrentTextColor() == RED);
		assertEquals(RED, menuButton(11).getCurrentTextColor());
		assertNotEquals(RED, menuButton(1).getCurrentTextColor());
		assertEquals(menuButton(11).getTop(), this.<ScrollView>view(R.id.menuScroll).getScrollY());
	}

	@Test
	public void pictureFitsItsColumnAndCaptionGrowsWhenTheScreenSizeChanges() {
		// No focus is delivered yet, so the first size check sees the layout from before focus,
		// where the image is 70% of the screen width; a 1000 px screen gives 700.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		ImageView image = view(R.id.mImageView);
		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		assertEquals((int) (0.7 * screen.x), image.getLayoutParams().width);
		TextView caption = view(R.id.descriptionText);
		float size = caption.getTextSize();
		controller.windowFocusChanged(true);
		assertEquals(1.4f * size, caption.getTextSize(), 0.01f);
		// Losing focus and regaining it leaves the size at 1.4 times, so the growth is applied
		// only once.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		assertEquals(1.4f * size, caption.getTextSize(), 0.01f);

		click(R.id.rightArrowButton);
		int width = view(R.id.mainLayout).getWidth();
		assertEquals(width, image.getLayoutParams().width);
		// After an arrow the image fills the main layout's width with a 4:3 height, for example
		// 800 wide and 600 high, allowing 1 px for rounding.
		assertEquals(width * 3 / 4, image.getLayoutParams().height, 1);
	}

	@Test
	public void setWallpaperSetsTheShownPicture() {
		// Robolectric's media player shadow needs media info registered for a data source before
		// it can use it; this registers the default notification sound.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
		launch();
		click(R.id.rightArrowButton);
		WallpaperManager wallpaper = WallpaperManager.getInstance(app);
		click(R.id.setWallpButton);
		assertButton(R.id.setWallpButton, true, R.drawable.psetwallpaper);
		idleFor(activity.wpTimeDelay);
		assertButton(R.id.setWallpButton, true, R.drawable.setwallpaper);
		// Answering No closes the dialog and leaves picture 2's drawable, img02, unset as the
		// wallpaper.
		assertFalse(answer(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertFalse(wallpaper.hasResourceWallpaper(R.drawable.img02));

		click(R.id.setWallpButton);
		idleFor(activity.wpTimeDelay);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(wallpaper.hasResourceWallpaper(R.drawable.img02));
		assertEquals(app.getString(R.string.picture_setwp), ShadowToast.getTextOfLatestToast());
	}

	File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	void save(int answer) {
		click(R.id.saveSDButton);
		// The confirmation dialog appears only after sdTimeDelay has passed, so the clock is
		// advanced before it is answered.
		idleFor(activity.sdTimeDelay);
		answer(answer);
	}

	@Test
	public void saveWritesTheShownPictureAsJpegNamedAfterTheAnimal() throws Exception {
		launch();
		menuButton(35).performClick();
		save(AlertDialog.BUTTON_NEGATIVE);
		// Picture 35 is the Jaguar, so the file takes the animal's name plus .jpg, in the root of
		// external storage.
		assertFalse(saved("Jaguar.jpg").exists());

		save(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.picture_saved), ShadowToast.getTextOfLatestToast());
		byte[] jpeg = Files.readAllBytes(saved("Jaguar.jpg").toPath());
		BitmapFactory.Options file = new BitmapFactory.Options();
		// Decoding only the bounds reads the MIME type and size from the header, which shows the
		// picture is saved as JPEG at the resource's full size.
		file.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, file);
		assertEquals("image/jpeg", file.outMimeType);
		Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img35);
		assertEquals(picture.getWidth(), file.outWidth);
		assertEquals(picture.getHeight(), file.outHeight);
	}

	@Test
	public void saveThatCannotWriteShowsTheError() {
		launch();
		// A directory with the target file's name makes opening the file fail; the toast then
		// shows the exception's text, which starts with its class name.
		assertTrue(saved("Alligator.jpg").mkdirs());
		save(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
	}

	@Test
	public void pictureIsKeptAcrossARestartAndNoTimerOutlivesTheActivity() throws InterruptedException {
		// Timer threads that already existed are recorded first, so that only the activity's own
		// timers are checked; java.util.Timer names its threads "Timer-" plus a number.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		launch();
		menuButton(7).performClick();
		controller.recreate();
		activity = controller.get();
		idle();
		assertShows(7);
		assertEquals(RED, menuButton(7).getCurrentTextColor());

		controller.pause().stop().destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
				// A cancelled timer is given up to two seconds to end before it counts as still
				// running.
				thread.join(2000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
	}

	@Test
	public void publicDomainNoticeShowsUntilARestartIsCounted() {
		launch();
		assertEquals("All images is in the public domain", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		controller.recreate();
		idle();
		// After one counted restart the public domain notice is no longer shown.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void ratePromptOnThirdRestartOpensTheStoreAndIsStored() {
		// A third unrated restart makes the activity ask for a rating as it launches.
		setPrefs(3, false);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("\"Animal ABC Book\""));
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dorrodex.animalabcbook", store.getDataString());
		assertFalse(dialog.isShowing());

		controller.recreate();
		idle();
		// The restart after the prompt counts up from 3 to 4, but once appRated is stored the
		// counter stays at 4.
		assertEquals(4, prefs().getInt("appReloaded", 0));
		assertTrue(prefs().getBoolean("appRated", false));
		controller.recreate();
		assertEquals(4, prefs().getInt("appReloaded", 0));
	}

	@Test
	public void ratePromptWithoutAStoreShowsCouldntRate() {
		setPrefs(3, false);
		launch();
		// With activity checking on, starting an intent that no activity resolves throws, so the
		// store intent fails and the activity shows couldnt_rate.
		shadowOf(app).checkActivities(true);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.couldnt_rate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratePromptNoIsStoredAndThePromptShowsOnlyOnTheThirdUnrated() {
		setPrefs(3, false);
		launch();
		assertFalse(answer(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		controller.recreate();
		idle();
		assertTrue(prefs().getBoolean("appRated", false));

		// Neither an unrated second restart nor a rated third one shows a dialog.
		for (int reloaded : new int[] {2, 3}) {
			ShadowDialog.reset();
			setPrefs(reloaded, reloaded == 3);
			launch();
			assertNull("at " + reloaded, ShadowDialog.getLatestDialog());
		}
	}
}
