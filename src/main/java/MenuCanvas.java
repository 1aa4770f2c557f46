/*
 * Shows a three-item text menu on a white screen and moves the selection with the up and down
 * keys. The constructor starts a thread whose run loop repaints every 100 ms until stopped is set.
 * paint draws only the label of the selected item, and keyPressed keeps selected between 0 and
 * itemCount-1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MenuCanvas extends Canvas implements Runnable
{

	public byte selected = 1;
	public byte itemCount = 3;
	int width, height;
	boolean stopped;
	JRacingMidlet midlet;
	
	
	
	
	public MenuCanvas(JRacingMidlet midlet)
	{

		this.midlet = midlet;
		height = this.getHeight();
		width = this.getWidth();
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
		
		switch (selected)
		{
		
			case 0:
				
				g.drawString("Carica", width/2, height/2, 0);
				
				
				
				break;
				
			case 1:
				g.drawString("Gioca", width/2, height/2, 0);
				
				
				break;
				
			case 2:
			
				g.drawString("Credits", width/2, height/2, 0);
				
				break;
		
		
		}
	
	}


	protected void keyPressed(int keyCode)
	{

		final int gameAction = this.getGameAction(keyCode);

		if (Canvas.UP == gameAction)
		{
			if (selected > 0)
			{
				selected--;
			}
		
		}
		else if (Canvas.DOWN == gameAction)
		{
			// selected starts at 1 and stays between 0 and 2, which are exactly the cases paint
			// handles.
			if (selected < itemCount - 1)
			{	
				selected++;	
			}
		
		
		}

		
		
	
	}

	    	
	    
	    
}
