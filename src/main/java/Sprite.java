import javax.microedition.lcdui.Canvas;

/*****************************************************************
  classname : Sprite
 *****************************************************************/
final public class Sprite{
	// Fields
	public static short spriteCount;
	/**
	 * Every sprite loaded for the game. The static code reaches groups of sprites through the
	 * start and count pairs in ranges and through the indices that init derives from them.
	 */
	public static Sprite[] sp;
	/**
	 * Holds start indices and counts into sp. [0] and [1] cover the piece templates. [2] is the
	 * score sprite, and [3] counts the group painted from it. [4] and [5] cover the score popups.
	 * [6] is the effect base, and [7] sizes the group that starts three sprites after it.
	 */
	public static short[] ranges = new short[8];
	public short type;
	public short kind;
	public short x;
	public short y;
	public short frame;
	public boolean show;

	// ゲーム状態
	public static int mainState;

	/**
	 * Holds one packed word per piece template, built by init. The image index sits in bits 16 and
	 * up, the byte that load keeps in offset sits in bits 8–15, and the color mask sits in bits
	 * 0–7. Board cells hold copies of these words.
	 */
	public static int[] pieceTypes;
	/**
	 * Indexed by row, then column, 8 by 8. A negative cell is empty. Bit 24 (0x1000000) marks a
	 * piece that is still falling; paintBoard draws such a piece raised, and run's state 4 clears
	 * the bit after each drop pass.
	 */
	public static int[][] board;
	public static int swapStep;
	/**
	 * Group records written by findMatches and read by removeMatches and paintMatches. Only the
	 * first matchCount records are live; the buffers themselves are reused from round to round.
	 */
	public static byte[][] matches;
	public static byte matchCount;
	public static byte prevMatchCount;
	public static byte clearedCount;
	/**
	 * The cell suggested by findHint. A hintRow of -1 means no single move makes a match, and run
	 * then ends the round through startClear.
	 */
	public static int hintRow = -1;
	public static int hintColumn = -1;
	public static int clearRow;
	public static int hintFrame;
	public static long hintTime;
	/**
	 * Stays above zero while matched pieces flash. While it does, input is blocked and paint calls
	 * paintMatches. animateFlash sets it to -1 when the flash ends.
	 */
	public static int clearTimer;
	public static int dropStep;
	/**
	 * Set by swap when the move made no match. State 5 then swaps the pieces back once the slide
	 * finishes.
	 */
	public static boolean swapPending;
	public static boolean swapHorizontal;
	/**
	 * True when the target cell is right of or below the cursor. paintSwap uses it to choose which
	 * piece is drawn at which end of the slide.
	 */
	public static boolean swapForward;
	public static int cursorX;
	public static int cursorY;
	public static boolean selected;
	public static boolean inputEnabled;
	public static short cellWidth;
	public static short cellHeight;
	public static short boardX;
	public static short boardY;
	/**
	 * Pixel offsets of the two sliding pieces from the board origin. animateSwap orders them so
	 * that left ≤ right and top ≤ bottom.
	 */
	public static int swapLeft;
	public static int swapTop;
	public static int swapRight;
	public static int swapBottom;
	public static int targetX;
	public static int targetY;
	/**
	 * The active bonus in each slot, where 0 means none. A level L multiplies points by L+1, and a
	 * slot expires 30 s after its entry in bonusTimes.
	 */
	public static int[] bonusLevels = new int[3];
	public static long[] bonusTimes = new long[3];
	public static Sprite scoreSprite;
	public static int hudBase;
	public static Sprite cursorSprite;
	public static Sprite flashSprite;
	public static Sprite hintSprite;
	public static int hintFrames;
	public static int score;
	/**
	 * Counts the cells cleared since the player's last swap. A group's points are the rise in
	 * chainScore across it, so later groups in a cascade earn more.
	 */
	public static int chainLength;
	/**
	 * False while the board fills at the start of a round. During that time cascades give no
	 * points, popups and the cursor stay hidden, and no bonuses are granted. State 4 turns it on
	 * once a fill leaves no match.
	 */
	public static boolean scoring;
	public static boolean cursorVisible;
	public static int lastKey;
	public static long timerStart;
	public static boolean timeAttack;
	public static int[] wobbleTable;
	public static int wobbleIndex;
	public static short bubbleX1;
	public static short bubbleX2;
	public static short bubbleX3;
	public static short bubbleY1;
	public static short bubbleY2;
	public static short bubbleY3;
	public static long bubbleTime;
	public static int timerIndex;
	public static int effectBase;
	public static int bottomPanel;
	public static int topPanel;
	public static int timeUpSprite;
	public static int noMoveSprite;
	/**
	 * The step of the end-of-round sequence in state 6. Phase 0 waits for a panel to finish
	 * appearing, phase 2 wipes one row per frame, and phase 1 waits for the panels to finish
	 * leaving.
	 */
	public static int clearPhase;
	/**
	 * For piece templates, this is the second byte read by load, and init packs it into bits 8–15.
	 * For digit sprites, it is the shift that showValue computes.
	 */
	public int offset;
	public int mask;
	public int value;
	public long shownAt;
	public short animSet;
	public short frameStart;
	public short frameEnd;
	public short frameIndex;
	public short frameDelay;
	public int slot;
	/**
	 * The animation step used by animatePanel and animateEffect: 0 is appearing, 1 is leaving, 2
	 * is done appearing, and 3 is hidden.
	 */
	public int scmd;
	/**
	 * animatePanel and animateFlash store here the time of the last frame they drew. animateEffect
	 * instead stores the time its next frame is due.
	 */
	public long lastFrameTime;
	/**
	 * The number of milliseconds a popup stays visible after showValue. During that time update_
	 * raises it one pixel per call.
	 */
	public static int popupTime = 1500;

	/**
	 * Mode 1 starts a normal game, and mode 2 starts a time-attack game ended by run after 120 s.
	 * Mode 10 returns to screen 3 with mainState 8, so the next run sets up a fresh round.
	 */
	private static void selectMode(int mode){
		switch (mode){
		case 1:
			timeAttack = false;
			Game.startGame(0);
			break;

		case 2:
			timeAttack = true;
			Game.startGame(0);
			break;

		case 10:
			Game.screen = 3;
			mainState = 8;
			break;
		}
	}

	/*****************************************************************
	  commandSelect
	 *****************************************************************/
	public static void commandSelect(int cmd) throws Exception{
		// Routes commands from Game. Command 1 starts the mode at Game.selectedIndex, 4 and 5 pass
		// Game.keyCode to the key handlers, and 6 runs init; 2 and 3 do nothing.
		switch (cmd){
		case 1:
			selectMode(Game.selectedIndex); // ゲーム種類
			break;

		case 2:
			break;

		case 3:
			break;

		case 4:
			keyPressed(Game.keyCode);
			break;

		case 5:
			keyReleased(Game.keyCode);
			break;

		case 6:
			init();
			break;
		}
	}

