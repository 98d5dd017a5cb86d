/*
 * The start: Logix2D launched in Robolectric as a device would launch it (Device), with a picture
 * of its main menu; then New and Arcade chosen from the menu, with a picture of the board. Run by
 * the README's start command; it is no test of the app.
 */
package com.dorbetro.logix2d.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dorbetro.logix2d.Game;
import com.dorbetro.logix2d.Logix2D;
import com.dorbetro.logix2d.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		File screens = new File(System.getProperty("screens", "target/screens"));
		ActivityController<Logix2D> menu = Device.launch(Logix2D.class, null);
		Device.wait(2000);
		System.out.println("Main menu: " + Device.picture(menu.get(), new File(screens, "menu.png")));

		menu.get().findViewById(R.id.new_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent arcade = shadowOf(menu.get()).getNextStartedActivity();
		menu.pause().stop();
		ActivityController<Game> game = Device.launch(Game.class, arcade);
		Device.wait(1000);
		System.out.println("Board: " + Device.picture(game.get(), new File(screens, "board.png")));
		game.pause().stop().destroy();
		menu.destroy();
	}
}
