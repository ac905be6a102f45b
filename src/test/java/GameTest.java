import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's headless host and plays it with keys.
public class GameTest{
	// Colours per row. One move: swapping (0,0) and (1,0) makes 2 2 2 in row 0.
	static final String[] ONE_MOVE = {"02234560", "23456012", "45601234", "60123456", "12345601", "34560123", "56012345", "01234560"};

	// Starts the MIDlet as the host does, with the game's classes shared with the test.
	static void start(String rms) throws Exception{
		final Screen old = Game.canvas;
		if (old != null){
			old.running = false;
			// lets the old display paint what it has queued
			Thread.sleep(200);
		}
		// what a new VM would start with
		Game.graphics = null;
		Game.randomizer = new Random();
		Sprite.selected = false;
		Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "Game"});
		// the host's calls below then go to the MIDlet just started
		MIDletBridge.setThreadMIDletContext(null);
		waitFor("the canvas shown and painted", () -> Game.canvas != old && Game.canvas.isShown() && Game.graphics != null);
	}

	// From the title: 8 moves to time attack, 5 chooses; then waits for the first move.
	static void play(boolean timeAttack) throws Exception{
		start("memory");
		if (timeAttack){
			press(Canvas.KEY_NUM8);
		}
		press(Canvas.KEY_NUM5);
		waitFor("the board settled", GameTest::ready);
	}

	static boolean ready(){
		return Game.screen == 3 && Sprite.mainState == 3 && Sprite.inputEnabled && Sprite.cursorVisible && Sprite.clearTimer <= 0 && !Sprite.swapPending;
	}

	static void press(int key){
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		display.keyReleased(key);
	}

	static int action(int gameAction){
		return Game.canvas.getKeyCode(gameAction);
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception{
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(2)){
			if (System.currentTimeMillis() > end){
				fail("timed out waiting for " + what);
			}
		}
	}

	static void setBoard(String[] rows){
		for (int i = 0; i < 8; i++){
			for (int j = 0; j < 8; j++){
				Sprite.board[i][j] = Sprite.pieceTypes[rows[i].charAt(j) - '0'];
			}
		}
	}

	static boolean settled(){
		for (int i = 0; i < 8; i++){
			for (int j = 0; j < 8; j++){
				int m = Sprite.board[i][j] & 0xff;
				if (Sprite.board[i][j] < 0 || j < 6 && (m & Sprite.board[i][j + 1] & Sprite.board[i][j + 2] & 0xff) != 0
						|| i < 6 && (m & Sprite.board[i + 1][j] & Sprite.board[i + 2][j] & 0xff) != 0){
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void startsOnTheTitleWithItsCanvasCurrent() throws Exception{
		start("memory");
		assertSame(Game.canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
		assertEquals(0, Game.screen);
	}

	@Test
	public void directionKeysAndDigitsMoveTheCursorAndFireSelects() throws Exception{
		play(false);
		press(action(Canvas.RIGHT));
		waitFor("cursor right", () -> Sprite.cursorX == 1);
		press(Canvas.KEY_NUM8);
		waitFor("cursor down", () -> Sprite.cursorY == 1);
		press(action(Canvas.FIRE));
		waitFor("selected", () -> Sprite.selected);
	}

	@Test
	public void hiddenInPlayPausesAndAKeyResumes() throws Exception{
		play(false);
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		display.setCurrent(new Form("other"));
		waitFor("paused", () -> Sprite.mainState == 7);
		display.setCurrent(Game.canvas);
		waitFor("shown", () -> Game.canvas.isShown());
		press(Canvas.KEY_NUM6);
		waitFor("resumed", () -> Sprite.mainState == 3);
	}

	@Test
	public void aNewGameSettlesFullWithNoRunAndScoringOn() throws Exception{
		play(false);
		assertTrue(settled());
		assertTrue(Sprite.scoring);
		assertEquals(0, Sprite.score);
	}

	@Test
	public void aSwapThatMakesARunClearsItScoresAndRefills() throws Exception{
		play(false);
		String[] rows = ONE_MOVE.clone();
		// a move that the refill at the top leaves: swapping (6,5) and (7,5) makes 6 6 6
		rows[6] = "56012645";
		rows[7] = "01234566";
		setBoard(rows);
		press(action(Canvas.FIRE));
		press(action(Canvas.DOWN));
		waitFor("the clear", () -> Sprite.scoreSprite.value != 0);
		assertEquals(10, Sprite.scoreSprite.value);
		waitFor("the refill", GameTest::ready);
		assertTrue(settled());
	}

	@Test
	public void twoTouchingRunsInARowOrAColumnClearAtOnce() throws Exception{
		play(false);
		String[] rows = ONE_MOVE.clone();
		rows[0] = "00101160";
		setBoard(rows);
		press(action(Canvas.RIGHT));
		press(action(Canvas.RIGHT));
		press(action(Canvas.FIRE));
		press(action(Canvas.RIGHT));
		waitFor("the clear", () -> Sprite.scoreSprite.value != 0);
		// 0 0 0 gives 10, then 1 1 1 raises the chain to six cells: 70 - 10
		assertEquals(70, Sprite.scoreSprite.value);

		// the same down column 0: swapping rows 2 and 3 makes 0 0 0 over 1 1 1
		play(false);
		setBoard(new String[]{"02234560", "03456012", "15601234", "00123456", "12345601", "14560123", "56012345", "01234560"});
		press(action(Canvas.DOWN));
		press(action(Canvas.DOWN));
		press(action(Canvas.FIRE));
		press(action(Canvas.DOWN));
		waitFor("the clear", () -> Sprite.scoreSprite.value != 0);
		assertEquals(70, Sprite.scoreSprite.value);
	}

	@Test
	public void aSwapThatMakesNoRunPutsThePiecesBack() throws Exception{
		play(false);
		setBoard(ONE_MOVE);
		int[] row = Sprite.board[0].clone();
		press(action(Canvas.FIRE));
		press(action(Canvas.RIGHT));
		waitFor("the swap", () -> Sprite.swapPending);
		waitFor("the swap back", GameTest::ready);
		assertArrayEquals(row, Sprite.board[0]);
		assertEquals(0, Sprite.score);
	}

	// A game with no move left ends, ranks its score in the top five and keeps it.
	@Test
	public void aGameWithNoMoveLeftEndsOnTheResultsWithItsScoreRanked() throws Exception{
		start("file");
		byte[] buf = new byte[15];
		int[] table = {900, 500, 300, 0, 0};
		for (int i = 0; i < 5; i++){
			Game.putInt(table[i], buf, 0);
			Game.saveRecord(3, 20 + i, buf, 0);
		}
		press(action(Canvas.FIRE));
		waitFor("the board settled", GameTest::ready);
		setBoard(ONE_MOVE);
		Sprite.score = 590;
		// the refill deals colours 0 0 1, which leave no move
		Game.randomizer = new Random(){
			int dealt;

			public int nextInt(int n){
				return 5 * new int[]{0, 0, 1}[dealt++];
			}
		};
		press(action(Canvas.FIRE));
		press(action(Canvas.DOWN));
		waitFor("the game's end", () -> Sprite.mainState == 6);
		waitFor("the results", () -> Game.screen == 8);
		assertArrayEquals(new int[]{600, 900, 600, 500, 300, 0}, Game.results);

		start("file");
		Game.loadRecord(3, 21, buf, 0);
		assertEquals(600, Game.getInt(buf, 0));
	}

	// Time up ends a time attack; play again keeps the mode, the title leads to the other one.
	@Test
	public void timeAttackEndsWithTimeUpAndTheResultsMenuLeadsOn() throws Exception{
		play(true);
		assertTrue(Sprite.timeAttack);
		Sprite.score = 50;
		Sprite.timerStart -= 120001;
		waitFor("time up", () -> Sprite.sp[Sprite.timeUpSprite].scmd != 3);
		waitFor("the results", () -> Game.screen == 8);
		assertArrayEquals(new int[]{50, 50, 0, 0, 0, 0}, Game.results);

		press(action(Canvas.FIRE));
		waitFor("a new game", GameTest::ready);
		assertTrue(Sprite.timeAttack);

		Sprite.timerStart -= 120001;
		waitFor("the results", () -> Game.screen == 8);
		press(action(Canvas.DOWN));
		press(action(Canvas.FIRE));
		waitFor("the title", () -> Game.screen == 0);
		press(action(Canvas.FIRE));
		waitFor("a normal game", GameTest::ready);
		assertFalse(Sprite.timeAttack);
	}
}
