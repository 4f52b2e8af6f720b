package com.lanlelin.cardgames.sultan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.view.GameView;
import com.lanlelin.cardgames.sultan.game.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import tiny.lib.log.L;

/**
 * The launcher: the table, its status line and buttons, joined to one Game.
 */
public class SultanActivity extends Activity implements GameCallbacksInterface {

	static final String SAVE_FILE = "game.sav";

	Game game;
	private GameView gameView;
	private TextView status;
	private int moves;
	private int seconds;
	private String message = "";
	private final Handler clock = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (game != null)
				game.increaseTime();
			clock.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.init(this);
		setContentView(R.layout.activity_sultan);
		status = findViewById(R.id.status);
		gameView = findViewById(R.id.game_view);
		// The game is laid out from the field's size, so it starts once the view has one.
		gameView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
			if (game == null)
				resumeGame();
		});
	}

	/** Resumes the saved game, or deals a new one when there is none or Game refuses it. */
	private void resumeGame() {
		File saved = new File(getFilesDir(), SAVE_FILE);
		if (saved.exists()) {
			try {
				join(new Game(this)).load(ByteBuffer.wrap(Files.readAllBytes(saved.toPath())));
				game.continueGame();
				return;
			} catch (IOException e) {
				L.d("saved game refused: " + e);
			}
		}
		newGame();
	}

	/** A fresh Game reads the complexity set now. */
	private void newGame() {
		join(new Game(this)).newGame(true);
	}

	private Game join(Game next) {
		if (game != null)
			game.closeGame();
		game = next;
		game.setCallbacks(this);
		int width = gameView.getWidth();
		int height = gameView.getHeight();
		game.setGameFieldSize(width, height);
		// Five card columns side by side (two reserve columns and the grid, with Game's 10 px
		// margins and 7 px grid gaps) and five rows down (the deck row over four reserve rows,
		// with Game's 75 px top and 100 px bottom margins). Game scales the size by its coef.
		float coef = game.getCardCoef();
		int cardWidth = (int) ((width - 54) / 5 / coef);
		int cardHeight = (int) ((height - 185) / 5 / coef);
		game.setCardInitSize(Math.min(cardWidth, cardHeight), Math.min(cardHeight, cardWidth * 3 / 2));
		gameView.setGame(game);
		return game;
	}

	@Override
	protected void onResume() {
		super.onResume();
		clock.postDelayed(tick, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		clock.removeCallbacks(tick);
		if (game == null)
			return;
		try (FileOutputStream out = openFileOutput(SAVE_FILE, MODE_PRIVATE)) {
			out.write(game.save().array());
		} catch (IOException e) {
			L.d("game not saved: " + e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (game != null)
			game.closeGame();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.new_game)
			newGame();
		else if (id == R.id.restart)
			game.newGame(false);
		else if (id == R.id.settings)
			startActivity(new Intent(this, SettingsActivity.class));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/** The Undo, Redo and Help buttons, each tagged with its command. */
	public void onButton(View button) {
		game.buttonClicked((String) button.getTag());
	}

	private void showStatus() {
		status.setText(getString(R.string.status, moves, seconds, message));
	}

	@Override
	public void initHolders() {
		message = "";
		seconds = 0;
		showStatus();
		gameView.invalidate();
	}

	@Override
	public void moveCardBegin(int fromKey, int toKey) {
		gameView.invalidate();
	}

	@Override
	public void moveCardEnd(int fromKey, int toKey) {
		gameView.stepEnded();
	}

	@Override
	public void updateCards(List<CardSlotInterface> slots) {
		gameView.invalidate();
	}

	@Override
	public void updateTopCards(boolean animate) {
		gameView.stepEnded();
	}

	@Override
	public void undoredo() {
		gameView.stepEnded();
	}

	@Override
	public void updateButtonEnabled(String type, boolean enabled) {
		findViewById(R.id.buttons).findViewWithTag(type).setEnabled(enabled);
	}

	@Override
	public void backlightCards(int fromKey, int toKey) {
		gameView.backlight(fromKey, toKey);
	}

	@Override
	public void setTotalMoves(int moves) {
		this.moves = moves;
		showStatus();
	}

	@Override
	public void setTotalTime(int seconds) {
		this.seconds = seconds;
		showStatus();
	}

	@Override
	public void winGame() {
		message = getString(R.string.won);
		showStatus();
	}

	@Override
	public void gameOver() {
		message = getString(R.string.game_over);
		showStatus();
	}
}
