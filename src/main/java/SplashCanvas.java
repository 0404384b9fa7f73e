/*
 * Shows a full-screen splash of two centred logos while blocking the caller. showSplash repaints
 * every 100 ms until displayTime elapses. Each paint advances a frame counter: frames 0–30 show
 * the first logo and 31–65 the second, and frame 65 sets the static displayTime to 0 to end the
 * loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The SplashCanvas class is responsible for handling the splash logo display.
 */
public final class SplashCanvas extends Canvas 
{
	public 		static long displayTime = 30000L;
	
	private 	int     frame;
	public      Image   firstLogo  = null;
	public      Image   secondLogo = null;	
	
	public SplashCanvas()
	{
		setFullScreenMode(true);
	}
	
	public final static void showSplash(Display display)
	{
		Canvas logo     	= new SplashCanvas();		

		long startTime = System.currentTimeMillis();
		display.setCurrent(logo);
		
		// Stops after displayTime milliseconds, or sooner once frame 65 sets displayTime to 0;
		// that value stays 0 afterwards.
		while(System.currentTimeMillis() - startTime < displayTime)
		{
			try
			{
				logo.repaint();
				Thread.sleep(100);
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		try
		{
			Thread.sleep(200);
		}
		
		catch (Exception e)
		{
		}			
		
	  System.gc();	  	  
	}	
	
	public final void paint(Graphics graphics)
	{		
		graphics.setColor(0xffffff);
		graphics.fillRect(0,0,getWidth(), getHeight());
		
		drawSplash(graphics);
	}
	
	private void drawSplash(Graphics graphics)
	{
		graphics.setColor(0xffffff);
		graphics.setClip(0,0,240,320);
		graphics.fillRect(0,0,240,320);
						
		if(frame >= 0 && frame <= 30)
		{
			if(firstLogo == null)
			{
				firstLogo = loadImage("logo1");
			}
			
			// Centres the logo in a 240x320 area; a logo 100 pixels wide gets x = (240-100)>>1 =
			// 70.
			graphics.drawImage(firstLogo, (240 - firstLogo.getWidth()) >> 1, (320 - firstLogo.getHeight()) >> 1, 0);
		}
		
		else if(frame > 30 && frame <= 65)
		{
			//simple display of the second logo
			
			if(secondLogo == null)
			{
				// The second logo is loaded once, and the first is released on that same frame.
				firstLogo  = null;
				secondLogo = loadImage("logo2");
			}

			graphics.drawImage(secondLogo, (240 - secondLogo.getWidth()) >> 1, (320 - secondLogo.getHeight()) >> 1, 0);
					
			if(frame == 65)
			{
				// last frame: release the image and end the splash loop
				secondLogo  = null;
				displayTime = 0;
			}
		}

		++frame;		
	}
	
	public final static Image loadImage(String fileName)
	{
		try
		{
			// Loads a PNG from the root of the application's resources; an IOException leads to
			// null.
			return Image.createImage("/" + fileName + ".png");
		}
		
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
