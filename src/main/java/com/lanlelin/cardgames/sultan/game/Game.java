/*
 * Runs a solitaire with two copies of every card on the card engine. Holder 0 is a face-down deck
 * and holder 1 a face-up take pile. Holders 2 to 10 form a three-by-three grid of foundations
 * seeded with fixed cards, and holders from 11 up are reserve piles split into left and right
 * columns. The engine drives play through tryToMove, actionPerformed, buttonClicked and the slot
 * click handlers; moves push a three-int entry on undoStack, adjust the per-card counts in
 * cardsRest, and most handlers end in updateStates, which reports buttons, moves, a win or a dead
 * end. newGame must follow setCardInitSize and setGameFieldSize, since the layout reads both, and
 * save and load share one fixed field order.
 */
package com.lanlelin.cardgames.sultan.game;

import android.content.Context;

import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.utils.Random;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;
import com.lanlelin.cardgames.engine.view.Cards;
import com.lanlelin.cardgames.engine.view.HolderOrientationType;
import com.lanlelin.cardgames.engine.view.Value;
import com.lanlelin.cardgames.sultan.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import tiny.lib.log.L;

public class Game implements GameControllerInterface {

	/**
	 * Legal moves found by the last updateStates, each a {from, to} pair of holder keys; the help
	 * button picks one at random and gameOver needs it to be empty.
	 */
	private ArrayList<int[]> available_moves;
	/**
	 * Base slot of the deck holder; it stays at index 0 under the deck cards, so it is the top
	 * only when the deck is empty, and clicking it starts a redeal.
	 */
	private static class deckempty implements CardSlotInterface {
		private final CardSlotSelectParams cssp = new CardSlotSelectParams();

		public deckempty() {
			cssp.IsCanClicked = true;
			cssp.IsCanSelected = false;
		}

		private int index;
		HolderInterface parent;

		@Override
		public CardSlotType getType() {
			return CardSlotType.SLOT_DECK_EMPTY;
		}

		private static final Card card = null;
		private static final boolean canmove = false;
		private static final boolean hide = false;

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		@Override
		public Card getCard() {
			return card;
		}

		@Override
		public boolean isDraw() {
			return true;
		}

		@Override
		public boolean isHideCard() {
			return hide;
		}

		@Override
		public boolean isCanMove() {
			return canmove;
		}

		@Override
		public boolean isCanClick() {
			return true;
		}

		@Override
		public boolean isCanMoveHolder() {
			return parent.isCanMove();
		}

		@Override
		public void onSingleClick() {
			
			// The parent is an innerholder, since allocate adds this slot to holder 0.
			Game game = ((innerholder)parent).getGame();
			
			// From complexity 2 up only two redeals are allowed: overReserve 0 and 1 pass, 2
			// stops. At complexity 0 or 1 there is no limit.
			if(game.complexity > 1 && game.overReserve > 1)
				return;
			
			game.overReserve++;
			
			
			innerholder holder0 = game.holders.get(0);
			innerholder holder1 = game.holders.get(1);
			
			
			// Stops at size 1 so the take holder keeps its base slot. Popping from the take top
			// and pushing on the deck reverses the order, so the card taken first ends on top of
			// the deck again and later draws come in the same order.
			while (holder1.getSize() > 1){
				CardSlotInterface d = holder1.removeTop();
				
				L.d("" + d);
				
				if(d instanceof cardslot){
					cardslot s = (cardslot)d;
					s.setVisible(false);
					holder0.addSlot(d);	
				}
			}
			
			// Recorded as a move from holder 1 to holder 0, which buttonClicked treats as a whole
			// redeal rather than a single card move.
			game.undoStack.push(new int[]{1,0,0});
			
			game.updateStates();
			
			// The whole deck is re-sent because many cards changed holder at once without
			// moveCardBegin and moveCardEnd.
			game.callbacks.updateCards(holder0.stack);
			game.callbacks.updateTopCards(true);
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return cssp;
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

	};

	/**
	 * Base slot of the take holder; it is not drawn and ignores clicks, so an empty take pile
	 * shows nothing.
	 */
	private static class noneslot implements CardSlotInterface {

		private final CardSlotSelectParams cssp = new CardSlotSelectParams();

		public noneslot() {
			cssp.IsCanClicked = false;
			cssp.IsCanSelected = false;
		}

		private int index;
		HolderInterface parent;

		@Override
		public CardSlotType getType() {
			return CardSlotType.SLOT_NONE;
		}

		private static final Card card = null;
		private static final boolean hide = false;
		private static final boolean canmove = false;
		private static final boolean canclick = false;

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		@Override
		public Card getCard() {
			return card;
		}

		@Override
		public boolean isDraw() {
			return false;
		}

		@Override
		public boolean isHideCard() {
			return hide;
		}

		@Override
		public boolean isCanMove() {
			return canmove;
		}

		@Override
		public boolean isCanClick() {
			return canclick;
		}

		@Override
		public boolean isCanMoveHolder() {
			return false;
		}

		@Override
		public void onSingleClick() {
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return cssp;
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

	};

	/**
	 * Base slot of each foundation and reserve holder, drawn but not clickable; a reserve whose
	 * top is this slot counts as empty in actionPerformed.
	 */
	private static class emptyslot implements CardSlotInterface {

		private final CardSlotSelectParams cssp = new CardSlotSelectParams();

		public emptyslot() {
			cssp.IsCanClicked = false;
			cssp.IsCanSelected = false;
		}

		private int index;
		HolderInterface parent;

		@Override
		public CardSlotType getType() {
			return CardSlotType.SLOT_EMPTY;
		}

		private static final Card card = null;
		private static final boolean hide = false;
		private static final boolean canmove = false;

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		@Override
		public Card getCard() {
			return card;
		}

		@Override
		public boolean isDraw() {
			return true;
		}

		@Override
		public boolean isHideCard() {
			return hide;
		}