	// put 初期化
	public final void load() throws Exception{
		// The header's high byte is the kind. Its low byte picks both the data block that the
		// remaining fields are read from and the animation set.
		short header = Game.readShort();
		x = Game.readShort();
		y = Game.readShort();
		// The fields after the three header shorts are read from the start of the chosen block, so
		// the header, x and y must be read before data is switched.
		Game.data = Game.dataBlocks[Game.lowByte(header)];
		Game.position = Game.dataStart;
		type = Game.imageIndex(Game.readByte());
		kind = (short)(header >> 8);
		animSet = (short)Game.lowByte(header);
		frame = 0;
		show = false;

		switch (kind){
		case 0:
			mask = Game.readUnsignedByte();
			// An offset byte of 4 gives a mask of 0xff, which shares a bit with every other mask.
			// Any other value makes the first byte a bit number, so a byte of 2 gives the mask
			// 0x04.
			if ((offset = Game.readUnsignedByte()) == 4){
				mask = 0xff;
			}else{
				mask = 1 << mask;
			}
			break;

		case 1:
			value = 0;
			break;

		case 3:
			frameDelay = Game.readByte();
			show = false;

			// Kind 3 sprites start hidden in scmd 3 and stay that way until a caller runs setAnim
			// and sets a new scmd.
			scmd = 3;
			break;
		}
	}// load()

	// put 描画
	private void paint_(){
		if (show){
			switch (kind){
			case 3:
				Game.drawImage(type, frame, x, y);
				break;

			default:
				{
					int temp = value;
					short x_ = x;
					short w = Game.imageWidths[type];

					short y_ = y;
					// Kind 2 is raised by half the image height and moved right by offset, which
					// together center the number on x and y.
					if (kind == 2){
						y_ -= Game.imageHeights[type] >> 1;
						x_ += offset;
					}

					// 数字を下の桁から右から左へ描く
					do{
						// The digit itself is the frame. The rightmost digit is drawn first and
						// each next one an image width to the left, so 305 draws 5, 0, 3. Because
						// the loop is a do-while, a value of 0 still draws one digit.
						Game.drawImage(type, temp % 10, x_, y_);
						x_ -= w;
					} while ((temp /= 10) > 0);
				}

				break;
			}
		}
	}// paint_()

	// put アップデート
	private void update_(){
		if (show){
			// Hides the sprite once popupTime ms have passed since showValue.
			show = (Screen.now - shownAt) < popupTime;
			y--;
		}
	}// update_

	/**
	 * Counts the digits into offset, then sets offset to half the width of all the digits minus
	 * one digit width. For example, 3 digits of width 8 give 12 − 8 = 4. paint_ adds this for kind
	 * 2, so the digits span x−12 to x+12.
	 */
	private void showValue(int p){
		show = true;
		shownAt = Screen.now;
		value = p;
		offset = 1;

		while ((p /= 10) != 0){
			offset++;
		}

		offset = (Game.imageWidths[type] * offset >> 1) - Game.imageWidths[type];
	}

	private void setAnim(int p1){
		byte[] table = Game.frameTable;
		// animRanges[animSet] holds start and end pairs of indices into frameTable. Animation p1
		// uses pair p1.
		short start = Game.animRanges[animSet][p1 << 1];
		frameStart = start;
		frameIndex = start;
		frame = table[start];
		frameEnd = Game.animRanges[animSet][(p1 << 1) + 1];
	}

	private void nextFrame(){
		// Loops the frame index within frameStart and frameEnd. Callers detect the end by checking
		// frameIndex >= frameEnd before they call.
		if (++frameIndex > frameEnd){
			frameIndex = frameStart;
		}
		frame = Game.frameTable[frameIndex];
	}

	private void animateFlash(){
		if ((Screen.now - lastFrameTime) < frameDelay){
			return;
		}
		lastFrameTime = Screen.now;

		// The end of the flash is what leaves play. It resets clearTimer and clearedCount and
		// moves to state 4, so the emptied cells refill.
		if (frameIndex >= frameEnd){
			setAnim(0);
			show = false;
			clearTimer = -1;
			clearedCount = -1;
			mainState = 4;
			sp[bottomPanel].setAnim(0);
			sp[topPanel].setAnim(0);
			return;
		}

		nextFrame();
	}

	private void advance(){
		// Called once per run in clear phase 2, right after clearNextRow empties clearRow, so the
		// wipe moves down one row per frame.
		clearRow++;
		nextFrame();
	}

	private void animatePanel(){
		if ((Screen.now - lastFrameTime) < frameDelay){
			return;
		}
		lastFrameTime = Screen.now;

		// In scmd 0 the panel is shown, and at the last frame of its entry animation it switches
		// to animation 2 in scmd 2, where it stays. In scmd 1 the panel hides at the last frame of
		// its exit animation and moves to 3.
		switch (scmd){
		case 0:
			show = true;
			if (frameIndex >= frameEnd){
				scmd = 2;
				setAnim(2);
			}
			break;

		case 1:
			if (frameIndex >= frameEnd){
				scmd = 3;
				show = false;
			}
			break;

		case 3:
			show = false;
			break;
		} // switch

		nextFrame();
	}

	private void animateEffect(){
		if (Screen.now < lastFrameTime){
			return;
		}
		lastFrameTime = Screen.now + frameDelay;
		show = true;

		// At the end of the entry animation the effect hides itself and reveals the bonus icon at
		// hudBase+slot. show is set true before the switch and cleared for scmd 2 and 3, so only
		// scmd 0 and 1 draw.
		switch (scmd){
		case 0:
			if (frameIndex >= frameEnd){
				scmd = 2;
				sp[hudBase + slot].show = true;
				show = false;
			}
			break;

		case 1:
			if (frameIndex >= frameEnd){
				scmd = 3;
				show = false;
			}
			break;

		case 2:
			show = false;
			break;

		case 3:
			show = false;
			break;
		} // switch

		nextFrame();
	}

