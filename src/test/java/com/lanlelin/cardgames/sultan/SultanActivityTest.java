/*
 * Plays SultanActivity under Robolectric as a player would: it starts from the launch intent,
 * sends touches to GameView and clicks the buttons and menu, then checks piles, status text and
 * button states. Tests that need a known table first write a save file with startWith, which the
 * started activity resumes. The others use a random deal and find a legal move with findMove. Keys
 * throughout are 0 for the deck, 1 for take, 2 to 10 for the grid and 11 onward for the reserves.
 */
package com.lanlelin.cardgames.sultan;

import static com.lanlelin.cardgames.engine.view.Card.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.GameView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What a player does: the app started through its launcher intent, taps, double
 * taps and drags on the table, the buttons and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SultanActivityTest {

	/**
	 * Grid tops for keys 2 to 10 in every deal, as startDealsTheTable checks: two kings of each
	 * suit, and the ace of hearts at key 3.
	 */
	private static final Card[] GRID = { SPADE_KING, HEART_ACE, SPADE_KING, DIAMOND_KING, HEART_KING, DIAMOND_KING,
			CLUB_KING, HEART_KING, CLUB_KING };
	private static final Card[] NONE = {};
	/** Full reserve piles that accept no card from take and go nowhere. */
	private static final Card[] FIVES = { DIAMOND_FIVE, DIAMOND_FIVE, DIAMOND_FIVE, DIAMOND_FIVE, DIAMOND_FIVE,
			DIAMOND_FIVE, DIAMOND_FIVE, DIAMOND_FIVE };

	private ActivityController<SultanActivity> controller;
	private SultanActivity activity;

	/**
	 * setup creates, starts, resumes and shows the activity; idle then runs the queued work,
	 * including the game start on first layout.
	 */
	private void start() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanlelin.cardgames.sultan");
		controller = Robolectric.buildActivity(SultanActivity.class, intent).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * Starts the app on a save in Game's layout: this deck and take, the dealt grid, then the
	 * reserve piles in key order, one card each, and empty ones up to the complexity's count.
	 */
	private void startWith(int complexity, int redeals, Card[] deck, Card[] take, Card... reserve) throws IOException {
		// Table block: complexity, pile count, then for each key the key, its card count and each
		// card as suit ordinal and value, bottom card first.
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(table);
		// Complexity 1 gives 6 reserves and 17 holders, as the settings test expects; 0 and 2 give
		// 8.
		int reserves = complexity % 2 == 0 ? 8 : 6;
		out.writeInt(complexity);
		out.writeInt(11 + reserves);
		List<Card[]> piles = new ArrayList<Card[]>(List.of(deck, take));
		for (Card card : GRID)
			piles.add(new Card[] { card });
		for (int i = 0; i < reserves; i++)
			piles.add(i < reserve.length ? new Card[] { reserve[i] } : NONE);
		for (int key = 0; key < piles.size(); key++) {
			out.writeInt(key);
			out.writeInt(piles.get(key).length);
			for (Card card : piles.get(key)) {
				out.writeInt(card.mColor.getValue());
				out.writeInt(card.mValue.getValue());
			}
		}
		ByteArrayOutputStream save = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(save);
		// Save version 1; aSaveOfAnotherVersionGivesANewDeal shows that a save starting with 2 is
		// refused.
		data.writeInt(1);
		// Byte length of the table block, which is then written twice; the restart tests come back
		// to this same table.
		data.writeInt(table.size());
		table.writeTo(save);
		table.writeTo(save);
		data.writeInt(0);
		data.writeInt(0);
		data.writeInt(redeals);
		// For each of the 52 cards, its hash and 2 minus its copies on the grid: 13 (king of
		// spades) gets 0, 101 (ace of hearts) gets 1, and every other card 2.
		data.writeInt(Card.values().length);
		for (Card card : Card.values()) {
			data.writeInt(card.getHash());
			data.writeInt(2 - (int) List.of(GRID).stream().filter(card::equals).count());
		}
		data.writeInt(redeals);
		data.writeInt(0);
		data.writeInt(0);
		// Written where the activity looks when it starts, so start resumes this table instead of
		// dealing.
		Files.write(savedGame().toPath(), save.toByteArray());
		start();
	}

	private static File savedGame() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), SultanActivity.SAVE_FILE);
	}

	/**
	 * Runs the main-thread work that is due now without moving the clock, so the tick each second
	 * does not fire.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private HolderInterface pile(int key) {
		return activity.game.getHolders().get(key);
	}

	private Card top(int key) {
		return pile(key).getTop().getCard();
	}

	private int count(int key) {
		return pile(key).getCardSlots().size() - 1;
	}

	/**
	 * One line per holder, listing its slots as the card plus v for face down or ^ for face up,
	 * and - for a card-less slot.
	 */
	private String table() {
		StringBuilder cards = new StringBuilder();
		for (HolderInterface holder : activity.game.getHolders())
			cards.append(holder.getCardSlots().stream()
					.map(s -> s.getCard() == null ? "-" : s.getCard() + (s.isHideCard() ? "v" : "^")).toList()).append('\n');
		return cards.toString();
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.status)).getText().toString();
	}

	private boolean enabled(String button) {
		return activity.findViewById(R.id.buttons).findViewWithTag(button).isEnabled();
	}

	private void click(String button) {
		activity.findViewById(R.id.buttons).findViewWithTag(button).performClick();
		idle();
	}

	private void menu(int item) {
		shadowOf(activity).clickMenuItem(item);
		idle();
	}

	private GameView gameView() {
		return activity.findViewById(R.id.game_view);
	}

	private void touch(int action, float x, float y) {
		// Down time and event time share one clock reading; since idle does not move that clock,
		// two taps in a row fall inside the double-tap timeout.
		long now = SystemClock.uptimeMillis();
		gameView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private float x(int key) {
		return pile(key).getX() + pile(key).getWidth() / 2;
	}

	private float y(int key) {
		return pile(key).getY() + pile(key).getHeight() / 2;
	}

	private void tap(int key) {
		touch(MotionEvent.ACTION_DOWN, x(key), y(key));
		touch(MotionEvent.ACTION_UP, x(key), y(key));
		idle();
	}

	/**
	 * A single ACTION_MOVE straight to the target; it must pass the touch slop for GameView to
	 * start a drag.
	 */
	private void drag(int from, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x(from), y(from));
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
		idle();
	}

	private void drag(int from, int to) {
		drag(from, x(to), y(to));
	}

	/** The rule as a player reads it: same suit, one value up, or an ace on a king. */
	private static boolean fits(Card card, Card target) {
		// CLUB_FIVE fits CLUB_FOUR (5 - 4 = 1), and SPADE_ACE fits SPADE_KING (13 - 1 = 12).
		return card != null && card.mColor == target.mColor
				&& (card.mValue.getValue() - target.mValue.getValue() == 1 || target.mValue.getValue() - card.mValue.getValue() == 12);
	}

	/** A move from take or a reserve onto its first accepting grid pile, drawing until one shows. */
	private int[] findMove() {
		while (true) {
			// from runs 1, then 11 upward, skipping the deck and the grid; target key 6 is
			// skipped, and the drag test expects it to refuse the card.
			for (int from = 1; from < activity.game.getHolders().size(); from = from == 1 ? 11 : from + 1)
				for (int to = 2; to < 11; to++)
					if (to != 6 && fits(top(from), top(to)))
						return new int[] { from, to };
			// Nothing fits: draw from the deck and look again.
			tap(0);
		}
	}

	@Test
	public void startDealsTheTable() {
		start();
		// 19 holders are 11 plus 8 reserves; the 86 + 1 + 9 + 8 = 104 cards make two decks.
		assertEquals(19, activity.game.getHolders().size());
		for (int key = 2; key < 11; key++)
			assertEquals(GRID[key - 2], top(key));
		for (int key = 11; key < 19; key++)
			assertEquals(1, count(key));
		assertEquals(1, count(1));
		assertEquals(86, count(0));
		String table = table();
		// The deck's line has no face-up card, and no later line has a face-down one.
		assertFalse(table.substring(table.indexOf('\n')).contains("v"));
		assertFalse(table.substring(0, table.indexOf('\n')).contains("^"));
		assertTrue(status(), status().startsWith("Moves: 0"));
	}

	@Test
	public void tapOnTheDeckDrawsItsTopCardFaceUp() {
		start();
		Card next = top(0);
		tap(0);
		assertEquals(next, top(1));
		assertFalse(pile(1).getTop().isHideCard());
		assertEquals(85, count(0));
		assertEquals(2, count(1));
	}

	@Test
	public void tapOnTheEmptyDeckRedealsTakeFaceDown() throws IOException {
		// Complexity 0, redeals 5, an empty deck, three cards in take and full reserves.
		startWith(0, 5, NONE, new Card[] { CLUB_FIVE, DIAMOND_SEVEN, SPADE_NINE }, FIVES);
		tap(0);
		// the redeal, then the automatic draw of the first card taken back
		assertEquals(CLUB_FIVE, top(1));
		// Take was turned over: its bottom card became the deck top and was drawn, so SPADE_NINE
		// now lies just above the deck's base slot.
		assertEquals(List.of(DIAMOND_SEVEN, SPADE_NINE), List.of(top(0), pile(0).getCardSlots().get(1).getCard()));
		assertTrue(pile(0).getTop().isHideCard());
	}

	@Test
	public void fromComplexityTwoTheThirdRedealIsRefused() throws IOException {
		// Two redeals already recorded, so this tap asks for a third; deck and take stay as they
		// were.
		startWith(2, 2, NONE, new Card[] { CLUB_FIVE, DIAMOND_SEVEN }, FIVES);
		tap(0);
		assertEquals(0, count(0));
		assertEquals(2, count(1));
		// the replayed deal has its redeals again
		menu(R.id.restart);
		tap(0);
		// After restart the redeal goes through: two cards return to the deck and one is drawn at
		// once, leaving 1.
		assertEquals(1, count(0));
	}

	@Test
	public void dragStaysOnlyWhereTheRulesAccept() {
		start();
		int[] move = findMove();
		Card card = top(move[0]);
		drag(move[0], 6);
		assertEquals(card, top(move[0]));
		// The bottom-left corner, off every pile, so holderAt finds none and the game receives key
		// -1.
		drag(move[0], 1, gameView().getHeight() - 1);
		assertEquals(card, top(move[0]));
		drag(move[0], move[1]);
		assertEquals(card, top(move[1]));
		assertTrue(status(), status().startsWith("Moves: 1"));
	}

	@Test
	public void doubleTapSendsToTheFirstAcceptingGridPile() {
		start();
		int[] move = findMove();
		Card card = top(move[0]);
		// Two taps in a row on one pile make a double tap; findMove picked the first accepting
		// grid pile in key order, and the double click sends the card there.
		tap(move[0]);
		tap(move[0]);
		assertEquals(card, top(move[1]));
	}

	@Test
	public void emptiedReserveIsFilledFromTakeAndEmptyTakeFromTheDeck() throws IOException {
		Card[] reserve = FIVES.clone();
		reserve[0] = SPADE_ACE;
		// SPADE_ACE tops reserve 11, take holds CLUB_FIVE, and the deck holds HEART_NINE over
		// CLUB_TWO.
		startWith(0, 0, new Card[] { CLUB_TWO, HEART_NINE }, new Card[] { CLUB_FIVE }, reserve);
		drag(11, 2);
		// Moving the ace empties reserve 11, which take refills, and take is refilled from the
		// deck, leaving CLUB_TWO.
		assertEquals(SPADE_ACE, top(2));
		assertEquals(CLUB_FIVE, top(11));
		assertEquals(HEART_NINE, top(1));
		assertEquals(1, count(0));
		// the three steps are undone together, and redone
		click("undo");
		assertEquals(SPADE_ACE, top(11));
		assertEquals(CLUB_FIVE, top(1));
		assertEquals(2, count(0));
		// Undo turns off after one click, so the three steps counted as a single move.
		assertFalse(enabled("undo"));
		assertTrue(enabled("redo"));
		click("redo");
		assertEquals(SPADE_ACE, top(2));
		assertEquals(HEART_NINE, top(1));
		assertTrue(enabled("undo"));
	}

	@Test
	public void withDeckAndTakeEmptyReserveCardsGoWhereBothCopiesAreOnTheGrid() throws IOException {
		startWith(0, 0, NONE, NONE, SPADE_ACE, SPADE_ACE, SPADE_TWO, DIAMOND_FIVE);
		drag(11, 2);
		// the second ace goes onto the other king of spades; with both aces up, the two follows
		assertEquals(SPADE_ACE, top(4));
		assertEquals(SPADE_TWO, top(2));
		// DIAMOND_FIVE fits no grid top, and the empty deck and take leave nothing to refill the
		// reserves with.
		assertEquals(DIAMOND_FIVE, top(14));
	}

	@Test
	public void restartCountsTheReplayedDealAfresh() throws IOException {
		startWith(0, 0, NONE, NONE, SPADE_ACE, SPADE_ACE, SPADE_TWO, DIAMOND_FIVE);
		drag(11, 2);
		menu(R.id.restart);
		// Restart puts the saved table back, and the same chain runs again.
		assertEquals(SPADE_ACE, top(11));
		drag(11, 2);
		assertEquals(SPADE_TWO, top(2));
	}

	@Test
	public void undoTakesARedealBackWhole() throws IOException {
		startWith(0, 0, NONE, new Card[] { CLUB_FIVE, DIAMOND_SEVEN, SPADE_NINE }, FIVES);
		assertFalse(enabled("undo"));
		tap(0);
		click("undo");
		// The redeal and its automatic draw come back together: take again holds its three face-up
		// cards.
		assertEquals(0, count(0));
		assertEquals(SPADE_NINE, top(1));
		assertEquals(3, count(1));
		assertFalse(pile(1).getTop().isHideCard());
	}

	@Test
	public void helpOutlinesAMoveUntilTheNextStep() {
		start();
		int[] move = findMove();
		click("help");
		List<Integer> lit = new ArrayList<Integer>();
		for (int key = 0; key < 19; key++)
			if (gameView().isBacklit(key))
				lit.add(key);
		assertEquals(2, lit.size());
		// the source is take or a reserve, above the grid's keys
		boolean fromTake = lit.get(0) == 1;
		assertTrue(fits(top(fromTake ? 1 : lit.get(1)), top(fromTake ? lit.get(1) : lit.get(0))));
		drag(move[0], move[1]);
		// The drag ended a step, and stepEnded clears the outline.
		assertFalse(gameView().isBacklit(lit.get(0)));
	}

	@Test
	public void countersShowMovesAndSecondsWhileOnScreen() {
		start();
		int[] move = findMove();
		drag(move[0], move[1]);
		// Two seconds on the clock give two increaseTime ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(status(), status().startsWith("Moves: 1 Time: 2 s"));
		// While paused the tick is removed, so the next three seconds add nothing.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		controller.resume();
		assertTrue(status(), status().contains("Time: 2 s"));
	}

	@Test
	public void winningShowsAMessage() throws IOException {
		// Deck, take and every other reserve are empty, so after this move no card is left outside
		// the grid.
		startWith(0, 0, NONE, NONE, SPADE_ACE);
		drag(11, 2);
		assertTrue(status(), status().endsWith("You won!"));
	}

	@Test
	public void noMoveLeftShowsAMessage() throws IOException {
		// Before the move the ace fits; after it, DIAMOND_SEVEN fits no grid top.
		startWith(0, 0, NONE, NONE, SPADE_ACE, DIAMOND_SEVEN);
		assertFalse(status(), status().endsWith("No moves left."));
		drag(11, 2);
		assertTrue(status(), status().endsWith("No moves left."));
		// from complexity 2 a take pile with a redeal left is still a move
		startWith(2, 1, NONE, new Card[] { CLUB_FIVE }, FIVES);
		assertFalse(status(), status().endsWith("No moves left."));
		tap(0);
		assertTrue(status(), status().endsWith("No moves left."));
	}

	@Test
	public void leavingSavesAndOpeningResumes() {
		start();
		tap(0);
		String before = table();
		// onPause writes the save file, and the new start resumes it.
		controller.pause().stop().destroy();
		start();
		assertEquals(before, table());
		assertEquals(2, count(1));
	}

	@Test
	public void aSaveOfAnotherVersionGivesANewDeal() throws IOException {
		// A big-endian int 2, not the version 1 that startWith writes.
		Files.write(savedGame().toPath(), new byte[] { 0, 0, 0, 2 });
		start();
		assertEquals(86, count(0));
		assertEquals(1, count(1));
	}

	@Test
	public void newGameDealsAfreshAndRestartReplaysTheDeal() {
		start();
		String dealt = table();
		tap(0);
		menu(R.id.restart);
		assertEquals(dealt, table());
		tap(0);
		menu(R.id.new_game);
		assertNotEquals(dealt, table());
		assertEquals(86, count(0));
		assertFalse(enabled("undo"));
	}

	@Test
	public void complexityChosenInSettingsIsDealtByTheNextNewGame() {
		start();
		menu(R.id.settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListPreference complexity = (ListPreference) settings.findPreference(settings.getString(R.string.pref_complexity_key));
		assertEquals(4, complexity.getEntries().length);
		complexity.setValue("1");
		menu(R.id.new_game);
		assertEquals(17, activity.game.getHolders().size());
		// Complexity 1 gives 6 reserves, so 17 holders and 104 - 9 - 6 - 1 = 88 cards in the deck.
		assertEquals(88, count(0));
	}
}