		@Override
		public boolean isCanMove() {
			return canmove;
		}

		@Override
		public boolean isCanClick() {
			return false;
		}

		@Override
		public boolean isCanMoveHolder() {
			return parent.isCanMove();
		}

		@Override
		public void onSingleClick() {
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return cssp;
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

	};

	/**
	 * Clickable, non-selectable placeholder with a caller-given type; its click handlers do
	 * nothing.
	 */
	private static class specslotcard implements CardSlotInterface {

		private final CardSlotSelectParams cssp;
		private final CardSlotType cst;
		private final Game game;

		public specslotcard(Game game, CardSlotType cst) {
			this.game = game;
			this.cst = cst;
			cssp = new CardSlotSelectParams();
			cssp.IsCanClicked = true;
			cssp.IsCanSelected = false;
		}

		private int index;
		HolderInterface parent;

		@Override
		public CardSlotType getType() {
			return cst;
		}

		private static final Card card = null;
		private static final boolean hide = false;
		private static final boolean canmove = false;
		private static final boolean canclick = true;

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		@Override
		public Card getCard() {
			return card;
		}

		@Override
		public boolean isDraw() {
			return true;
		}

		@Override
		public boolean isHideCard() {
			return hide;
		}

		@Override
		public boolean isCanMove() {
			return canmove;
		}

		@Override
		public boolean isCanClick() {
			return canclick;
		}

		@Override
		public boolean isCanMoveHolder() {
			return parent.isCanMove();
		}

		@Override
		public void onSingleClick() {
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return cssp;
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

	};

	/**
	 * Holds one real card. isHide marks it face down, which the deck uses; cards on the other
	 * holders are kept face up.
	 */
	private static class cardslot implements CardSlotInterface {

		private final CardSlotSelectParams cssp;
		private final Game game;

		public cardslot(Card card, Game game) {
			this.card = card;
			this.game = game;
			cssp = new CardSlotSelectParams();
		}

		private int index;
		HolderInterface parent;

		@Override
		public CardSlotType getType() {
			return CardSlotType.SLOT_CARD;
		}

		final Card card;
		private boolean isHide = false;
		private boolean canmove = true;
		private boolean canclick = true;

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		@Override
		public boolean isCanMoveHolder() {
			return parent.isCanMove();
		}

		@Override
		public Card getCard() {
			return card;
		}

		@Override
		public boolean isDraw() {
			return true;
		}

		@Override
		public boolean isHideCard() {
			return isHide;
		}

		@Override
		public boolean isCanMove() {
			return canmove;
		}

		@Override
		public boolean isCanClick() {
			return canclick;
		}

		/**
		 * Private, but reachable from Game and the other nested classes, which flip cards as they
		 * move between deck and take pile.
		 */
		private void setVisible(boolean visible) {
			isHide = !visible;
		}

		@Override
		public void onSingleClick() {

			// Clicks only act on deck cards. The card moved is the deck top, not necessarily the
			// one clicked, and it goes face up onto the take holder.
			if (parent.getKey() == 0) {
				Game game = ((innerholder)parent).getGame();

				innerholder holder0 = game.holders.get(0);
				innerholder holder1 = game.holders.get(1);
				CardSlotInterface card = holder0.getTop();

				if (card instanceof cardslot) {
					cardslot s = (cardslot) card;
					s.setVisible(true);
					game.callbacks.moveCardBegin(holder0.getKey() , holder1.getKey());
					holder1.addSlot(holder0.removeTop());
					game.callbacks.moveCardEnd(holder0.getKey() , holder1.getKey());
					// No cardsRest change here: neither holder is a foundation.
					game.undoStack.push(new int[] { 0, 1, 0 });
					game.updateStates();
					
				}
			}

		}

		@Override
		public void onDoubleClick() {
			
			int parentKey =  parent.getKey();
			
			innerholder parentInit = ((innerholder)parent);
			
			// Only the take holder and the reserves may send a card to a foundation by double
			// click; the upper bound keeps the key inside the holder list.
			if(parentKey == 1 || (parentKey > 10 && parentKey < game.totalfinalholders)){
					
				CardSlotInterface card = parent.getTop();
				
				if (card instanceof cardslot) {
					cardslot s = (cardslot) card;
					Card sCard = s.getCard();
					
					// Foundations are tried in key order 2 to 10 and the first one check accepts
					// receives the card, so with two legal targets the lower key wins.
					for(int key = 2; key < 11; key++){
						if(game.check(parentKey, key)){
							
							innerholder parentFinal = game.holders.get(key);
							
							game.callbacks.moveCardBegin(parentKey , key);
							parentFinal.addSlot(parentInit.removeTop());
							game.undoStack.push(new int[]{parentKey,key,0});
							
								// sCard was read before the move, so this is the card that just
								// landed; its count of copies not yet on a foundation drops by
								// one.
								Integer hash = sCard.getHash();
								int rest = game.cardsRest.get(hash) - 1;
								game.cardsRest.put(hash, rest);
							
							
							game.callbacks.moveCardEnd(parentKey , key);
							game.updateStates();
							
							
							return;
						}
					}
					
					
				}
				
			}
			
		}

		/**
		 * Only the top card of a holder can be selected: in a holder with a base slot and three
		 * cards, the card at index 3 equals getSize() - 1 and qualifies. Once set, IsCanClicked
		 * stays true.
		 */
		@Override
		public CardSlotSelectParams getSelectParams() {

			innerholder parent = (innerholder)this.parent;
			
			if (index == parent.getSize() - 1) {
				cssp.IsCanClicked = true;
				cssp.IsCanSelected = true;
			} else {
				cssp.IsCanSelected = false;
			}

			return cssp;
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

	};

	// entries: {from holder, to holder, 1 if the step is chained with the next one}
	private Stack<int[]> undoStack = new Stack<int[]>();
	/**
	 * Entries popped by undo, in the same format; actionPerformed clears it when the action was
	 * not an undo or redo.
	 */
	private Stack<int[]> redoStack = new Stack<int[]>();

