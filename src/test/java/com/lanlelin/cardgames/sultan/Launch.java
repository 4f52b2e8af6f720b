/*
 * Starts the app under Robolectric through its launch intent, as the launcher does. It then runs
 * the main looper for three seconds, so the first layout starts a game and the clock ticks. It
 * prints the status line, whether each of the undo, redo and help buttons is enabled, and each
 * pile's key, card count and visible top. It asserts nothing and only shows the started screen.
 */
package com.lanlelin.cardgames.sultan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and prints what its screen shows:
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanlelin.cardgames.sultan");
		SultanActivity activity = (SultanActivity) Robolectric.buildActivity(
				SultanActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println(((TextView) activity.findViewById(R.id.status)).getText());
		for (String button : new String[] { "undo", "redo", "help" }) {
			View view = activity.findViewById(R.id.buttons).findViewWithTag(button);
			System.out.println(button + (view.isEnabled() ? ": enabled" : ": disabled"));
		}
		for (HolderInterface holder : activity.game.getHolders()) {
			CardSlotInterface top = holder.getTop();
			// A card-less top is reported as no card, a hidden one as face down, and otherwise the
			// card's constant name.
			String shown = top.getCard() == null ? "no card" : top.isHideCard() ? "face down" : top.getCard().toString();
			// The count leaves out the card-less base slot.
			System.out.println("pile " + holder.getKey() + " (" + (holder.getCardSlots().size() - 1) + " cards): " + shown);
		}
	}
}
