/*
 * Shows one message string on a white screen, drawn at the screen's midpoint. A thread started by
 * the constructor repaints every 100 ms until stopped is set. Pressing fire or the 5 key empties
 * the text, so the next repaint leaves the screen blank.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MessageCanvas extends Canvas implements Runnable
{


	int width, height;
	boolean stopped;
	JRacingMidlet midlet;
	int mode;
	String txt;

	public static int modeA = 1;
	public static int modeB = 2;
	public static int modeC = 3;

	
	
	
	public MessageCanvas(int mode, String text, JRacingMidlet midlet)
	{


		this.midlet = midlet;
		height = this.getHeight();
		width = this.getWidth();
		this.mode = mode;
		this.txt = text;
		
		new Thread(this).start();

	}


	 public void run() 
	{
		stopped = false;
		while(!stopped) 
		{
			repaint();
			
			try 
			{
					
				Thread.sleep(100);
					
			} 
			catch (InterruptedException ie) 
			{
			
				
			}
		}
	}
	
	
	public void paint(Graphics g)
	{

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		g.setColor(0, 0, 0);
		g.drawString(txt, width/2, height/2, 0);
	
	}


	protected void keyPressed(int keyCode)
	{

		final int gameAction = this.getGameAction(keyCode);

		// The key is accepted either as the FIRE game action or as the raw KEY_NUM5 code.
		if ((Canvas.FIRE == gameAction) || (keyCode == Canvas.KEY_NUM5))
		{
			txt = "";
			System.gc();

		}

	}

	    	
	    
	    
}