	// キーコードを数字キーにそろえる
	private static void mapKey(int key, boolean pressed){
		if (pressed){
			switch (mainState){
			case 3:
				// During play, arrow and fire game actions become the number keys 2, 4, 6, 8 and
				// 5, so the rest of the code tests only number keys; * and # are kept as they are.
				// A press in any state other than 3 or 7 leaves lastKey unchanged.
				if (key != Canvas.KEY_STAR && key != Canvas.KEY_POUND){
					switch (Game.canvas.getGameAction(key)){
					case Canvas.UP:
						key = Canvas.KEY_NUM2;
						break;

					case Canvas.LEFT:
						key = Canvas.KEY_NUM4;
						break;

					case Canvas.RIGHT:
						key = Canvas.KEY_NUM6;
						break;

					case Canvas.DOWN:
						key = Canvas.KEY_NUM8;
						break;

					case Canvas.FIRE:
						key = Canvas.KEY_NUM5;
						break;
					}
				}
				lastKey = key;
				break;

			case 7:
				lastKey = key;
				break;
			}
			return;
		}

		// キーなし
		lastKey = 47;
	}

	private static void keyPressed(int key){
		mapKey(key, true);

		// Keys act only in state 3 while inputEnabled is set, and run clears inputEnabled while a
		// match flashes.
		if (mainState == 3 && inputEnabled){
			if (!selected){
				// カーソル移動
				switch (lastKey){
				// Keys follow the keypad layout: 2, 4, 6 and 8 move straight, and 1, 3, 7 and 9
				// move diagonally. Each axis is clamped to the range 0 to 7.
				case Canvas.KEY_NUM1:
					if (cursorY > 0){
						cursorY--;
					}
					if (cursorX > 0){
						cursorX--;
					}
					break;

				case Canvas.KEY_NUM2:
					if (cursorY > 0){
						cursorY--;
					}
					break;

				case Canvas.KEY_NUM3:
					if (cursorY > 0){
						cursorY--;
					}
					if (cursorX < 7){
						cursorX++;
					}
					break;

				case Canvas.KEY_NUM4:
					if (cursorX > 0){
						cursorX--;
					}
					break;

				case Canvas.KEY_NUM5:
					selected = !selected;
					swapTop = -200;
					swapRight = -200;
					swapLeft = -200;
					break;

				case Canvas.KEY_NUM6:
					if (cursorX < 7){
						cursorX++;
					}
					break;

				case Canvas.KEY_NUM7:
					if (cursorY < 7){
						cursorY++;
					}
					if (cursorX > 0){
						cursorX--;
					}
					break;

				case Canvas.KEY_NUM8:
					if (cursorY < 7){
						cursorY++;
					}
					break;

				case Canvas.KEY_NUM9:
					if (cursorY < 7){
						cursorY++;
					}
					if (cursorX < 7){
						cursorX++;
					}
					break;
				}
			}else{
				// スワップ先の選択
				boolean moved = false;
				// Only an orthogonal neighbour inside the board can become the target. Key 5
				// cancels the selection, and other keys are ignored.
				switch (lastKey){
				case Canvas.KEY_NUM2:
					if (cursorY > 0){
						targetX = cursorX;
						targetY = cursorY - 1;
						moved = true;
						swapForward = false;
					}
					break;

				case Canvas.KEY_NUM4:
					if (cursorX > 0){
						targetY = cursorY;
						targetX = cursorX - 1;
						moved = true;
						swapForward = false;
					}
					break;

				case Canvas.KEY_NUM5:
					selected = false;
					break;

				case Canvas.KEY_NUM6:
					if (cursorX < 7){
						targetY = cursorY;
						targetX = cursorX + 1;
						moved = true;
						swapForward = true;
					}
					break;

				case Canvas.KEY_NUM8:
					if (cursorY < 7){
						targetX = cursorX;
						targetY = cursorY + 1;
						moved = true;
						swapForward = true;
					}
					break;
				}

				// A player's swap starts a new chain, so chainLength resets. swap itself switches
				// to state 5.
				if (moved){
					swap();
					chainLength = 0;
				}
			}
		}
	}

	private static void keyReleased(int key){
		mapKey(key, false);
	}

	/**
	 * Derives the shared indices and tables from the loaded sprites. It leaves mainState at 8, so
	 * the first run sets up a round.
	 */
	public static void init() throws Exception{
		// 中間テーブルのFix
		Screen.clipWidth = Screen.width;
		Screen.clipHeight = Screen.height;

		short start;
		// pieceTypes has 40 entries, so ranges[1] can be at most 40.
		int end = (start = ranges[0]) + ranges[1];
		pieceTypes = new int[40];
		for (int i = start; i < end; i++){
			Sprite piece;
			pieceTypes[i - start] = ((0xffff & (piece = sp[i]).type) << 16) + ((0xff & piece.offset) << 8) + (0xff & piece.mask);
		}

		boardX = sp[start].x;
		boardY = sp[start].y;

		// Sprites are laid out relative to hudBase as: -1 score, 0–2 bonus icons, 3 cursor, 4
		// hint, 5 timer. Relative to effectBase they are: 0–2 bonus effects, 3 top panel, 4 bottom
		// panel, 5 no-move, 6 time-up, 7 flash.
		hudBase = ranges[2] + 1;
		(scoreSprite = sp[hudBase - 1]).show = true;
		(cursorSprite = sp[hudBase + 3]).show = true;
		(flashSprite = sp[ranges[6] + 7]).setAnim(0);
		hintSprite = sp[hudBase + 4];
		hintFrames = Game.imageFrames[hintSprite.type].length;

		effectBase = ranges[6];
		// Bonus effects start in scmd 3 until removeMatches grants a bonus.
		for (int i = 2; i >= 0; i--){
			sp[effectBase + i].setAnim(0);
			sp[effectBase + i].scmd = 3;
		}

		sp[timerIndex = hudBase + 5].value = 0;
		sp[timerIndex].show = false;
		topPanel = ranges[6] + 3;
		bottomPanel = ranges[6] + 4;
		sp[noMoveSprite = ranges[6] + 5].slot = -1;
		sp[timeUpSprite = ranges[6] + 6].slot = -1;

		wobbleTable = new int[60];

		// マトリック初期化
		board = new int[8][8];
		for (int i = 0; i < 8; i++){
			for (int j = 0; j < 8; j++){
				board[i][j] = -1;
			}
		}

		matches = new byte[22][65];

		// The grid steps by the size of the first template's image, chosen by bits 16–23 of its
		// word.
		cellWidth = Game.imageWidths[(pieceTypes[0] & 0x00ff0000) >> 16];
		cellHeight = Game.imageHeights[(pieceTypes[0] & 0x00ff0000) >> 16];

		cursorY = 0;
		cursorX = 0;
		score = 0;
		scoreSprite.value = 0;
		lastKey = 47;
		mainState = 8;
	}