	/**
	 * Static, so shared by every Game and readable by the static slot classes; set by
	 * setCardInitSize.
	 */
	private static float cardWidth;
	private static float cardHeight;

	/**
	 * One pile of slots. Index 0 of the stack is the base slot added at creation, so a holder
	 * whose getSize() is 1 has no cards and card positions start at 1.
	 */
	class innerholder implements HolderInterface {

		final int key;
		private Stack<CardSlotInterface> stack;
		private boolean canMove;
		private int x;
		private int y;
		private float width;
		private float height;
		/**
		 * Passed unchanged to the engine through getOffsetOrientation.
		 */
		private int offsets[];
		private boolean isDrawAllStack;
		private final Game game;
		private HolderOrientationType  orientation;

		public innerholder(Game game, int key) {
			this.stack = new Stack<CardSlotInterface>();
			this.orientation = HolderOrientationType.NONE;
			this.key = key;
			this.game = game;
			this.offsets = new int[]{18, 25};
		}

		/**
		 * The index is taken before the push, so it equals the slot's position in the stack, which
		 * getSelectParams compares against the size.
		 */
		public void addSlot(CardSlotInterface cardSlot) {
			cardSlot.setParent(this);
			cardSlot.setIndex(stack.size());
			stack.push(cardSlot);
		}

		private void setRect(int x, int y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		private void setCanMove(boolean canMove) {
			this.canMove = canMove;
		}

		@Override
		public boolean isCanMove() {
			return canMove;
		}

		@Override
		public int getKey() {
			return key;
		}

		@Override
		public List<CardSlotInterface> getCardSlots() {
			return stack;
		}

		private Game getGame() {
			return game;
		}

		private CardSlotInterface removeTop() {
			return stack.pop();
		}

		private int getSize() {
			return stack.size();
		}

		@Override
		public int getY() {
			return y;
		}

		@Override
		public int getX() {
			return x;
		}

		@Override
		public float getWidth() {
			return width;
		}

		@Override
		public float getHeight() {
			return height;
		}

		@Override
		public CardSlotInterface getTop() {
			return stack.peek();
		}

		@Override
		public HolderOrientationType getOrientation() {
			return orientation;
		}

		public void setOrientation(HolderOrientationType orientation) {
			this.orientation = orientation;
		}

		@Override
		public int[] getOffsetOrientation() {
			return offsets;
		}

	};

	/**
	 * The index in this list equals the holder key, which every lookup by key relies on;
	 * holders_itfs holds the same objects in the same order for the engine.
	 */
	private ArrayList<innerholder> holders = null;
	private ArrayList<HolderInterface> holders_itfs;
	/**
	 * Set when the last undo or redo popped a chained entry; actionPerformed then repeats that
	 * undo or redo.
	 */
	private boolean enterUndo = false;
	private boolean enterRedo = false;
	/**
	 * Set by an undo or redo so that the next actionPerformed keeps the redo stack; cleared there.
	 */
	private boolean undoClicked = false;
	private boolean redoClicked = false;
	private GameCallbacksInterface callbacks;

	private boolean isGameClosed = false;

	/**
	 * Per card hash, the count of copies not on a foundation: it starts at 2, drops by one each
	 * time a copy lands on holders 2 to 10, and rises by one when undo or redo takes it off.
	 * actionPerformed only auto-plays onto a foundation whose top card count is 0.
	 */
	private HashMap<Integer, Integer> cardsRest = new HashMap<Integer, Integer>();

	/**
	 * The dealt layout as randomGame serialized it; newGame(false) replays it to restart the same
	 * deal, and save stores it with the game.
	 */
	private ByteBuffer initBuffer; 
	/**
	 * Redeals done so far: raised by each redeal or its redo, lowered by its undo.
	 */
	private int overReserve = 0;
	private final int version = 1;
	private final Context ctx;
	private int complexity;
	
	private int[] finalholders;
	private int totalfinalholders;
	
	private int total_moves;
	private int total_times;

	/**
	 * Complexity comes from a preference string parsed as an int, so it must be 0 to 3 to index
	 * finalholders.
	 */
	public Game(Context context) {
		this.ctx = context;
		
		String complex = Config.get().getString(R.string.pref_complexity_key, R.string.pref_complexity_def);
		complexity = Integer.parseInt(complex);
		
		// Total holders per complexity: after deck, take and nine foundations, 19 leaves 8
		// reserves and 17 leaves 6.
		finalholders = new int[]{19,17,19,17};
		totalfinalholders = finalholders[complexity];
	
	}

	private int field_width;
	private int field_height;

