import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/*****************************************************************
  classname : Game
 *****************************************************************/
final public class Game extends MIDlet{
	// Fields
	public static int screen;
	public static int selectedIndex;
	public static int keyCode;
	public static Screen canvas;
	public static Graphics graphics;

	// ゲームデータ
	public static byte[] data;
	public static int position;
	public static int dataStart;
	public static byte[][] dataBlocks;
	public static short[] imageWidths;
	public static short[] imageHeights;
	public static Image[][] imageFrames;
	public static byte[] frameTable;
	public static short[][] animRanges;

	public static Random randomizer = new Random();
	// The highlighted item of the title (0 normal, 1 time attack) or results screen (0 play
	// again, 1 title).
	public static int menuItem;
	// The results screen: [0] the score just made, [1..5] the top five of its mode.
	public static int[] results = new int[6];
	private static final String[][] MENUS = {{"Normal game", "Time attack"}, {"Play again", "Title"}};

	protected void startApp(){
		Display display = Display.getDisplay(this);
		if (display.getCurrent() == null){
			try{
				loadData();
			}catch (Exception e){
				e.printStackTrace();
			}
			screen = 0;
			canvas = new Screen();
			new Thread(canvas).start();
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp(){
	}

	protected void destroyApp(boolean unconditional){
		canvas.running = false;
	}

	// game.dat: the image sizes, the frameTable and the blocks, each with its animRanges
	private static void loadData() throws Exception{
		InputStream in = Game.class.getResourceAsStream("/game.dat");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0){
			out.write(b);
		}
		in.close();
		data = out.toByteArray();
		position = 0;

		// Image k is /k.png, its frames side by side.
		int n = readShort();
		imageWidths = new short[n];
		imageHeights = new short[n];
		imageFrames = new Image[n][];
		for (int i = 0; i < n; i++){
			short w = imageWidths[i] = readShort();
			short h = imageHeights[i] = readShort();
			Image strip = Image.createImage("/" + i + ".png");
			imageFrames[i] = new Image[strip.getWidth() / w];
			for (int f = 0; f < imageFrames[i].length; f++){
				imageFrames[i][f] = Image.createImage(strip, f * w, 0, w, h, 0);
			}
		}

		frameTable = readBytes();

		n = readShort();
		dataBlocks = new byte[n][];
		animRanges = new short[n][];
		for (int i = 0; i < n; i++){
			animRanges[i] = new short[readShort()];
			for (int j = 0; j < animRanges[i].length; j++){
				animRanges[i][j] = readShort();
			}
			dataBlocks[i] = readBytes();
		}
	}

	// a short length, then that many bytes
	private static byte[] readBytes(){
		byte[] bytes = new byte[readShort()];
		System.arraycopy(data, position, bytes, 0, bytes.length);
		position += bytes.length;
		return bytes;
	}

	public static short readShort(){
		return (short)((data[position++] << 8) | (data[position++] & 0xff));
	}

	public static byte readByte(){
		return data[position++];
	}

	public static int readUnsignedByte(){
		return data[position++] & 0xff;
	}

	public static int lowByte(int v){
		return v & 0xff;
	}

	public static short imageIndex(byte b){
		return (short)lowByte(b);
	}

	// Puts block n's sprites: spriteCount, ranges, then a record of header, x, y per sprite.
	public static void startGame(int n){
		try{
			byte[] list = data = dataBlocks[n];
			position = dataStart;
			Sprite.spriteCount = readShort();
			for (int i = 0; i < 8; i++){
				Sprite.ranges[i] = readShort();
			}

			Sprite.sp = new Sprite[Sprite.spriteCount];
			int p = position;
			for (int i = 0; i < Sprite.spriteCount; i++){
				// load() leaves data on the sprite's own block
				data = list;
				position = p;
				p += 6;
				(Sprite.sp[i] = new Sprite()).load();
			}

			Sprite.commandSelect(6);
			screen = 3;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void drawImage(short image, int frame, short x, short y){
		graphics.drawImage(imageFrames[image][frame], x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawFrame(int n){
		drawImage((short)0, n, (short)0, (short)0);
	}

	public static int random(int n){
		return randomizer.nextInt(n);
	}

	// 2 bonus, 3 match, 4 game over, 5 new game
	public static void playSound(int n){
		try{
			Manager.playTone(60 + n * 4, 120, 80);
		}catch (Exception e){
			// no audio line: the game goes on silent
		}
	}

	// Record i of table t is record id i of the record store "t" + t; the ids before it are
	// filled with empty records, which read as zeros.
	private static RecordStore openRecord(int table, int record) throws Exception{
		RecordStore store = RecordStore.openRecordStore("t" + table, true);
		while (store.getNextRecordID() <= record){
			store.addRecord(null, 0, 0);
		}
		return store;
	}

	public static void loadRecord(int table, int record, byte[] buf, int off){
		for (int i = off; i < buf.length; i++){
			buf[i] = 0;
		}
		try{
			RecordStore store = openRecord(table, record);
			if (store.getRecordSize(record) > 0){
				store.getRecord(record, buf, off);
			}
			store.closeRecordStore();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void saveRecord(int table, int record, byte[] buf, int off){
		try{
			RecordStore store = openRecord(table, record);
			store.setRecord(record, buf, off, buf.length - off);
			store.closeRecordStore();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static int getInt(byte[] buf, int off){
		return (buf[off] << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
	}

	public static void putInt(int v, byte[] buf, int off){
		buf[off] = (byte)(v >> 24);
		buf[off + 1] = (byte)(v >> 16);
		buf[off + 2] = (byte)(v >> 8);
		buf[off + 3] = (byte)v;
	}

	// Loads the score just made (record 30 of table t) and the top five of the mode just played.
	public static void showScores(int table){
		byte[] buf = new byte[15];
		loadRecord(table, 30, buf, 0);
		results[0] = getInt(buf, 0);
		for (int i = 1; i < 6; i++){
			loadRecord(Sprite.timeAttack ? 6 : 3, 19 + i, buf, 0);
			results[i] = getInt(buf, 0);
		}
		menuItem = 0;
	}

	// タイトル(0)と結果(8)の画面
	public static void paintScreen(){
		graphics.setColor(0x15);
		graphics.fillRect(0, 0, Screen.width, Screen.height);
		graphics.setColor(0xffffff);

		int y = 10;
		if (screen == 8){
			graphics.drawString("Score " + results[0], 10, y, Graphics.TOP | Graphics.LEFT);
			for (int i = 1; i < 6; i++){
				graphics.drawString(i + ". " + results[i], 20, y += 16, Graphics.TOP | Graphics.LEFT);
			}
		}

		String[] items = MENUS[screen == 8 ? 1 : 0];
		for (int i = 0; i < 2; i++){
			y += 20;
			graphics.setColor(i == menuItem ? 0xffff00 : 0x808080);
			graphics.drawString((i == menuItem ? "> " : "  ") + items[i], 10, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Keys of the title and results screens: up and down (or 2 and 8) move, FIRE or 5 chooses.
	public static void menuKey(int key) throws Exception{
		int action = canvas.getGameAction(key);
		if (action == Canvas.UP || key == Canvas.KEY_NUM2){
			menuItem = 0;
		}else if (action == Canvas.DOWN || key == Canvas.KEY_NUM8){
			menuItem = 1;
		}else if (action == Canvas.FIRE || key == Canvas.KEY_NUM5){
			if (screen == 0){
				selectedIndex = menuItem + 1;
				Sprite.commandSelect(1);
			}else if (menuItem == 0){
				selectedIndex = 10;
				Sprite.commandSelect(1);
			}else{
				screen = 0;
				menuItem = 0;
			}
		}
	}
}