	/*****************************************************************
	  run
	 *****************************************************************/
	public static void run() throws Exception{
		switch (mainState){
		case 3:
			inputEnabled = true;

			// clearTimer stays positive while matches flash, because counting up keeps it above
			// zero until animateFlash sets it to -1.
			if (clearTimer > 0){
				inputEnabled = false;
				clearTimer++;
			}

			// Scores and empties the groups that swap found. clearedCount keeps the group count,
			// so paintMatches can still flash those records after matchCount is zeroed.
			if (matchCount != 0){
				removeMatches();
				clearedCount = matchCount;
				matchCount = 0;
			}

			// Once 5 s have passed since hintTime, the hint steps one frame per run. At its last
			// frame hintTime resets, which hides the hint for another 5 s before it plays again.
			if ((Screen.now - hintTime) > 5000L){
				if (hintFrame < (hintFrames - 1)){
					hintFrame++;
				}else{
					hintTime = Screen.now;
				}
			}else{
				hintFrame = -1;
			}

			expireBonuses();

			if (hintRow == -1){
				startClear();
			}

			// removeMatches pushes timerStart later, which adds time. Unlike startClear, this
			// branch shows the time-up panel and hides the bonus icons itself.
			if (timeAttack && (Screen.now - timerStart) > 120000L){
				// ゲーム終了
				mainState = 6;
				sp[timeUpSprite].setAnim(0);
				sp[timeUpSprite].scmd = 0;

				flashSprite.setAnim(1);

				for (int i = 2; i >= 0; i--){
					if (sp[effectBase + i].scmd == 2 ||
						sp[effectBase + i].scmd == 0){
						sp[hudBase + i].show = false;
						sp[effectBase + i].setAnim(1);
						sp[effectBase + i].scmd = 1;
					}
				}
			}

			Screen.refresh();
			break;

		case 4:
			{
				flashSprite.show = false;
				hintSprite.show = false;
				cursorSprite.show = false;

				int combo = 0;

				// Each pass drops every gapped column by one cell. The two refreshes, with
				// dropStep at 1 and then 0, let paintBoard draw falling pieces half a cell up and
				// then in place. Empty cells stay negative after the mask below, because -1 &
				// 0xfeffffff is still negative.
				while (dropPieces()){
					dropStep = 2;
					while (--dropStep >= 0){
						Screen.refresh();
					}

					for (int i = 0; i < 8; i++){
						for (int j = 0; j < 8; j++){
							board[i][j] &= 0xfeffffff;
						}
					}
				}

				prevMatchCount = matchCount;
				findMatches();
				findHint();

				// Scoring turns on only when a fill leaves no match, so the cascades of a fresh
				// board earn nothing. Once on, scoring stays on until state 8 resets it.
				if (matchCount == 0 && prevMatchCount == 0){
					cursorVisible = true;
					scoring = true;
				}else{
					cursorVisible = false;
				}

				// Restarting hintTime gives the player 5 s before the hint shows.
				hintTime = Screen.now;

				mainState = 3;
				sp[bottomPanel].setAnim(2);
				sp[topPanel].setAnim(2);

				if (hintRow == -1){
					startClear();
				}

				cursorSprite.show = true;
				Screen.refresh();
				break;
			}

			// スワップフェイズ
		case 5:
			animateSwap();

			// Once the slide of a move without a match ends, swap runs again to put the pieces
			// back, with a new slide. swap sets state 3 through animateSwap and sets swapPending
			// again, so both are reset after the call; otherwise the pieces would keep swapping
			// back and forth.
			if (swapPending && swapStep < 1){
				swap();
				swapStep = 4;
				mainState = 5;
				swapPending = false;
			}

			expireBonuses();
			break;

			// クリアフェイズ
		case 6:
			switch (clearPhase){
			case 0:
				// 終了判定
				if (board[0][0] == -1 &&
					board[1][1] == -1 &&
					board[2][2] == -1 &&
					board[7][7] == -1){
					clearPhase = 0;
					clearRow = 0;
					flashSprite.setAnim(0);

					mainState = 8;
					break;
				}

				// Rows are wiped only after the no-move or time-up panel has fully appeared (scmd
				// 2).
				if (sp[noMoveSprite].scmd == 2 || sp[timeUpSprite].scmd == 2){
					clearPhase = 2;
					Game.playSound(4);
				}
				break;

			case 1:
				// Once either panel has finished leaving, the score is saved and state 8 resets
				// the board.
				if (sp[noMoveSprite].scmd == 3 || sp[timeUpSprite].scmd == 3){
					clearPhase = 0;
					clearRow = 0;
					flashSprite.setAnim(0);
					saveScore();

					mainState = 8;
					return;
				}
				break;

			case 2:
				// clearNextRow empties one row per run. After row 7 it switches to phase 1 and
				// starts the panels leaving.
				clearNextRow();
				flashSprite.advance();
				break;
			}

			Screen.refresh();
			break;

		case 8:
			{
				// Resets the round, then hands over to state 4, which fills the empty board by
				// dropping pieces.
				Game.playSound(5);

				sp[timerIndex].show = timeAttack;
				sp[bottomPanel].show = !timeAttack;
				sp[bottomPanel].scmd = 2;
				sp[topPanel].show = true;
				sp[topPanel].scmd = 2;

				// 盤面クリア
				for (int i = 0; i < 8; i++){
					for (int j = 0; j < 8; j++){
						board[i][j] = -1;
					}
				}

				scoring = false;

				for (int i = 0; i < 3; i++){
					bonusTimes[i] = 0L;
					sp[hudBase + i].show = false;
					sp[effectBase + i].show = false;
				}

				cursorY = 0;
				cursorX = 0;

				// スコアのクリア
				score = 0;
				scoreSprite.value = 0;

				timerStart = Screen.now;

				sp[bottomPanel].setAnim(0);
				sp[topPanel].setAnim(0);

				bubbleY1 = 108;
				bubbleY2 = 131;
				bubbleY3 = 214;

				// 乱数を使いやすくしよう
				for (int i = 0; i < 60; i++){
					// wobble steps through this table in a cycle to jitter the timer bubbles
					// sideways.
					wobbleTable[i] = Game.random(3) - 1;
				}

				wobbleIndex = 0;
				clearPhase = 0;
				mainState = 4;

				Screen.refresh();
				break;
			}
		}// switch(mainState)
	}// run()

