/*
 * Drives the Game activity under Robolectric with touches at screen positions, menu items and
 * dialog buttons, and checks the board, the click counts and the dialogs against the puzzle and
 * solution arrays. Each test starts with launch, and every touch and button press ends in settle,
 * so asserts see the board only once the panel's drawing thread has judged the move. The board is
 * read as a 25-character string of cell values, row by row. Game state left by one launch carries
 * into the next within a test, which the continue and hint tests depend on; leave tears down the
 * last controller.
 */
package com.dorbetro.logix2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetro.logix2d.host.Device;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Values of the Game.GAME_CONTINUE extra; MenuTest checks that the menu sends these same
	 * values for Arcade, Random puzzle and Continue.
	 */
	private static final int ARCADE = 1;
	private static final int RANDOM = 0;
	private static final int CONTINUE = -1;
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<Game> controller;
	private Game game;
	private LogixPanel panel;

	private void launch(int mode) {
		// The mode travels as the extra, and the panel is found as the first child of the content
		// view, the one view Game sets.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra(Game.GAME_CONTINUE, mode);
		controller = Device.launch(Game.class, intent);
		game = controller.get();
		panel = (LogixPanel) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Settling here means the first board is drawn before any test reads or touches it.
		settle();
	}

	@After
	public void leave() {
		// Null once a test has already destroyed its last controller, as the snow test does, so
		// nothing is destroyed twice.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void await(String what, BooleanSupplier condition) {
		// Real time bounds the wait because the drawing threads run in real time; each poll also
		// moves the main looper's clock by 10 ms through Device.wait.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Device.wait(10);
		}
	}

	/**
	 * Waits until LogixThread has drawn the board and judged the last touch, and has ended if that
	 * touch won or lost; then lets the main looper handle what it was sent.
	 */
	private void settle() {
		await("the board settles", () -> {
			// The panel's monitor guards the flags, so the flags and the board are read together;
			// cells reading 2 or 3 keep the wait going.
			synchronized (panel) {
				return (boolean) ReflectionHelpers.getField(panel, "isFillCoord")
						&& (boolean) ReflectionHelpers.getField(panel, "canClick") && !board().matches(".*[23].*");
			}
		});
		LogixThread thread = ReflectionHelpers.getField(panel, "_thread");
		if (!thread.isRunning()) {
			try {
				// Joining lets the ended thread finish, so whatever it posts is queued before the
				// main looper idles below.
				thread.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Where the board shows cell (i, j)'s centre: x, then y. */
	private int[] centre(int i, int j) {
		int wid = game.getResources().getDisplayMetrics().widthPixels;
		int h = game.getResources().getDisplayMetrics().heightPixels;
		// The board is a square as wide as the screen, centred vertically, with 5 cells per side;
		// for a 320 by 470 screen, cell (0, 0) gives x = 32 and y = 75 + 32 = 107.
		return new int[] {wid / 5 * j + wid / 10, (h - wid) / 2 + wid / 5 * i + wid / 10};
	}

	/** The colour of cell (i, j)'s centre in a picture of the screen. */
	private int colour(int i, int j) {
		try {
			// Each call takes a fresh picture, overwriting board.png, so colours reflect the
			// latest frame.
			Bitmap screen = BitmapFactory.decodeFile(Device.picture(game, new File(folder.getRoot(), "board.png")).getPath());
			return screen.getPixel(centre(i, j)[0], centre(i, j)[1]);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private String board() {
		String cells = "";
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				// Cell (i, j) lands at index 5 * i + j.
				cells += game.getVal(i, j);
			}
		}
		return cells;
	}

	/** Touches cell (i, j) where the board shows it. */
	private void touch(int i, int j) {
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centre(i, j)[0], centre(i, j)[1], 0));
		settle();
	}

	/** Touches the cells of "ij" pairs, in order. */
	private void play(String clicks) {
		for (int k = 0; k < clicks.length(); k += 2) {
			// Each pair is one digit for the row, then one for the column; "0044" touches (0, 0),
			// then (4, 4).
			touch(clicks.charAt(k) - '0', clicks.charAt(k + 1) - '0');
		}
	}

	/**
	 * The "ij" pairs in reverse order. A random puzzle's first click is the only one in its row and
	 * column, so the board is clear only when that click comes last.
	 */
	private static String backwards(String clicks) {
		String pairs = "";
		for (int k = 0; k < clicks.length(); k += 2) {
			// Each pair is put in front of those before it; "1133" becomes "3311".
			pairs = clicks.substring(k, k + 2) + pairs;
		}
		return pairs;
	}

	private String level(int index) {
		// An entry is two digits of click budget followed by the 25 cells, as the arcade test
		// reads it.
		return game.getResources().getStringArray(R.array.puzzleMap1)[index];
	}

	private String solution(int index) {
		return game.getResources().getStringArray(R.array.clickMap1)[index];
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		// Idling runs the button's handler before settle waits for the board it sets.
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	private int shownClicks() {
		synchronized (panel) {
			// The count the panel shows, which can lag getMyClick until the drawing thread catches
			// up.
			return ReflectionHelpers.getField(panel, "_myClick");
		}
	}

	private android.content.SharedPreferences saved() {
		// The private "Game" preferences, where the hint test rewrites lastHint.
		return game.getSharedPreferences("Game", Context.MODE_PRIVATE);
	}

	@Test
	public void arcadeGoesThroughEveryLevelToTheFinalDialog() {
		launch(ARCADE);
		int levels = game.getResources().getStringArray(R.array.puzzleMap1).length;
		assertTrue(levels >= 2);
		assertEquals(levels, game.getResources().getStringArray(R.array.clickMap1).length);
		for (int index = 0; index < levels; index++) {
			assertEquals(index, game.getLevCounter());
			assertEquals(level(index).substring(2), board());
			int budget = Integer.parseInt(level(index).substring(0, 2));
			assertEquals(budget, game.getClickCounter());
			// A level whose budget were below its solution's clicks could not be won by play.
			assertTrue(budget >= solution(index).length() / 2);
			play(solution(index));
			assertEquals("0000000000000000000000000", board());
			// The last level shows a different dialog, so Next is pressed only between levels.
			if (index < levels - 1) {
				assertEquals(game.getString(R.string.win_arcade_title), message());
				press(DialogInterface.BUTTON_POSITIVE);
			}
		}
		assertEquals(game.getString(R.string.win_game_text), message());
		assertEquals("OK", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The final dialog offers OK alone.
		assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void arcadeWinOffersRestartOfTheSameLevel() {
		launch(ARCADE);
		play(solution(0));
		// Back behind the dialog, the board is drawn again; Restart then starts its drawing anew.
		Device.leaveAndReturn(controller);
		settle();
		// The negative button restarts the level just won instead of moving on.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, game.getLevCounter());
		assertEquals(level(0).substring(2), board());
		assertEquals(0, game.getMyClick());
	}

	@Test
	public void spendingTheBudgetLosesAndRestartStartsTheLevelOver() {
		launch(ARCADE);
		// Level 0 has a budget of 2, and two touches of one cell restore its grid, so the second
		// touch spends the budget without winning.
		touch(0, 0);
		// Leaving and coming back keeps the click spent.
		Device.leaveAndReturn(controller);
		touch(0, 0);
		assertEquals(game.getString(R.string.win_loose_title), message());
		// Restart brings back the grid, no clicks made and the full budget.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(level(0).substring(2), board());
		assertEquals(0, game.getMyClick());
		assertEquals(2, game.getClickCounter());
	}

	@Test
	public void aTouchTogglesTheCellAndItsNeighboursInTheGrid() {
		launch(ARCADE);
		assertEquals("01000" + "11100" + "01010" + "00111" + "00010", board());
		// A touch flips the cell and its orthogonal neighbours; at the corner only (0, 1) and (1,
		// 0) exist, so rows 0 and 1 change.
		touch(0, 0);
		assertEquals("10000" + "01100" + "01010" + "00111" + "00010", board());
		// At the bottom edge, (4, 1), (4, 3) and (3, 2) flip with (4, 2), with no wrapping to row
		// 0.
		touch(4, 2);
		assertEquals("10000" + "01100" + "01010" + "00011" + "01100", board());
	}

	@Test
	public void randomPuzzleIsClearedByItsRecordedClicks() {
		launch(RANDOM);
		assertFalse(game.isArcade());
		String grid = board();
		String clicks = game.getClickMap(0);
		// A random puzzle's budget is exactly its recorded clicks, 1 to 14 here.
		int budget = clicks.length() / 2;
		assertTrue(budget >= 1 && budget <= 14);
		assertEquals(budget, game.getClickCounter());
		assertNotEquals("0000000000000000000000000", grid);

		play(backwards(clicks));
		assertEquals(game.getString(R.string.win_arcade_title), message());
		// Restart keeps the same random grid.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(grid, board());

		play(backwards(clicks));
		// Next makes a new random puzzle, with a new click map and a budget that matches it.
		press(DialogInterface.BUTTON_POSITIVE);
		assertNotEquals(clicks, game.getClickMap(0));
		assertEquals(game.getClickMap(0).length() / 2, game.getClickCounter());
	}

	@Test
	public void randomPuzzleIsLostWhenTheBudgetIsSpent() {
		launch(RANDOM);
		String grid = board();
		int budget = game.getClickCounter();
		// Touched an even number of times, a cell leaves the grid as it was; once more, it differs
		// from the puzzle, which needs at least one other cell.
		boolean corner = grid.equals("1100010000000000000000000");
		for (int k = 0; k < budget; k++) {
			touch(corner ? 4 : 0, corner ? 4 : 0);
		}
		assertEquals(game.getString(R.string.win_loose_title), message());
		press(DialogInterface.BUTTON_NEGATIVE);
		// After a loss, Restart gives back the same random grid with no clicks.
		assertEquals(grid, board());
		assertEquals(0, game.getMyClick());
	}

	@Test
	public void continueBringsBackTheGridModeLevelAndClicks() {
		launch(ARCADE);
		play(solution(0));
		// Winning level 0 and pressing Next moves to level 1, which is then touched once.
		press(DialogInterface.BUTTON_POSITIVE);
		touch(2, 2);
		String grid = board();
		controller.pause().stop().destroy();

		launch(CONTINUE);
		assertTrue(game.isArcade());
		assertEquals(1, game.getLevCounter());
		assertEquals(grid, board());
		assertEquals(1, game.getMyClick());
		// The panel's own count is restored too, not only the Game's.
		assertEquals(1, shownClicks());
		assertEquals(2, game.getClickCounter());
	}

	@Test
	public void restartPutsTheLevelBackWithNoClicks() {
		launch(ARCADE);
		touch(0, 0);
		// Menu item 101 restarts; the wait is needed because the panel's count is reset on its
		// drawing thread.
		shadowOf(game).clickMenuItem(101);
		await("the clicks line reads 0", () -> shownClicks() == 0);
		assertEquals(level(0).substring(2), board());
		assertEquals(0, game.getMyClick());
		assertEquals(2, game.getClickCounter());

		// A puzzle of one click would end at the first touch.
		do {
			controller.pause().stop().destroy();
			launch(RANDOM);
		} while (game.getClickCounter() < 2);
		String grid = board();
		int budget = game.getClickCounter();
		touch(2, 2);
		shadowOf(game).clickMenuItem(101);
		await("the clicks line reads 0", () -> shownClicks() == 0);
		assertEquals(grid, board());
		assertEquals(budget, game.getClickCounter());
	}

	/** Asks for a hint: the dialog's message, which names the answer. */
	private String askHint() {
		// Menu item 102 asks for a hint.
		shadowOf(game).clickMenuItem(102);
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	@Test
	public void hintMarksTheNextClickAndAcceptsOnlyThatCell() {
		launch(ARCADE);
		play(solution(0));
		press(DialogInterface.BUTTON_POSITIVE);
		// One click into level 1 before the hint shows that taking the hint starts the level over.
		touch(1, 1);

		assertEquals(game.getString(R.string.win_show_hint_title), askHint());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.getHint());
		assertEquals(level(1).substring(2), board());
		// Level 2 is solved by "0044"; the marks go from the last click to the first.
		int mark = Color.rgb(255, 140, 0);
		await("the mark on cell (4, 4)", () -> colour(4, 4) == mark);
		assertNotEquals(mark, colour(0, 0));

		// With a hint on, a cell other than the marked one is ignored: no click counted and the
		// grid untouched.
		touch(0, 0);
		assertEquals(0, game.getMyClick());
		assertEquals(level(1).substring(2), board());
		touch(4, 4);
		assertEquals(1, game.getMyClick());
		touch(0, 0);
		assertEquals(game.getString(R.string.win_arcade_title), message());
		// Winning turns the hint off.
		assertFalse(game.getHint());
	}

	@Test
	public void hintInARandomPuzzleMarksItsRecordedClicksBackwards() {
		launch(RANDOM);
		askHint();
		press(DialogInterface.BUTTON_POSITIVE);
		// A random puzzle's hint follows its click map backwards, like its solution.
		play(backwards(game.getClickMap(0)));
		assertEquals(game.getString(R.string.win_arcade_title), message());
	}

	@Test
	public void hintIsGivenOnceIn24Hours() {
		launch(ARCADE);
		// Back, like Cancel, starts the level over with its budget, and starts no wait.
		askHint();
		// Back, like Cancel, starts the level over with its budget and starts no wait.
		dialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertEquals(2, game.getClickCounter());
		assertEquals(game.getString(R.string.win_show_hint_title), askHint());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.getHint());
		// Cancel starts no wait.
		assertEquals(game.getString(R.string.win_show_hint_title), askHint());
		// Only accepting a hint starts the 24-hour wait.
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(game.getString(R.string.win_cant_show_hint_title), askHint());
		// While the wait runs, the refusal dialog offers only the negative button.
		assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		press(DialogInterface.BUTTON_NEGATIVE);

		// lastHint is written in this pattern for Game to read back; 23 hours ago still refuses a
		// hint and 25 hours ago allows one.
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		long hour = 60 * 60 * 1000;
		saved().edit().putString("lastHint", format.format(new Date(System.currentTimeMillis() - 23 * hour))).commit();
		assertEquals(game.getString(R.string.win_cant_show_hint_title), askHint());
		press(DialogInterface.BUTTON_NEGATIVE);
		saved().edit().putString("lastHint", format.format(new Date(System.currentTimeMillis() - 25 * hour))).commit();
		assertEquals(game.getString(R.string.win_show_hint_title), askHint());
	}

	@Test
	public void hintAfterContinueMarksTheArcadeLevelNotTheLastRandomPuzzle() {
		launch(RANDOM);
		controller.pause().stop().destroy();
		launch(ARCADE);
		touch(0, 0);
		controller.pause().stop().destroy();

		// A random puzzle recorded its clicks before the arcade game was saved; the hint after
		// Continue must follow the arcade level instead.
		launch(CONTINUE);
		askHint();
		press(DialogInterface.BUTTON_POSITIVE);
		// Level 1 is solved by "1133"; the marks go from the last click to the first.
		play("3311");
		assertEquals(game.getString(R.string.win_arcade_title), message());
	}

	@Test
	public void touchEffectPlaysTheHitOnEachAcceptedTouchUnlessTurnedOff() {
		launch(ARCADE);
		// The hit sound player, prepared at launch and started by an accepted touch.
		MediaPlayer hit = ReflectionHelpers.getField(game, "mp");
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(hit).getState());
		touch(0, 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(hit).getState());
		controller.pause().stop().destroy();

		// With the effect off, the touch still counts but the player stays prepared.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("Touch effect", false).commit();
		launch(ARCADE);
		hit = ReflectionHelpers.getField(game, "mp");
		touch(0, 0);
		assertEquals(1, game.getMyClick());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(hit).getState());
	}

	@Test
	public void snowEffectMakesTheSnowFallUnlessTurnedOff() {
		for (boolean snow : new boolean[] {true, false}) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("Snow effect", snow).commit();
			launch(ARCADE);
			// Flake 0 must move within 300 ms of real time only when snow is on.
			Map<Integer, PhysicalPoint> flakes = ReflectionHelpers.getField(panel, "physicalPoints");
			PhysicalPoint flake = flakes.get(0);
			int y = flake.getCoordY();
			Device.wait(300);
			assertEquals(snow, flake.getCoordY() != y);
			controller.pause().stop().destroy();
		}
		// Every controller has been destroyed in the loop, so leave must skip it.
		controller = null;
	}
}