	/**
	 * Resets counters, stacks and holders and builds the fixed layout with base slots only, no
	 * cards; cardWidth, cardHeight and the field size must already be set.
	 */
	private void allocate() {
		
		total_moves = 0;
		total_times = 0;
		overReserve = 0;
		
		undoStack.clear();
		redoStack.clear();
		holders = new ArrayList<innerholder>();
		holders_itfs = new ArrayList<HolderInterface>();
		available_moves = new ArrayList<int[]>();
		
		for (int i = 0; i < totalfinalholders; i++) {
			innerholder inner = new innerholder(this, i);
			holders.add(inner);
			holders_itfs.add(inner);
		}
		
		{
			innerholder deck = holders.get(0);
			deck.addSlot(new deckempty());
			deck.setCanMove(false);
	
			innerholder take = holders.get(1);
			take.addSlot(new noneslot());
			take.setCanMove(true);
	
			for (int i = 2; i < 11; i++) {
				holders.get(i).addSlot(new emptyslot());
				holders.get(i).setCanMove(false);
			}
	
			// Deck and take sit side by side at y 75, 15 pixels apart.
			deck.setRect(10, 75, cardWidth, cardHeight);
			take.setRect(10 + (int) cardWidth + 15, 75, cardWidth, cardHeight);
	
			int offsetStage = 75;
			int endY = field_height - 100;
			int startY = offsetStage + (int) (10 + cardHeight);
			int restHeight = endY - startY;
			// Centers a three-row grid in the space between the top row and 100 pixels above the
			// bottom. Example: field height 1000 and card height 100 give startY 185, restHeight
			// 715 and gridY 185 + (715 - 300 - 10) / 2 = 387.
			int gridY = startY + (restHeight - 3 * (int) cardHeight - 10) / 2;
			// With field width 600 and card width 80 the grid starts at x (600 - 240 - 14) / 2 =
			// 173.
			int gridX = (field_width - 3 * (int) cardWidth - 14) / 2;
	
			// x wraps to 0 every third holder while y steps, so holders 2 to 4, 5 to 7 and 8 to 10
			// form the three rows.
			for (int i = 2, x = 0, y = 0; i < 11; i++, x++) {
				
				if(x!=0 && (x % 3) == 0){
					x=0;
					y++;
				}
				
				int xPos = gridX + x * ((int) cardWidth + 7);
				int yPos = gridY + y * ((int) cardHeight + 5);
				
				holders.get(i).setRect(xPos , yPos , cardWidth, cardHeight);	
			}
	
			// Reserves get their base slot here; organizePlayHolders places and enables them.
			for (int i = 11; i < holders.size(); i++) {
				holders.get(i).addSlot(new emptyslot());
			}
		}

		organizePlayHolders();

	}

	/**
	 * Brings the holder count to totalfinalholders, so it also works after complexity changes on
	 * replay or load, then lays the reserves out in two columns.
	 */
	private void organizePlayHolders() {
		
		// Positive when more reserves are needed; each new holder takes the next key and gets a
		// base slot.
		int required = totalfinalholders - holders.size();
		
		for (int i = 0; i < required; i++){
			int key = holders.size(); 
			innerholder inner = new innerholder(this, key);
			holders.add(inner);
			holders_itfs.add(inner);
			inner.addSlot(new emptyslot());
		}
		
		// Extra holders are dropped from the end, so keys stay equal to list positions.
		while(totalfinalholders < holders.size()){
			holders.remove(holders.size() - 1);
			holders_itfs.remove(holders_itfs.size() - 1);
		}
		
		for (int i = 11; i < totalfinalholders; i++) {
			holders.get(i).setCanMove(true);
		}
		
		// Half the reserves per column: 19 holders give (19 - 10) / 2 = 4 rows for 8 reserves, 17
		// give 3 rows for 6.
		int rows = (holders.size() - 10) / 2;

		int topOffset = 10;
		int offsetStage = 75;
		int endY = field_height - 100;
		int startY = offsetStage + (int) (topOffset + cardHeight);
		int restHeight = endY - startY;
	
		int restOffset = restHeight - rows * (int)cardHeight;
		// Gap below each card that spreads the rows down to endY. Example: restHeight 715, card
		// height 100 and 4 rows give (715 - 400) / 4 = 78.
		int spaceInBetween = restOffset  / rows;
		
		int rightX = (int) (field_width - cardWidth - 10);

		
		// The first rows reserves go in the left column at x 10 and the rest at the right edge; x
		// % rows restarts the row count for the second column.
		for (int i = 11, x = 0; i < holders.size(); i++,x++) {
			
			int columnX = rightX;
			if(x < rows)
				columnX = 10;
			
			int y = x % rows;
			
			holders.get(i).setRect(columnX, startY + y * ((int)(cardHeight + spaceInBetween)), cardWidth, cardHeight);	
		}
		
	}