	public static void paint(){
		if (Game.screen == 3){
			switch (mainState){
			case 3:
				Game.graphics.setColor(0x15);
				Game.graphics.fillRect(0, 0, Screen.width, Screen.height);

				paintBoard();
				updateSprites();

				if (clearTimer > 0){
					paintMatches();
				}

				paintBoardSprites();

				if (timeAttack){
					drawTime();
				}

				break;

			case 4:
				Game.graphics.setColor(0x15);
				Game.graphics.fillRect(0, 0, Screen.width, Screen.height);

				paintBoard();
				updateSprites();
				paintBoardSprites();

				if (timeAttack){
					drawTime();
				}

				break;

			// State 5 does not clear the screen. paintSwap repaints only the two swapped cells
			// over the previous frame.
			case 5:
				updateSprites();

				if (timeAttack){
					drawTime();
				}

				paintSwap();

				break;

			case 6:
				Game.graphics.setColor(0x15);
				Game.graphics.fillRect(0, 0, Screen.width, Screen.height);

				paintBoard();

				if (clearPhase == 2){
					paintClearRow();
				}

				Game.drawFrame(0);

				// In state 6 updateSprites does not run, so the effects and end panels are
				// animated here as well as painted.
				for (int i = 2; i >= 0; i--){
					sp[effectBase + i].animateEffect();
					sp[effectBase + i].paint_();
				}
				sp[ranges[2]].paint_();
				sp[noMoveSprite].animatePanel();
				sp[noMoveSprite].paint_();
				sp[timeUpSprite].animatePanel();
				sp[timeUpSprite].paint_();
				break;

			case 7:
				Game.graphics.setColor(0x15);
				Game.graphics.fillRect(0, 0, Screen.width, Screen.height);

				Game.drawFrame(0);
				scoreSprite.paint_();
				for (int i = 2; i >= 0; i--){
					sp[hudBase + i].paint_();
					sp[effectBase + i].paint_();
				}

				// Paints the ranges[7] − 3 sprites that start at effectBase+3, which covers both
				// panels, the no-move and time-up sprites, and the flash.
				for (int i = effectBase + 3, n = ranges[7] - 3; --n >= 0;){
					sp[i++].paint_();
				}

				sp[bottomPanel].paint_();
				sp[topPanel].paint_();
				sp[timerIndex].paint_();

				if (timeAttack){
					drawTime();
				}

				break;
			}// switch(mainState)
		}else{
			Game.paintScreen();
		}
	}// paint()

	private static void updateSprites(){
		cursorSprite.show = cursorVisible;
		cursorSprite.value = selected ? 1 : 0;

		cursorSprite.x = (short)(boardX + cursorX * cellWidth);
		cursorSprite.y = (short)(boardY + cursorY * cellHeight);
		// The hint shows only during play, with a found move, after the 5 s delay (hintFrame ≥ 0),
		// and not while a match flashes.
		if (hintFrame >= 0 && hintColumn >= 0 && hintRow >= 0 && mainState == 3 && clearTimer < 1){
			hintSprite.show = true;
			hintSprite.value = hintFrame;

			hintSprite.x = (short)(boardX + hintColumn * cellWidth);
			hintSprite.y = (short)(boardY + hintRow * cellHeight);
		}else{
			hintSprite.show = false;
		}

		for (int i = 2; i >= 0; i--){
			sp[effectBase + i].animateEffect();
		}

		sp[bottomPanel].animatePanel();
		sp[topPanel].animatePanel();

		// Until scoring starts, the cursor and popups are hidden, though the popups still update.
		if (!scoring){
			cursorSprite.show = false;
			for (int i = ranges[4], n = ranges[5]; --n >= 0;){
				sp[i++].show = false;
			}
		}

		for (int i = ranges[4], n = ranges[5]; --n >= 0;){
			sp[i++].update_();
		}
	}// updateSprites()

	// 空いたマスに上のコマを1段落とす
	private static boolean dropPieces(){
		boolean found = false;
		for (int i = 0; i < 8; i++){
			// For each column, scans up from the bottom to find the lowest empty cell. If there is
			// one, every cell above it shifts down one, with pieces flagged as falling, and row 0
			// gets a new random piece. For example, a gap at row 5 makes rows 1–5 take rows 0–4.
			// Returns whether any column moved.
			int y = 8;
			while (--y >= 0 && board[y][i] >= 0){
			}

			if (y >= 0){
				found = true;

				y++;
				while (--y >= 1){
					if ((board[y][i] = board[y - 1][i]) >= 0){
						board[y][i] |= 0x1000000;
					}
				}

				board[0][i] = pieceTypes[randomPiece()] | 0x1000000;
			}
		}// for(1カラムの処理)

		return found;
	}// dropPieces()

	/**
	 * Returns an index into pieceTypes. A first draw other than 35 gives n / 5, so 17 gives 3. A
	 * draw of 35 draws again: n ≤ 3 gives 32, n ≤ 6 gives 8 plus a new draw, n ≤ 8 gives 16 plus
	 * it, and anything higher gives 24 plus it. An active bonus adds 7, which rules out the first
	 * two cases.
	 */
	private static int randomPiece(){
		int n;

		if ((n = Game.random(36)) == 35){
			n = Game.random(10);

			for (int i = 2; i >= 0; i--){
				if (bonusLevels[i] != 0){
					n += 7;
					break;
				}
			}

			if (n <= 3){
				return 32;
			}else{
				int nn = Game.random(7);

				if (n <= 6){
					return 8 + nn;
				}else if (n <= 8){
					return 16 + nn;
				}else{
					return 24 + nn;
				}
			}
		}

		return n / 5;
	}

	private static void expireBonuses(){
		for (int i = 2; i >= 0; i--){
			// A slot expires 30 s after its bonusTimes entry, so a slot whose time is 0 always
			// counts as expired. Its effect starts leaving only if it had fully appeared (scmd 2).
			if ((Screen.now - bonusTimes[i]) > 30000L){
				bonusLevels[i] = 0;
				sp[hudBase + i].show = false;
				if (sp[effectBase + i].scmd == 2){
					sp[effectBase + i].setAnim(1);
					sp[effectBase + i].scmd = 1;
				}
			}
		}
	}// expireBonuses()

	private static void startClear(){
		// Ends the round with the no-move panel. Effects that are appearing or fully shown switch
		// to their exit animation.
		mainState = 6;
		sp[noMoveSprite].setAnim(0);
		sp[noMoveSprite].scmd = 0;

		flashSprite.setAnim(1);

		for (int i = 2; i >= 0; i--){
			if (sp[effectBase + i].scmd == 2 ||
				sp[effectBase + i].scmd == 0){
				sp[effectBase + i].setAnim(1);
				sp[effectBase + i].scmd = 1;
			}
		}
	}// startClear()

	private static void swap(){
		swapStep = 4;
		mainState = 5;
		// The board is exchanged before the slide animation runs. findMatches then checks the new
		// board, and the cursor stays visible only when the move made no match.
		int temp = board[cursorY][cursorX];
		board[cursorY][cursorX] = board[targetY][targetX];
		board[targetY][targetX] = temp;
		findMatches();
		cursorVisible = swapPending = matchCount < 1;
		selected = false;
	}

