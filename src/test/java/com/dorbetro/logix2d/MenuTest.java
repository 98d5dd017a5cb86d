/*
 * Launches the Logix2D main menu fresh for each test and checks what each button does, reading the
 * intent a press starts from the shadow activity rather than launching it, except for Settings and
 * About, whose screens are then built directly. New offers Arcade and Random puzzle through a
 * dialog, which send GAME_CONTINUE values 1 and 0, and Continue sends -1. The first test also
 * checks that the background view drops sparks fallen off screen and draws a black sky and grey
 * hills.
 */
package com.dorbetro.logix2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorbetro.logix2d.host.Device;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<Logix2D> controller;
	private Logix2D menu;

	@Before
	public void launch() {
		controller = Device.launch(Logix2D.class, null);
		menu = controller.get();
	}

	@After
	public void leave() {
		controller.pause().stop().destroy();
	}

	private Intent press(int button) {
		// Returns null if the press started no activity.
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void startShowsTheButtonsOverTheDrawnBackground() throws Exception {
		// A click spark that has fallen below the screen is dropped, not drawn on every frame.
		LogixMainMenu background = ReflectionHelpers.getField(menu, "sv");
		// The background's spark map, changed only under the background's lock, as its drawing
		// thread uses it.
		Map<Integer, PhysicalPoint> sparks = ReflectionHelpers.getField(background, "physicalPointsClickBall");
		// Placed at ten times the background's height, far below the screen.
		PhysicalPoint fallen = new PhysicalPoint(menu, new Point(10, 10 * background.H), 0, 50, 0, 1, 1);
		synchronized (background) {
			sparks.put(-1, fallen);
		}
		// 1600 ms lets the drawing thread run enough frames to drop the spark.
		Device.wait(1600);
		synchronized (background) {
			assertFalse(sparks.containsValue(fallen));
		}
		assertEquals("Continue", ((Button) menu.findViewById(R.id.continue_button)).getText());
		assertEquals("Settings", ((Button) menu.findViewById(R.id.settings_button)).getText());
		assertEquals("Logix2D", ((TextView) menu.findViewById(R.id.header_content)).getText());
		assertFalse(menu.getSnows().isEmpty());
		Bitmap screen = BitmapFactory.decodeFile(Device.picture(menu, folder.newFile("menu.png")).getPath());
		// LogixBkThread's frame: the sky is black above the grid, beside the moon and the flakes,
		// and the hills at the bottom are grey.
		assertTrue(share(screen, screen.getHeight() / 16, Color.BLACK) > 0.4);
		int hill = screen.getPixel(screen.getWidth() / 2, screen.getHeight() - 2);
		// A grey no brighter than half: red equal to blue and below 0x80.
		assertTrue(Color.red(hill) < 0x80 && Color.red(hill) == Color.blue(hill));
		assertTrue(share(screen, screen.getHeight() - 2, hill) > 0.5);
	}

	/** The share of the row's pixels that have the colour. */
	static double share(Bitmap screen, int y, int colour) {
		int count = 0;
		for (int x = 0; x < screen.getWidth(); x++) {
			// Pixels must match exactly, alpha included; with 320 pixels and 160 matching, the
			// share is 0.5.
			count += screen.getPixel(x, y) == colour ? 1 : 0;
		}
		return count / (double) screen.getWidth();
	}

	@Test
	public void newOffersArcadeAndRandomPuzzle() {
		for (int item = 0; item < 2; item++) {
			menu.findViewById(R.id.new_button).performClick();
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("New game", dialog.getTitle());
			assertEquals("Arcade", dialog.getItems()[0]);
			assertEquals("Random puzzle", dialog.getItems()[1]);
			dialog.clickOnItem(item);
			Intent game = shadowOf(menu).getNextStartedActivity();
			assertEquals(Game.class.getName(), game.getComponent().getClassName());
			// Item 0, Arcade, sends 1 and item 1, Random puzzle, sends 0; the default -5 shows a
			// missing extra.
			assertEquals(1 - item, game.getIntExtra(Game.GAME_CONTINUE, -5));
		}
	}

	@Test
	public void continueResumesTheSavedGame() {
		Intent game = press(R.id.continue_button);
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		assertEquals(-1, game.getIntExtra(Game.GAME_CONTINUE, -5));
	}

	@Test
	public void moreOpensTheDeveloperPage() {
		Intent more = press(R.id.more_button);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example.Developer"), more.getData());
	}

	@Test
	public void settingsStoreTheEffectsThatTheMenuReadsBack() {
		Intent settings = press(R.id.settings_button);
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		// Both effects are on before any setting is changed.
		assertTrue(menu.getOnTouchEffect() && menu.getSnowEffect());

		Settings screen = Robolectric.buildActivity(Settings.class, settings).setup().get();
		PreferenceScreen preferences = screen.getPreferenceScreen();
		// Rows: Sounds, Touch effect, Other, Snow effect, Wind effect.
		preferences.onItemClick(null, null, 1, 0);
		preferences.onItemClick(null, null, 3, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("Touch effect", true));

		// The menu reads the effects back when it resumes; Wind effect, left alone, stays on.
		controller.pause().resume();
		assertFalse(menu.getOnTouchEffect());
		assertFalse(menu.getSnowEffect());
		assertTrue(menu.getWindEffect());
	}

	@Test
	public void aboutShowsTheTextAndTheVersion() {
		Intent about = press(R.id.about_button);
		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		String shown = "";
		ViewGroup texts = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < texts.getChildCount(); i++) {
			// Every child of the layout's root is taken to be a TextView.
			shown += ((TextView) texts.getChildAt(i)).getText() + "\n";
		}
		assertTrue(shown.contains(screen.getString(R.string.about_text)));
		// The version text is read from what About shows, not from the app's version.
		assertTrue(shown.contains("Version 1.0"));
	}
}
