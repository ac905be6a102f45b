import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*****************************************************************
  classname : Screen
 *****************************************************************/
final public class Screen extends Canvas implements Runnable{
	// Fields
	public static long now;
	public static int width;
	public static int height;
	public static int clipWidth;
	public static int clipHeight;
	public boolean running = true;

	public Screen(){
		clipWidth = width = getWidth();
		clipHeight = height = getHeight();
		now = System.currentTimeMillis();
	}

	// The game loop: Sprite.run() refreshes the screen itself; the engine's screens and the
	// pause only refresh.
	public void run(){
		while (running){
			try{
				if (Game.screen == 3 && Sprite.mainState != 7){
					Sprite.run();
				}else{
					refresh();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	// Paints the frame at once, then waits out the rest of the 50 ms frame.
	public static void refresh(){
		Game.canvas.repaint();
		Game.canvas.serviceRepaints();
		long wait = now + 50 - System.currentTimeMillis();
		if (wait > 0){
			try{
				Thread.sleep(wait);
			}catch (InterruptedException e){
			}
		}
		now = System.currentTimeMillis();
	}

	protected void paint(Graphics g){
		Game.graphics = g;
		g.setClip(0, 0, clipWidth, clipHeight);
		Sprite.paint();
	}

	protected void keyPressed(int keyCode){
		Game.keyCode = keyCode;
		try{
			if (Game.screen == 3){
				Sprite.commandSelect(4);
				// 一時停止はキー1つで戻る
				if (Sprite.mainState == 7){
					Sprite.mainState = 3;
				}
			}else{
				Game.menuKey(keyCode);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void keyReleased(int keyCode){
		Game.keyCode = keyCode;
		if (Game.screen == 3){
			try{
				Sprite.commandSelect(5);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	// Hidden during play: pause (Sprite state 7).
	protected void hideNotify(){
		if (Game.screen == 3 && Sprite.mainState == 3){
			Sprite.mainState = 7;
		}
	}
}