	private static void paintBoardSprites(){
		cursorSprite.paint_();
		flashSprite.show = false;
		Game.drawFrame(0);
		cursorSprite.show = false;

		// The paint order sets the layering: the cursor, the frame, the score group, the bonus
		// effects, the sprites after them, the panels, and the popups on top.
		for (int i = ranges[2], n = ranges[3]; --n >= 0;){
			sp[i++].paint_();
		}

		for (int i = 2; i >= 0; i--){
			sp[effectBase + i].paint_();
		}

		for (int i = effectBase + 3, n = ranges[7] - 3; --n >= 0;){
			sp[i++].paint_();
		}

		sp[bottomPanel].paint_();
		sp[topPanel].paint_();

		for (int i = ranges[4], n = ranges[5]; --n >= 0;){
			sp[i++].paint_();
		}
	}

	/**
	 * Runs only while clearTimer > 0. It steps the flash animation, then stamps the flash on each
	 * cell of the first clearedCount records, decoding row*8+column, so 21 becomes row 2, column
	 * 5.
	 */
	private static void paintMatches(){
		Game.graphics.setColor(0xffff00);
		flashSprite.show = true;
		flashSprite.animateFlash();

		int n = clearedCount;
		while (--n >= 0){
			byte[] record;
			int p = (record = matches[n])[0] + 1;
			while (--p > 0){
				flashSprite.x = (short)(boardX + record[p] % 8 * cellWidth);
				flashSprite.y = (short)(boardY + record[p] / 8 * cellHeight);
				flashSprite.paint_();
			}
		}
	}

	// スワップ関係ライン表示
	private static void animateSwap(){
		mainState = 5;

		// On the first step, computes the pixel positions of the cursor and target cells. They are
		// ordered so the smaller values come first, and the swap counts as horizontal when both
		// share a row.
		if (swapStep == 4){
			swapRight = cursorX * cellWidth;
			swapBottom = cursorY * cellHeight;
			swapLeft = targetX * cellWidth;
			swapTop = targetY * cellHeight;

			if (swapTop == swapBottom){
				swapHorizontal = true;
			}

			if (swapLeft > swapRight){
				int temp = swapLeft;
				swapLeft = swapRight;
				swapRight = temp;
			}

			if (swapTop > swapBottom){
				int temp = swapTop;
				swapTop = swapBottom;
				swapBottom = temp;
			}
		}

		// Each of the four steps moves both ends a quarter cell toward each other, so after four
		// steps they have crossed. With cellWidth 16, left goes 0→4→8→12→16 and right goes
		// 16→12→8→4→0.
		if (swapHorizontal){		           	// 横
			swapLeft += cellWidth / 4;
			swapRight -= cellWidth / 4;
		}else{		            	// 縦
			swapTop += cellHeight / 4;
			swapBottom -= cellHeight / 4;
		}

		swapStep--;
		if (swapStep < 1){
			swapHorizontal = false;
			mainState = 3;
		}

		Screen.refresh();
	}// animateSwap()

	// スワップ中のピースの表示
	private static void paintSwap(){
		Game.graphics.setColor(0x15);
		Game.graphics.fillRect(cursorX * cellWidth + boardX, cursorY * cellHeight + boardY, cellWidth, cellHeight);
		Game.graphics.fillRect(targetX * cellWidth + boardX, targetY * cellHeight + boardY, cellWidth, cellHeight);

		hintFrame = -1;

		// swap has already exchanged the cells, so targetPiece is the piece that started under the
		// cursor. With swapForward the cursor is the smaller end, so drawing targetPiece at
		// swapLeft and swapTop slides it from the cursor to the target. The else branch does the
		// same with the ends reversed.
		int cursorPiece = board[cursorY][cursorX];
		int targetPiece = board[targetY][targetX];

		if (swapForward){
			Game.drawImage((short)((targetPiece & 0x00ff0000) >> 16), 0, (short)(boardX + swapLeft), (short)(boardY + swapTop));
			Game.drawImage((short)((cursorPiece & 0x00ff0000) >> 16), 0, (short)(boardX + swapRight), (short)(boardY + swapBottom));
		}else{
			Game.drawImage((short)((cursorPiece & 0x00ff0000) >> 16), 0, (short)(boardX + swapLeft), (short)(boardY + swapTop));
			Game.drawImage((short)((targetPiece & 0x00ff0000) >> 16), 0, (short)(boardX + swapRight), (short)(boardY + swapBottom));
		}
	}// paintSwap()

	// ---------------------------------
	// ハイスコアを記録する
	// ---------------------------------
	private static void saveScore(){
		// Records 20–24 of table t hold the top five scores in descending order. The first slot
		// strictly below score takes it, and each later slot takes the score above it, dropping
		// the fifth: 900,700,500,300,100 with a score of 600 becomes 900,700,600,500,300. The
		// latest score then goes to record 30 of table 101 and is shown.
		final byte[] buf = new byte[15];

		boolean shifted = false;
		int carry = 0;
		int t;

		if (timeAttack){
			t = 6;
		}else{
			t = 3;
		}

		for (int i = 20; i < 25; i++){
			Game.loadRecord(t, i, buf, 0);
			int slotScore = Game.getInt(buf, 0);

			// 以降の順位は1つずつずらす
			if (shifted){
				int temp = slotScore;
				slotScore = carry;
				carry = temp;
			}else if (score > slotScore){
				shifted = true;
				carry = slotScore;
				slotScore = score;
			}

			Game.putInt(slotScore, buf, 0);
			Game.saveRecord(t, i, buf, 0);
		}

		Game.putInt(score, buf, 0);
		Game.saveRecord(101, 30, buf, 0);
		Game.showScores(101);

		Game.screen = 8;
	}// saveScore()

	private static short wobble(short x){
		// Adds the next table step, cycling the index through 60 entries, then folds by 2 so a
		// start of 0 or 1 with a step of −1 to 1 stays in that range. With x 1 and step 1, s is 2
		// and becomes 0.
		short s = (short)(x + wobbleTable[wobbleIndex++]);
		if (wobbleIndex >= 60){
			wobbleIndex = 0;
		}

		if (s > 1){
			s -= 2;
		}

		if (s < 0){
			s += 2;
		}

		return s;
	}

