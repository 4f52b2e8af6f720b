/*
 * Stand-in for the engine's card renderer: it draws each holder's top slot as a plain shape at
 * the holder's rect, with no images, and turns taps, double taps and drags into the game's calls.
 */
package com.lanlelin.cardgames.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;

import java.util.List;

/**
 * Keeps the gesture state from ACTION_DOWN to ACTION_UP and the lit pair until the next step; it
 * does nothing until setGame is called.
 */
public class GameView extends View {

	private static final int TABLE = 0xFF2E7D32;
	private static final int FACE = 0xFFFFF8E1;
	private static final int BACK = 0xFF1565C0;
	private static final int RED = 0xFFC62828;
	private static final int BLACK = 0xFF212121;
	private static final int PLACE = 0xFFC8E6C9;
	private static final int LIGHT = 0xFFFFEB3B;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GameControllerInterface game;
	/**
	 * True while an actionPerformed call is queued, so several step signals raised in one event
	 * produce a single call.
	 */
	private boolean actionPosted;
	/**
	 * -1 lights nothing, since isBacklit rejects negative keys.
	 */
	private int lightFrom = -1;
	private int lightTo = -1;

	/**
	 * The pile under the finger at ACTION_DOWN, or null when the finger landed off every pile.
	 */
	private HolderInterface downHolder;
	/**
	 * moved turns true once the finger leaves the touch slop; dragging is set at that moment only
	 * if the top slot can be picked up.
	 */
	private boolean moved;
	private boolean dragging;
	private float downX, downY, dragX, dragY;
	private int lastTapKey = -1;
	private long lastTapTime;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setGame(GameControllerInterface game) {
		this.game = game;
		backlight(-1, -1);
	}

	/**
	 * Called when a step ends: posts one actionPerformed call for all the signals of one event.
	 */
	public void stepEnded() {
		backlight(-1, -1);
		if (actionPosted)
			return;
		actionPosted = true;
		// Captured now, so the queued call goes to the game that ended the step even if setGame
		// swaps games before the call runs.
		final GameControllerInterface target = game;
		post(() -> {
			actionPosted = false;
			target.actionPerformed();
		});
	}

	/** Outlines two piles until the next step. */
	public void backlight(int fromKey, int toKey) {
		lightFrom = fromKey;
		lightTo = toKey;
		invalidate();
	}

	public boolean isBacklit(int key) {
		return key >= 0 && (key == lightFrom || key == lightTo);
	}

	/**
	 * Returns the first holder in list order that contains the point; right and bottom edges lie
	 * outside, and null means no pile.
	 */
	private HolderInterface holderAt(float x, float y) {
		for (HolderInterface h : game.getHolders())
			if (x >= h.getX() && x < h.getX() + h.getWidth() && y >= h.getY() && y < h.getY() + h.getHeight())
				return h;
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false declines the whole gesture, so nothing happens before the first layout
		// has joined a game.
		if (game == null || game.getHolders() == null)
			return false;
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downHolder = holderAt(x, y);
			downX = x;
			downY = y;
			moved = dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Decided once per gesture: with a 16 px slop, a finger 10 px right and 10 px down
			// (about 14 px away) still counts as a tap.
			if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
				CardSlotInterface top = downHolder == null ? null : downHolder.getTop();
				dragging = top != null && top.getSelectParams().IsCanSelected && top.isCanMoveHolder();
			}
			dragX = x;
			dragY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				HolderInterface to = holderAt(x, y);
				// A drop off every pile reaches the game as key -1; only an accepted move ends a
				// step.
				if (game.tryToMove(downHolder.getKey(), to == null ? -1 : to.getKey()))
					stepEnded();
			} else if (!moved && downHolder != null) {
				// A gesture that moved without dragging does nothing.
				tap(downHolder, e.getEventTime());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			invalidate();
			break;
		}
		return true;
	}

	/** Every tap is a single click; a second tap on the same pile in time is a double click too. */
	private void tap(HolderInterface holder, long time) {
		// With a 300 ms timeout, taps on one pile at 1000 and 1200 ms make a double; the key then
		// resets, so a tap at 1350 ms is single again.
		boolean twice = holder.getKey() == lastTapKey && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
		lastTapKey = twice ? -1 : holder.getKey();
		lastTapTime = time;
		// The single click fires on both taps, before the double click.
		holder.getTop().onSingleClick();
		if (twice)
			holder.getTop().onDoubleClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(TABLE);
		if (game == null || game.getHolders() == null)
			return;
		for (HolderInterface h : game.getHolders()) {
			List<CardSlotInterface> slots = h.getCardSlots();
			RectF r = new RectF(h.getX(), h.getY(), h.getX() + h.getWidth(), h.getY() + h.getHeight());
			// While dragging, the source pile shows the slot beneath its top (size - 2), because
			// the top is drawn under the finger.
			drawSlot(canvas, slots.get(slots.size() - (dragging && h == downHolder ? 2 : 1)), r);
			if (isBacklit(h.getKey()))
				outline(canvas, r, LIGHT, 8);
		}
		if (dragging) {
			// Drawn after every pile so the lifted card stays above them, centred on the finger at
			// the size of its pile.
			float w = downHolder.getWidth(), hh = downHolder.getHeight();
			drawSlot(canvas, downHolder.getTop(), new RectF(dragX - w / 2, dragY - hh / 2, dragX + w / 2, dragY + hh / 2));
		}
	}

	private void drawSlot(Canvas canvas, CardSlotInterface slot, RectF r) {
		if (!slot.isDraw())
			return;
		Card card = slot.getCard();
		if (card == null) {
			outline(canvas, r, PLACE, 3);
			if (slot.getType() == CardSlotType.SLOT_DECK_EMPTY)
				text(canvas, "\u21BB", r, PLACE);
		} else if (slot.isHideCard()) {
			fill(canvas, r, BACK);
			outline(canvas, r, FACE, 3);
		} else {
			fill(canvas, r, FACE);
			outline(canvas, r, BLACK, 2);
			// Value sign, then suit sign, in red where Suit marks the suit red.
			text(canvas, card.mValue.mSign + card.mColor.mSign, r, card.mColor.mRed ? RED : BLACK);
		}
	}

	private void fill(Canvas canvas, RectF r, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRoundRect(r, 6, 6, paint);
	}

	private void outline(Canvas canvas, RectF r, int color, float width) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawRoundRect(r, 6, 6, paint);
	}

	private void text(Canvas canvas, String text, RectF r, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// For a slot 90 px wide: text size 30 and baseline 10 px below the centre, which roughly
		// centres the glyphs.
		paint.setTextSize(r.width() / 3);
		canvas.drawText(text, r.centerX(), r.centerY() + paint.getTextSize() / 3, paint);
	}
}