	/**
	 * Deals a fresh game into the holders built by allocate and stores the deal in initBuffer.
	 */
	private void randomGame() {

		LinkedList<Card> cards = new LinkedList<Card>();

		for (Card crd : Card.values())
			cardsRest.put(crd.getHash(), 2);

		cards.addAll(Arrays.asList(Card.values()));
		cards.addAll(Arrays.asList(Card.values()));
		
		Collections.shuffle(cards);
		Collections.shuffle(cards);
		Collections.shuffle(cards);
		Collections.shuffle(cards);
		Collections.shuffle(cards);
		

		{
			// Each foundation starts with one fixed face-up card; the deck loop below skips every
			// king and one heart ace from the shuffled list, which are the nine cards placed here.
			innerholder holder = holders.get(2);
			cardslot slot = new cardslot(Card.SPADE_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(3);
			cardslot slot = new cardslot(Card.HEART_ACE, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(4);
			cardslot slot = new cardslot(Card.SPADE_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(5);
			cardslot slot = new cardslot(Card.DIAMOND_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(6);
			cardslot slot = new cardslot(Card.HEART_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(7);
			cardslot slot = new cardslot(Card.DIAMOND_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(8);
			cardslot slot = new cardslot(Card.CLUB_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(9);
			cardslot slot = new cardslot(Card.HEART_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder holder = holders.get(10);
			cardslot slot = new cardslot(Card.CLUB_KING, this);
			slot.setVisible(true);
			holder.addSlot(slot);
		}

		{
			innerholder deck = holders.get(0);
			boolean skipHeartAce = true;
			for (Card card : cards) {

				// Kings are left out of the deck and their counts lowered, since both copies of
				// each king already sit on foundations; after the loop every king count is 0.
				if (card.mValue == Value.KING) {
					Integer hash = card.getHash();
					int rest = cardsRest.get(hash) - 1;
					cardsRest.put(hash, rest);
					continue;
				}

				// Only the first heart ace met is dropped; clearing the flag lets the second copy
				// go into the deck.
				if (skipHeartAce && Card.HEART_ACE == card) {
					Integer hash = card.getHash();
					int rest = cardsRest.get(hash) - 1;
					cardsRest.put(hash, rest);
					skipHeartAce = false;
					// there two aces, but first of all we put one which will
					// not be closed
					// so another one will stack in deck
					continue;
				}

				cardslot slot = new cardslot(card, this);
				slot.setVisible(false);
				deck.addSlot(slot);
			}
		}

		// Deals one deck-top card face up to each reserve, and below one more to the take holder.
		for (int i = 11; i < totalfinalholders; i++) {

			innerholder holder = holders.get(i);
			innerholder deck = holders.get(0);
			cardslot card = (cardslot) deck.removeTop();
			card.setVisible(true);
			holder.addSlot(card);
		}

		{
			innerholder holder = holders.get(1);
			innerholder deck = holders.get(0);
			cardslot card = (cardslot) deck.removeTop();
			card.setVisible(true);
			holder.addSlot(card);
		}

		// Layout format: complexity, holder count, then per holder its key, its card count without
		// the base slot, and a color and a value int per card from bottom to top. The deck is
		// included, so a replay restores the same draw order.
		try{
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baos); 
			int size = holders.size();
			
			output.writeInt(complexity);
			output.writeInt(size);
			
			for (int k = 0; k < size; k++) {

				innerholder holder = holders.get(k);
				
				output.writeInt(k);
				output.writeInt(holder.getSize() - 1);
				
				for (int id = 1; id < holder.getSize(); id++) {
					
					CardSlotInterface cs = holder.stack.get(id);
					
					output.writeInt(cs.getCard().mColor.getValue());
					output.writeInt(cs.getCard().mValue.getValue());
				}

			}
			
			baos.close();
			
			initBuffer = ByteBuffer.wrap(baos.toByteArray());
		
		}catch(IOException ioexp){
			// An empty buffer makes newGame(false) deal a new random game instead of replaying.
			initBuffer = ByteBuffer.wrap(new byte[0]);
		}
	
	}

	/**
	 * True when the top card of holder index1 may go onto foundation index2: both tops must be
	 * real cards with the same color field, and the target's value must be one below the source's,
	 * or 12 above it to wrap.
	 */
	private boolean check(int index1, int index2) {

		// Only foundations 2 to 10 accept cards, and holder 6 never does.
		if (index2 < 2 || index2 > 10 || index2 == 6)
			return false;

		innerholder from = holders.get(index1);
		innerholder to = holders.get(index2);

		CardSlotInterface fromSlot = from.getTop();
		CardSlotInterface toSlot = to.getTop();

		Card fromCard = fromSlot.getCard();
		Card toCard = toSlot.getCard();

		// Base slots return a null card, so an empty source or target fails here.
		if (fromCard == null || toCard == null
				|| fromCard.mColor != toCard.mColor)
			return false;

		// Example: target value 5 and source value 6 give -1; target 13 and source 1 give 12.
		boolean isGood = toCard.mValue.getValue() - fromCard.mValue.getValue() == -1
				|| toCard.mValue.getValue() - fromCard.mValue.getValue() == 12;

		return isGood;
	}

	/**
	 * Returns true when the move is accepted; moving onto the same holder counts as accepted and
	 * changes nothing.
	 */
	@Override
	public boolean tryToMove(int fromKey, int toKey) {
		
		if(fromKey == toKey)
			return true;
		
		
		// Targets 0, 1, 6 and -1 are rejected before check; any other target still has to pass
		// check.
		if (toKey != 0 && toKey != 1 && toKey != 6 && toKey != -1) {
			if (check(fromKey, toKey)) {

				move(fromKey, toKey);
				updateStates();
				return true;

			}
		}

		return false;
	}

	/**
	 * Moves the top card without the begin and end callbacks, records it for undo and counts the
	 * move. Its caller here, tryToMove, passes a target that check accepted, so the card lands on
	 * a foundation and its cardsRest count drops.
	 */
	public void move(int index1, int index2) {

		innerholder from = holders.get(index1);
		innerholder to = holders.get(index2);

		undoStack.push(new int[] { index1, index2, 0 });
		CardSlotInterface cardSlot = from.removeTop();
		to.addSlot(cardSlot);

		Integer hash = cardSlot.getCard().getHash();
		int rest = cardsRest.get(hash) - 1;
		cardsRest.put(hash, rest);

		total_moves++;
		
	}

	/**
	 * Runs the automatic follow-up after an action: continuing a chained undo or redo, refilling
	 * the take pile from the deck, filling an empty reserve from the take pile, or, once deck and
	 * take are empty, playing a reserve card to a foundation. Each branch that acts does one step
	 * and returns.
	 */
	@Override
	public void actionPerformed() {
		
		if (isGameClosed)
			return;
		
		// A chained undo goes on one entry at a time; buttonClicked sets enterUndo again if the
		// next popped entry is chained too.
		if (enterUndo) {
			buttonClicked("undo");
			return;
		}

		if (enterRedo) {
			buttonClicked("redo");
			return;
		}

		// A new move drops the redo history; after an undo or redo only the two flags are reset.
		if (undoClicked == false && redoClicked == false) {
			redoStack.clear();
			callbacks.updateButtonEnabled("redo", false);
		} else {
			undoClicked = false;
			redoClicked = false;
		}
		
		innerholder take = holders.get(1);
		innerholder deck = holders.get(0);
		
		// Both sizes include the base slot: alone means no cards on the take holder, free means
		// cards left in the deck.
		boolean alone = take.getSize() == 1;
		boolean free = deck.getSize() != 1;
		
		if (alone && free) {
			// The deck top is a card here, so its click moves it to the take holder.
			deck.getTop().onSingleClick();
			
			if(undoStack.size() > 0){
				int[] draw = undoStack.pop();
				// The draw entry is marked chained, so undoing it also undoes the step before it.
				draw[2] = 1; // for undo
				undoStack.push(draw);
			}
		
			return;
		}
		
		
		
		// The take top goes to the first reserve, in key order, whose top is the empty base slot.
		if(take.getSize() > 1){
			
			for (int i = 11; i < totalfinalholders; i++) {
				innerholder currentholder = holders.get(i);
				if(currentholder.getTop() instanceof emptyslot){
					callbacks.moveCardBegin(1, i);
					currentholder.addSlot(take.removeTop());
					undoStack.push(new int[] { 1, i, 1 });
					callbacks.moveCardEnd(1, i);
					updateStates();
					return;
				}
			}
			
		}
		

		// This branch runs only when the deck and the take holder are both down to their base slot.
		if (deck.getSize() == 1 && take.getSize() == 1) {
			for (int i = 11; i < totalfinalholders; i++) {
				innerholder currentholder = holders.get(i);

				CardSlotInterface csi = currentholder.getTop();
				if (csi instanceof cardslot) {

					cardslot sl = (cardslot) csi;
					Card firstCard = sl.getCard();

					for (int j = 2; j < 11; j++) {
						innerholder next = holders.get(j);
						CardSlotInterface csi2 = next.getTop();
						if (csi2 instanceof cardslot) {
							cardslot sl2 = ((cardslot) csi2);
							Card secondCard = sl2.getCard();
							// A target count of 0 means both copies of its top card are already on
							// foundations.
							if (check(i, j)
									&& cardsRest.get(secondCard.getHash()) == 0) {

								// Buttons stay blocked while this auto-play runs; the flag is
								// cleared once a call reaches the end without moving.
								disableButtonClick = true;

								undoStack.push(new int[] { i, j, 1 });
								callbacks.moveCardBegin(i, j);
								next.addSlot(currentholder.removeTop());

								// firstCard is the reserve card that just moved onto foundation j.
								Integer hash = firstCard.getHash();
								int rest = cardsRest.get(hash) - 1;
								cardsRest.put(hash, rest);
								callbacks.moveCardEnd(i, j);
								updateStates();
								return;
							}
						}
					}
				}
			}

		}

		disableButtonClick = false;
		
	}

	@Override
	public void setCallbacks(GameCallbacksInterface callbacksIfs) {
		this.callbacks = callbacksIfs;
	}

	/**
	 * random true deals afresh; false replays initBuffer, or deals afresh when the buffer is empty
	 * or reading it fails.
	 */
	@Override
	public void newGame(boolean random) {
		
		allocate();

		if (random) {
			randomGame();
		} else if (initBuffer.array().length == 0) {
			randomGame();
		} else {
			
			try{

				ByteArrayInputStream bais = new ByteArrayInputStream(initBuffer.array());
				DataInputStream input = new DataInputStream(bais);
				
				// The stored complexity replaces the current one, and the holder count is adjusted
				// to it before cards are placed.
				complexity = input.readInt();
				totalfinalholders = finalholders[complexity];
				organizePlayHolders();
				
				// The replayed deal starts with the counts that randomGame gave it.
				for (Card crd : Card.values())
					cardsRest.put(crd.getHash(), 2);
				
				int size = input.readInt();
				
				// Cards are appended above each base slot, deck cards face down and the rest face
				// up by default.
				for (int i = 0; i < size; i++) {

					int index = input.readInt();
					innerholder holder = holders.get(index);
					
					int stackLength = input.readInt();
					
					for (int j = 0; j < stackLength; j++) {
						
						int c = input.readInt();
						int v = input.readInt();
						
						Card card = Cards.cardsMap.get(Cards.getHash(c, v));
						cardslot slot  = new cardslot(card, this);
						
						if(index == 0){
							slot.setVisible(false);
						}
						
						// Foundation cards lower their counts, giving the kings 0 and the heart
						// ace 1 as randomGame did.
						if (index > 1 && index < 11) {
							int rest = cardsRest.get(card.getHash()) - 1;
							cardsRest.put(card.getHash(), rest);
						}
						
						holder.addSlot(slot);
					}
					
				}
				
				bais.close();
			
			} catch(IOException e){
				randomGame();
			}
		}

		// The engine hears about the holders only after all cards are placed.
		callbacks.initHolders();
		updateStates();
	}

	@Override
	public void continueGame() {
		// Redraws and reports the current state without dealing.
		callbacks.initHolders();
		updateStates();
	}

	/**
	 * Set while actionPerformed auto-plays reserve cards; buttonClicked ignores every button
	 * meanwhile.
	 */
	private boolean disableButtonClick = false;

	/**
	 * Handles the undo, redo and help buttons. Undo and redo each count as a move and shift one
	 * entry between the two stacks, reversing or replaying the holder change and its cardsRest
	 * effect.
	 */
	@Override
	public void buttonClicked(String type) {

		if (disableButtonClick)
			return;

		if (type.equals("undo")) {
			if (undoStack.size() > 0){
			
				total_moves++;
				
				int[] undo = undoStack.pop();
				
				
				
				// A single draw: the take top goes back face down onto the deck.
				if (undo[0] == 0 && undo[1] == 1) {
					innerholder take = holders.get(1);
					CardSlotInterface cs = take.getTop();
					innerholder deck = holders.get(0);
					if (cs instanceof cardslot) {
						((cardslot) cs).setVisible(false);
						callbacks.moveCardBegin(1, 0);
						deck.addSlot(take.removeTop());
						callbacks.moveCardEnd(1, 0);
						
						redoStack.push(undo);
					}
					
				} else {
					
					
					
					
					// A redeal: all deck cards return face up to the take holder. Popping from the
					// deck top reverses the order again, restoring the take pile as it was, and
					// one redeal is given back.
					if(undo[0] == 1 && undo[1] == 0){
						
						innerholder take = holders.get(1);
						innerholder deck = holders.get(0);
						
						while(deck.getSize() > 1){
							CardSlotInterface cs = deck.removeTop( );
							if(cs instanceof cardslot){
								((cardslot)cs).setVisible(true);
								take.addSlot(cs);
							}
						}
						
						overReserve--;
						
						callbacks.updateCards(take.stack);
						callbacks.updateTopCards(true);
						
						redoStack.push(undo);
						
					}else{
					
						// Any other entry moves the card from holder undo[1] back to holder
						// undo[0].
						innerholder holder0 = holders.get(undo[0]);
						innerholder holder1 = holders.get(undo[1]);
	
						callbacks.moveCardBegin(undo[1], undo[0]);
						CardSlotInterface removedCard = holder1.removeTop();
						holder0.addSlot(removedCard);
	
						// Leaving a foundation raises the card's count and returning to one lowers
						// it, so the count matches where the card now lies.
						if (undo[1] > 1 && undo[1] < 11) {
							Integer hash = removedCard.getCard().getHash();
							int rest = cardsRest.get(hash) + 1;
							cardsRest.put(hash, rest);
	
						}
	
						if (undo[0] > 1 && undo[0] < 11) {
							Integer hash = removedCard.getCard().getHash();
							int rest = cardsRest.get(hash) - 1;
							cardsRest.put(hash, rest);
						}
	
						callbacks.moveCardEnd(undo[1], undo[0]);
						redoStack.push(undo);
					}
				}
	
				// A chained entry makes the next actionPerformed undo one more entry.
				if (undo[2] == 1) {
					enterUndo = true;
				} else {
					enterUndo = false;
				}
				
				// keeps actionPerformed from clearing the redo stack
				undoClicked = true;
				callbacks.undoredo();
				
			} else {
				enterUndo = false;
			}
		} else if (type.equals("redo")) {
			if (redoStack.size() > 0){
				
				total_moves++;
				
				int[] redo = redoStack.pop();
				
				// Redo mirrors undo: a draw moves the deck top face up to the take holder.
				if (redo[0] == 0 && redo[1] == 1) {
					innerholder take = holders.get(1);
					innerholder deck = holders.get(0);
					CardSlotInterface cs = deck.getTop();
	
					if (cs instanceof cardslot) {
						((cardslot) cs).setVisible(true);
						callbacks.moveCardBegin(0, 1);
						take.addSlot(deck.removeTop());
						callbacks.moveCardEnd(0, 1);
						undoStack.push(redo);
					}
				} else {
					
					// A redone redeal turns the take pile over onto the deck as deckempty does and
					// uses up one redeal again.
					if(redo[0] == 1 && redo[1] == 0){
						
						innerholder take = holders.get(1);
						innerholder deck = holders.get(0);
						
						while(take.getSize() > 1){
							CardSlotInterface cs = take.removeTop();
							if(cs instanceof cardslot){
								((cardslot)cs).setVisible(false);
								deck.addSlot(cs);
							 }
						}
						
						overReserve++;
						
						callbacks.updateCards(deck.stack);
						callbacks.updateTopCards(true);
						
						undoStack.push(redo);
						
					}else{
					
					innerholder holder0 = holders.get(redo[0]);
					innerholder holder1 = holders.get(redo[1]);
	
					callbacks.moveCardBegin(redo[0], redo[1]);
					CardSlotInterface removedCard = holder0.removeTop();
					holder1.addSlot(removedCard);
	
					// Counts move opposite to undo: landing on a foundation lowers the count,
					// leaving one raises it.
					if (redo[1] > 1 && redo[1] < 11) {
						Integer hash = removedCard.getCard().getHash();
						int rest = cardsRest.get(hash) - 1;
						cardsRest.put(hash, rest);
	
					}
	
					if (redo[0] > 1 && redo[0] < 11) {
						Integer hash = removedCard.getCard().getHash();
						int rest = cardsRest.get(hash) + 1;
						cardsRest.put(hash, rest);
	
					}
	
					callbacks.moveCardEnd(redo[0], redo[1]);
					undoStack.push(redo);
					}
				}
				
				if (redo[2] == 1) {
					enterRedo = true;
				} else {
					enterRedo = false;
				}

				// keeps actionPerformed from clearing the redo stack
				redoClicked = true;
				callbacks.undoredo();
			} else {
				enterRedo = false;
			}
		} else if(type.equals("help")){
			// Help only highlights one random legal move from the last updateStates; it moves
			// nothing.
			if(available_moves.size() > 0){
				int index = Random.random(available_moves.size());
				
				int[] keys = available_moves.get(index);
				
				int firstholderKey = keys[0];
				int secondholderKey = keys[1];
				
				callbacks.backlightCards(firstholderKey, secondholderKey);
			}
		}

		// Runs after each of the three button types and also after an unknown type, refreshing
		// buttons and the move total.
		updateStates();

	}

	/**
	 * Writes the whole game: version, the stored deal, complexity, holder contents in the deal's
	 * format, both stacks from bottom to top, overReserve, cardsRest, overReserve again and the
	 * two totals. load reads the same order.
	 */
	@Override
	public ByteBuffer save() throws IOException {

		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(baos);

		output.writeInt(version);
		
		// The deal bytes are prefixed with their length so load can read them back as one block.
		byte[] initData = initBuffer.array();
		
		output.writeInt(initData.length);
		output.write(initData);
		
		output.writeInt(complexity);
		
		int size = holders.size();
		output.writeInt(size);

		for (int k = 0; k < size; k++) {

			innerholder holder = holders.get(k);
			
			output.writeInt(k);
			output.writeInt(holder.getSize()-1);
			
			for (int id = 1; id < holder.getSize(); id++) {
				
				CardSlotInterface cs = holder.stack.get(id);
				
				output.writeInt(cs.getCard().mColor.getValue());
				output.writeInt(cs.getCard().mValue.getValue());
			}

		}

		// undo count + N \ undoStack.size()
		output.writeInt(undoStack.size());
		// undo N
		for (int undo[] : undoStack) {
			//write integer array
			output.writeInt(undo[0]);
			output.writeInt(undo[1]);
			output.writeInt(undo[2]);
		}

		// redo count + N \ redoStack.size()
		output.writeInt(redoStack.size());
		// redo N
		for (int redo[] : redoStack) {
			 //write integer array
			output.writeInt(redo[0]);
			output.writeInt(redo[1]);
			output.writeInt(redo[2]);
		}

		// overReserve
		output.writeInt(overReserve);

		// cardsRest N \ cardsRest.size()
		output.writeInt(cardsRest.size());
		// cardsRest N*2 \ (Integer,Integer)
		for (Map.Entry<Integer, Integer> entry : cardsRest.entrySet()) {
			//write Integer->Integer
			output.writeInt(entry.getKey());
			output.writeInt(entry.getValue());			
		}
		
		// overReserve is written a second time; load reads both and keeps the second.
		output.writeInt(overReserve);		
		
		output.writeInt(total_moves);
		output.writeInt(total_times);

		final byte[] data = baos.toByteArray();

		baos.close();
		
		return ByteBuffer.wrap(data);
	}

	/**
	 * Restores a game written by save, reading fields in the same order; a different version int
	 * throws IOException.
	 */
	@Override
	public void load(ByteBuffer buf) throws IOException {

		// Holders are allocated only on first use; the cards read below are added on top of what
		// each holder already holds.
		if (holders == null) {
			allocate();
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(buf.array());

		DataInputStream input = new DataInputStream(bais);

		int v = input.readInt();

		if (version != v)
			throw new IOException("Different Versions");
		
		byte[] data = new byte[input.readInt()];
		input.read(data);
		initBuffer = ByteBuffer.wrap(data);
		
		complexity = input.readInt();
		// The holder count follows the loaded complexity before any holder key is looked up.
		totalfinalholders = finalholders[complexity];
		organizePlayHolders();

		int size = input.readInt();

		for (int k = 0; k < size; k++) {

			int index = input.readInt();
			
			innerholder holder = holders.get(index);
			
			int stackLength = input.readInt();
			 
			for (int j = 0; j < stackLength; j++) {
				
				int c = input.readInt();
				int val = input.readInt();
				
				Card card = Cards.cardsMap.get(Cards.getHash(c, val));
				cardslot slot  = new cardslot(card, this);
				
				// The face-down state is not stored, so it is derived from the holder: only deck
				// cards are hidden.
				if(index == 0){
					slot.setVisible(false);
				}
				
				holder.addSlot(slot);
			}

		}
		

		size = input.readInt();

		// Pushing in file order rebuilds each stack with the same bottom-to-top order that save
		// iterated.
		for (int k = 0; k < size; k++) {
			int undo[] = new int[3];
			undo[0] = input.readInt();
			undo[1] = input.readInt();
			undo[2] = input.readInt();
			undoStack.push(undo);
		}

		size = input.readInt();

		for (int k = 0; k < size; k++) {
			int redo[] = new int[3];
			redo[0] = input.readInt();
			redo[1] = input.readInt();
			redo[2] = input.readInt();
			redoStack.push(redo);
		}

		// overReserve is written before and after cardsRest
		overReserve = input.readInt();

		size = input.readInt();

		// Loaded counts overwrite the entry for each hash; hashes not in the file keep their
		// current value.
		for (int k = 0; k < size; k++) {
			int key = input.readInt();
			int rest = input.readInt();
			cardsRest.put(key, rest);
		}

		overReserve = input.readInt();
		
		total_moves = input.readInt();
		total_times = input.readInt();

		bais.close();
		
	}

	@Override
	public void increaseTime() {
		// The time total is saved and restored with the game.
		total_times++;
		callbacks.setTotalTime(total_times);
	}

	@Override
	public void setCardInitSize(int width, int height) {
		// Scales the engine's card size by getCardCoef, so width 100 becomes 110. Because the size
		// is static, every Game shares it.
		cardWidth  = width * getCardCoef();
		cardHeight = height * getCardCoef();
	}

	@Override
	public void setGameFieldSize(int width, int height) {
		field_width = width;
		field_height = height;
	}

	@Override
	public ArrayList<HolderInterface> getHolders() {
		return holders_itfs;
	}

	@Override
	public float getCardCoef() {
		return 1.1f;
	}
	
	/**
	 * Called after changes: refreshes the undo and redo buttons and the move total, checks for a
	 * win, and otherwise rebuilds available_moves and reports a dead end. Does nothing once
	 * closeGame has run.
	 */
	private void updateStates() {
		
		if(isGameClosed)
			return;
		
		callbacks.updateButtonEnabled("undo", undoStack.size() > 0);
		callbacks.updateButtonEnabled("redo", redoStack.size() > 0);

		callbacks.setTotalMoves(total_moves);
		
		// A win needs deck, take and every reserve down to their base slot; foundation contents
		// are not examined.
		boolean win = true;
		
		for (int i = 0; i < 2; i++) {
			if (holders.get(i).getSize() != 1) {
				win = false;
			}
		}
	
		for (int i = 11; i < totalfinalholders; i++) {
			if (holders.get(i).getSize() != 1)
				win = false;
		}

		if (win) {
			callbacks.winGame();
			return;
		}
		
		// Game over needs an empty deck. While a redeal is allowed the take holder must also be
		// empty; from complexity 2 up, once the redeals are used, it is not considered.
		boolean over = holders.get(0).getSize() == 1;
		
		if(complexity < 2 || overReserve < 2)
			over &= holders.get(1).getSize() == 1;

		// Only take-to-foundation and reserve-to-foundation moves are listed; deck draws are not
		// counted as moves.
		available_moves.clear();
		for(int i = 2; i < 11; i++){
			if(check(1,i)){
				available_moves.add(new int[]{1,i});
			}
		}
		
		for (int i = 11; i < totalfinalholders; i++) {
			for (int j = 2; j < 11; j++) {
				if (check(i, j)) {
					available_moves.add(new int[]{i,j});
				}
			}
		}
	
		// gameOver needs both the emptiness condition above and no legal foundation move.
		if (over && available_moves.isEmpty())
			callbacks.gameOver();
	}

	@Override
	public void closeGame() {
		// After this, actionPerformed and updateStates return at once.
		isGameClosed = true;
	}


}