	private static void drawTime(){
		// The timer bar is 48 px for 120 s. At 60 s spent is 24, so the bar starts at y 83 and is
		// 24 px high.
		int spent = (int)((Screen.now - timerStart) * 48L / 120000L);
		int top = 59 + spent;

		Game.graphics.setColor(0x80ff);
		// The bar sits at x 123, two pixels wide, from top down to y 107. It shrinks as time
		// passes.
		Game.graphics.fillRect(123, top, 2, 48 - spent);

		// 泡の移動
		if (Screen.now > bubbleTime){
			// Every 100 ms each bubble rises 2 px with a sideways jitter, and respawns lower once
			// it reaches y 59. A bubble is drawn only from the top of the bar down to y 105.
			bubbleTime = Screen.now + 100L;

			bubbleX1 = wobble(bubbleX1);
			bubbleX2 = wobble(bubbleX2);
			bubbleX3 = wobble(bubbleX3);

			bubbleY1 -= 2;
			bubbleY2 -= 2;
			bubbleY3 -= 2;

			if (bubbleY1 <= 59){
				bubbleY1 = (short)(107 + Game.random(24));
			}

			if (bubbleY2 <= 59){
				bubbleY2 = (short)(107 + Game.random(24));
			}

			if (bubbleY3 <= 59){
				bubbleY3 = 131;
			}
		}

		Game.graphics.setColor(0xbef0ff);

		if (bubbleY1 > (top - 1) && bubbleY1 < 106){
			Game.graphics.fillRect(123 + bubbleX1, bubbleY1, 1, 1);
		}

		if (bubbleY2 > (top - 1) && bubbleY2 < 106){
			Game.graphics.fillRect(123 + bubbleX2, bubbleY2, 1, 1);
		}

		if (bubbleY3 > (top - 1) && bubbleY3 < 106){
			Game.graphics.fillRect(123 + bubbleX3, bubbleY3, 1, 1);
		}
	}// drawTime()

	private static void paintBoard(){
		// Falling pieces are raised by half a cell per remaining dropStep.
		int drop = cellHeight * dropStep / 2;
		short y = boardY;
		for (int i = 0; i < 8; i++){
			short x = boardX;
			for (int j = 0; j < 8; j++){
				int s;
				if ((s = board[i][j]) >= 0){
					// 落下中のコマは上にずらす
					if ((s & 0x01000000) != 0){
						Game.drawImage((short)((s & 0x00ff0000) >> 16), 0, x, (short)(y - drop));
					}else{
						Game.drawImage((short)((s & 0x00ff0000) >> 16), 0, x, y);
					}
				}

				x += cellWidth;
			}// for(j)

			y += cellHeight;
		}// for()
	}// paintBoard()

	private static byte colorAt(int column, int row){
		// An off-board cell gives 0, which shares no bits, so runs and hint checks stop at the
		// edges. An empty cell or a 0xff mask gives -1 as a byte.
		if (0 <= column && column < 8 && 0 <= row && row < 8){
			return (byte)(board[row][column] & 0x000000ff);
		}

		return 0;
	}// colorAt()

	/**
	 * For each group this empties its cells, grants bonuses while scoring, plays a sound, places a
	 * popup at the group's mean cell, adds the points and extends the timer.
	 */
	private static void removeMatches(){
		clearTimer = 1;
		int base = ranges[4];
		int sound = 3;

		int n = matchCount;
		while (--n >= 0){
			int sumY = 0;
			int sumX = 0;
			// Points are chainScore(chainLength + size) minus baseScore, multiplied by
			// bonusMultiplier. With chainLength 0, a group of 3 earns 10 − 0 = 10. A second group
			// of 3 then earns chainScore(6) = 70 minus 10, which is 60.
			int baseScore = chainScore(chainLength);

			byte[] record;
			int p = (record = matches[n])[0] + 1;
			while (--p > 0){
				int row;
				sumY += row = record[p] / 8;

				int col;
				sumX += col = record[p] % 8;

				// 出現判定
				if (scoring){
					byte bonus;

					// A bonus byte of 1 or 2 takes the first free slot, and if all three slots are
					// in use it is lost. The inner break ends only the slot loop.
					switch (bonus = (byte)((board[row][col] & 0x0000ff00) >> 8)){
					case 1:
					case 2:
						for (int k = 0; k < 3; k++){
							if (bonusLevels[k] == 0){
								bonusLevels[k] = bonus;
								bonusTimes[k] = Screen.now;

								sp[effectBase + k].setAnim(0);
								sp[effectBase + k].scmd = 0;
								sp[effectBase + k].slot = k;
								sp[hudBase + k].value = bonus - 1;

								sound = 2;
								break;
							}
						}

						break;

					case 3:
						// Lowering baseScore raises this group's points, because points are the
						// chain score after the group minus baseScore.
						baseScore -= Game.random(2001) + 1000;
						sound = 2;
						break;
					}
				}

				if ((board[row][col] & 0x000000ff) == 255){
					sound = 2;
				}

				board[row][col] = -1;
			}

			Game.playSound(sound);

			Sprite popup = sp[base++];
			int points = (chainScore(chainLength += record[0]) - baseScore) * bonusMultiplier();
			popup.showValue(points);

			// Dividing the summed rows and columns by the cell count places the popup at the
			// group's mean cell.
			popup.x = (short)(boardX + sumX * cellWidth / record[0]);
			popup.y = (short)(boardY + sumY * cellHeight / record[0]);

			score += points;

			// タイマ
			timerStart += (record[0] - 2) * 2000L;
			if ((Screen.now - timerStart) < 0L){
				timerStart = Screen.now;
			}
		}

		scoreSprite.value = score;
	}

	/**
	 * Multiplies level + 1 over the active slots, so levels 1 and 2 give 6, and no active slots
	 * give 1.
	 */
	private static int bonusMultiplier(){
		int m = 1;
		for (int i = 2; i >= 0; i--){
			if (bonusLevels[i] != 0){
				m *= bonusLevels[i] + 1;
			}
		}

		return m;
	}

	/**
	 * Returns 0 below 3 or while not scoring. Otherwise 3 gives 10, 4 gives 20, and 6 gives 70.
	 */
	private static int chainScore(int v){
		if (!scoring){
			v = 0;
		}

		if (v < 3){
			return 0;
		}

		return (5 * v - 25) * v + 40;
	}// chainScore(int v)

	/**
	 * Scans rows, then columns, for three or more cells that share a mask bit with the first. A
	 * first cell reading -1 takes the next cell's mask. It then merges records that share cells,
	 * so crossing runs become one group.
	 */
	private static void findMatches(){
		matchCount = 0;

		// 横方向
		for (int i = 0; i < 8; i++){
			for (byte j = 0; j < 6; j++){
				byte tmp;
				if ((tmp = colorAt(j, i)) == -1){
					tmp = colorAt(j + 1, i);
				}

				if ((tmp & colorAt(j + 1, i)) != 0 && (tmp & colorAt(j + 2, i)) != 0){
					byte length = 0;
					byte[] record = matches[matchCount++];
					// Extends the run as far as it goes and leaves j on its last cell, so cells
					// already in this run start no second record and the for loop goes on from the
					// first cell past it. Byte [0] of a record holds its length, and the cells
					// follow from [1] as row*8+column. Its 65 bytes fit all 64 cells.
					while ((tmp & colorAt(j, i)) != 0){
						record[length + 1] = (byte)(i * 8 + j);
						j++;
						length++;
					}

					record[0] = length;
					j--;
				}
			}
		}

		// 縦方向
		for (byte j = 0; j < 8; j++){
			for (int i = 0; i < 6; i++){
				byte tmp;
				if ((tmp = colorAt(j, i)) == -1){
					tmp = colorAt(j, i + 1);
				}

				if ((tmp & colorAt(j, i + 1)) != 0 && (tmp & colorAt(j, i + 2)) != 0){
					byte length = 0;
					byte[] record = matches[matchCount++];
					while ((tmp & colorAt(j, i)) != 0){
						record[length + 1] = (byte)(i * 8 + j);
						i++;
						length++;
					}

					record[0] = length;
					i--;
				}
			}
		}

		// After a merge, cur is checked again, because its grown record may now overlap a record
		// already passed, including the one just moved into nxt.
		for (byte cur = 0; cur < matchCount; cur++){
			boolean merged = false;

			for (byte nxt = (byte)(cur + 1); nxt < matchCount; nxt++){
				if (overlaps(matches[cur], matches[nxt])){
					mergeMatches(cur, nxt);
					merged = true;
				}
			}

			if (merged){
				cur--;
			}
		}
	}// findMatches()

	// 統合
	private static void mergeMatches(byte cur, byte nxt){
		// Removes record nxt by swapping its buffer with the last live record, so the pool keeps
		// all 22 arrays. The cells of nxt that cur lacks are then appended to cur.
		byte[] src = matches[nxt];
		matchCount--;
		matches[nxt] = matches[matchCount];
		matches[matchCount] = src;
		byte[] dest = matches[cur];

		byte srcLength = src[0];
		for (int i = 0; i < srcLength; i++){
			if (indexOf(dest, src[i + 1]) < 0){
				dest[++dest[0]] = src[i + 1];
			}
		}
	}

	// 共通のマスがあるか
	private static boolean overlaps(byte[] src, byte[] dest){
		byte srcLength = src[0];

		for (int i = 0; i < srcLength; i++){
			if (indexOf(dest, src[i + 1]) >= 0){
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the 0-based position of compare among the record's cells, or -1 if it is not there.
	 */
	private static int indexOf(byte[] source, byte compare){
		byte length = source[0];

		for (int index = 0; index < length; index++){
			if (source[index + 1] == compare){
				return index;
			}
		}

		return -1;
	}

	private static void clearNextRow(){
		// After the last row is wiped, moves to phase 1 and sets both end panels leaving.
		if (clearRow == 8){
			clearPhase = 1;
			sp[noMoveSprite].setAnim(1);
			sp[noMoveSprite].scmd = 1;
			sp[timeUpSprite].setAnim(1);
			sp[timeUpSprite].scmd = 1;
			return;
		}

		for (int i = 0; i < 8; i++){
			board[clearRow][i] = -1;
		}

		clearTimer = 1;
	}

	private static void paintClearRow(){
		for (int i = 0; i < 8; i++){
			flashSprite.show = true;
			flashSprite.x = (short)(boardX + i * cellWidth);
			flashSprite.y = (short)(boardY + clearRow * cellHeight);
			flashSprite.paint_();
		}
	}

	// 1手で揃えられる位置を探す
	private static void findHint(){
		// Looks for a pair that one move could extend to three, first among adjacent pairs and
		// then among pairs with one gap. It marks the cell to be filled and stops at the first one
		// found.
		hintRow = -1;
		hintColumn = -1;

		for (int i = 0; i < 8; i++){
			for (int j = 0; j < 7; j++){
				byte tmp;
				if ((tmp = colorAt(j, i)) == -1){
					tmp = colorAt(j + 1, i);
				}

				if ((tmp & colorAt(j + 1, i)) != 0){
					// Checks the cell left of the pair, which could be filled from two further
					// left or from the cells above or below it.
					if ((tmp & colorAt(j - 1, i)) != 0 || (tmp & colorAt(j - 2, i)) != 0 || (tmp & colorAt(j - 1, i - 1)) != 0
							|| (tmp & colorAt(j - 1, i + 1)) != 0){
						hintColumn = j - 1;
						hintRow = i;
						return;
					}

					if ((tmp & colorAt(j + 2, i)) != 0 || (tmp & colorAt(j + 3, i)) != 0 || (tmp & colorAt(j + 2, i - 1)) != 0
							|| (tmp & colorAt(j + 2, i + 1)) != 0){
						hintColumn = j + 2;
						hintRow = i;
						return;
					}
				}

				byte tmp2;
				// Runs the same checks with the axes swapped, reading i as the column and j as the
				// row.
				if ((tmp2 = colorAt(i, j)) == -1){
					tmp2 = colorAt(i, j + 1);
				}

				if ((tmp2 & colorAt(i, j + 1)) != 0){
					if ((tmp2 & colorAt(i, j - 1)) != 0 || (tmp2 & colorAt(i, j - 2)) != 0 || (tmp2 & colorAt(i - 1, j - 1)) != 0
							|| (tmp2 & colorAt(i + 1, j - 1)) != 0){
						hintColumn = i;
						hintRow = j - 1;
						return;
					}

					if ((tmp2 & colorAt(i, j + 2)) != 0 || (tmp2 & colorAt(i, j + 3)) != 0 || (tmp2 & colorAt(i - 1, j + 2)) != 0
							|| (tmp2 & colorAt(i + 1, j + 2)) != 0){
						hintColumn = i;
						hintRow = j + 2;
						return;
					}
				}
			}
		}

		// 1つ空けて並んでいる場合
		for (int i = 0; i < 8; i++){
			for (int j = 0; j < 6; j++){
				byte tmp;
				if ((tmp = colorAt(j, i)) == -1){
					tmp = colorAt(j + 2, i);
				}

				// In the gap case, the cell between the two is the hint when the cell above or
				// below it shares their mask.
				if ((tmp & colorAt(j + 2, i)) != 0 && ((tmp & colorAt(j + 1, i - 1)) != 0 || (tmp & colorAt(j + 1, i + 1)) != 0)){
					hintColumn = j + 1;
					hintRow = i;
					return;
				}

				byte tmp2;
				if ((tmp2 = colorAt(i, j)) == -1){
					tmp2 = colorAt(i, j + 2);
				}

				if ((tmp2 & colorAt(i, j + 2)) != 0 && ((tmp2 & colorAt(i - 1, j + 1)) != 0 || (tmp2 & colorAt(i + 1, j + 1)) != 0)){
					hintColumn = i;
					hintRow = j + 1;
					return;
				}
			}
		}
	}// findHint()
}
