/*
 * Abstract base for a spell button that draws itself as a rounded bar and handles touches, while
 * subclasses supply the info lines and the game actions. Every size is a base value divided by
 * displayInfo.getScaleFactor, and setLocation keeps the bar rect and the centred text position in
 * step with location. A touch on the bar's right fifth, or on an unavailable spell, sets
 * dragSelected and positions an info panel, which drawInfoText paints until touchedup clears the
 * flag. The flags active, available, passive and selected choose which paint set draw uses.
 */
package net.solvolio.hauntedpoker.spells;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;
import net.solvolio.hauntedpoker.Touchable;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

abstract public class Spell implements Drawable, Touchable
{
	protected DisplayInfo displayInfo;
	
	protected String text;
	/**
	 * Lines of the info panel; touched reads its length and drawInfoText reads element 0 with no
	 * null check, so it must hold at least one line before a touch on the info area.
	 */
	protected String[] infoText;
	private Point location;
	protected boolean active;
	protected boolean available;
	protected boolean passive;
	
	private int width;
	private int height;
	private int infoTextBoxWidth;
	private float rectRounding;
	private RectF rect;
	private Paint availableNotAciveNotSelectedRectPaint;
	private Paint availableNotAciveNotSelectedTextPaint;
	private Paint activeNotPassiveRectPaint;
	private Paint activeNotPassiveTextPaint;
	private Paint activeRectPaint;
	private Paint activeTextPaint;
	private Paint notAvailableOrActiveRectPaint;
	private Paint notAvailableOrActiveTextPaint;
	private Paint infoTextPanelPaint;
	private Paint infoTextPanelBorderPaint;
	private Paint infoTextPaint;
	private RectF infoTextRect;
	/**
	 * Only the constructor assigns this, to false, so draw always paints an available, inactive
	 * spell.
	 */
	private boolean selected;
	/**
	 * Set by touched when the info panel is requested and cleared by touchedup; drawInfoText
	 * paints the panel only while it is true.
	 */
	private boolean dragSelected;
	private Paint.FontMetrics textFontMetrics;
	private Point textLocation;
	
	private final static boolean X = true;
	private final static boolean Y = false;
	
	public Spell(DisplayInfo displayInfo, String text, int x, int y)
	{
		this.displayInfo = displayInfo;
		this.text = text;
		
		location = new Point(x,y);
		
		active = false;
		available = true;
		passive = false;
		selected = false;		
		dragSelected = false;		
		
		// With a scale factor of 2 the 250 by 30 bar becomes 125 by 15.
		width = (int)(250/displayInfo.getScaleFactor(X));
		height = (int)(30/displayInfo.getScaleFactor(X));
		
		infoTextBoxWidth = (int)(460/displayInfo.getScaleFactor(X));
		
		rectRounding = 25/displayInfo.getScaleFactor(X);
		
		// Right and bottom edges lie width-1 and height-1 past the origin, matching the inclusive
		// hit test in touched.
		rect = new RectF(location.x, location.y, location.x+width-1, location.y+height-1);

		availableNotAciveNotSelectedRectPaint = new Paint();
		availableNotAciveNotSelectedRectPaint.setARGB(191, 31, 31, 127);
		availableNotAciveNotSelectedTextPaint = new Paint();
		availableNotAciveNotSelectedTextPaint.setARGB(191, 255, 255, 255);
		availableNotAciveNotSelectedTextPaint.setTextSize((int)(16/displayInfo.getScaleFactor(X)));
		availableNotAciveNotSelectedTextPaint.setTextAlign(Paint.Align.CENTER);
		
		activeNotPassiveRectPaint = new Paint();
		activeNotPassiveRectPaint.setARGB(191, 0, 191, 0);
		activeNotPassiveTextPaint = new Paint();
		activeNotPassiveTextPaint.setARGB(255, 255, 255, 255);
		activeNotPassiveTextPaint.setTextSize((int)(16/displayInfo.getScaleFactor(X)));
		activeNotPassiveTextPaint.setTextAlign(Paint.Align.CENTER);
		
		activeRectPaint = new Paint();
		activeRectPaint.setARGB(191, 0, 63, 0);
		activeTextPaint = new Paint();
		activeTextPaint.setARGB(191, 255, 255, 255);
		activeTextPaint.setTextSize((int)(16/displayInfo.getScaleFactor(X)));
		activeTextPaint.setTextAlign(Paint.Align.CENTER);
		
		notAvailableOrActiveRectPaint = new Paint();
		notAvailableOrActiveRectPaint.setARGB(127, 31, 31, 127);
		notAvailableOrActiveTextPaint = new Paint();
		notAvailableOrActiveTextPaint.setARGB(127, 255, 255, 255);
		notAvailableOrActiveTextPaint.setTextSize((int)(16/displayInfo.getScaleFactor(X)));
		notAvailableOrActiveTextPaint.setTextAlign(Paint.Align.CENTER);

		infoTextPanelPaint = new Paint();
		infoTextPanelPaint.setARGB(191, 31, 31, 127);
		infoTextPanelBorderPaint = new Paint();
		infoTextPanelBorderPaint.setARGB(191, 63, 63, 191);
		infoTextPaint = new Paint();
		infoTextPaint.setARGB(255, 255, 255, 255);
		infoTextPaint.setTextSize((int)(16/displayInfo.getScaleFactor(X)));
		infoTextRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
		
		// Subtracting half of ascent+descent puts the text's visual middle on the bar's middle;
		// ascent is negative, so the baseline moves down.
		textFontMetrics = availableNotAciveNotSelectedRectPaint.getFontMetrics();
		textLocation = new Point(location.x+width/2, (int)(location.y+height/2-(textFontMetrics.ascent+textFontMetrics.descent)/2));
	}
	
	@Override
	public void touchedmoved(MotionEvent event)
	{	
		
	}

	@Override	
	public void touchedup(MotionEvent event)
	{		
		dragSelected = false;	
	}
	
    synchronized public void ctrlSelected(MotionEvent event)
	{
	
	}

	public void disable()
	{
		available = false;
	}

	@Override
	public void draw(Canvas canvas) 
	{				
		// Greyed look when the spell is neither available nor active; an available inactive spell
		// is drawn only when not selected, and active spells use the bright paints unless passive.
		if(!available && !active)
		{
			canvas.drawRoundRect(rect, rectRounding, rectRounding, notAvailableOrActiveRectPaint);
			canvas.drawText(text, textLocation.x, textLocation.y, notAvailableOrActiveTextPaint);
			// The "i" marker sits width/10 left of the right end, e.g. centre+100 on a 250 wide
			// bar, inside the right fifth that touched treats as the info area.
			canvas.drawText("i", textLocation.x+width/2-width/10, textLocation.y, notAvailableOrActiveTextPaint);
		}
		else if(!active)
		{
			if(!selected)
			{
				canvas.drawRoundRect(rect, rectRounding, rectRounding, availableNotAciveNotSelectedRectPaint);
				canvas.drawText(text, textLocation.x, textLocation.y, availableNotAciveNotSelectedTextPaint);
				canvas.drawText("i", textLocation.x+width/2-width/10, textLocation.y, availableNotAciveNotSelectedTextPaint);
			}
		}
		else if(!passive)
		{
			canvas.drawRoundRect(rect, rectRounding, rectRounding, activeNotPassiveRectPaint);
			canvas.drawText(text, textLocation.x, textLocation.y, activeNotPassiveTextPaint);
			canvas.drawText("i", textLocation.x+width/2-width/10, textLocation.y, activeNotPassiveTextPaint);
		}
		else
		{
			canvas.drawRoundRect(rect, rectRounding, rectRounding, activeRectPaint);
			canvas.drawText(text, textLocation.x, textLocation.y, activeTextPaint);
			canvas.drawText("i", textLocation.x+width/2-width/10, textLocation.y, activeTextPaint);
		}		
	}
	
	public void drawInfoText(Canvas canvas) 
	{
		if(dragSelected)
		{			
			canvas.drawRect(infoTextRect, infoTextPanelPaint);
			
			// Baselines step by text size plus 2, so at size 16 the lines fall at top+18, top+36
			// and top+54, with a 5 pixel left margin.
			canvas.drawText(infoText[0], infoTextRect.left+5, infoTextRect.top+(int)infoTextPaint.getTextSize()+2, infoTextPaint);
			
			for(int i=1; i<infoText.length; i++)
			{
				canvas.drawText(infoText[i], infoTextRect.left+5, infoTextRect.top+(int)(infoTextPaint.getTextSize())+2+i*2+(i*infoTextPaint.getTextSize()), infoTextPaint);
			}			
		}		
	}

	abstract public void setAvailability(Game game);
	
	public String getText()
	{
		return text;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public boolean isPassive()
	{
		return passive;
	}
	
	abstract public void doAction(Game game, Player caster, Player enemy);
	abstract public void restoreAction(Game game, Player caster, Player enemy);
	abstract public void restoreActionAfterExchange(Game game, Player caster, Player enemy);
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public void setLocation(int x, int y)
	{
		location.x = x;
		location.y = y;
		// draw and touched rely on rect and textLocation matching location, so both are recomputed
		// on every move.
		rect.set(location.x, location.y, location.x+width-1, location.y+height-1);		
		
		textLocation.x = location.x+width/2;
		textLocation.y = (int)(location.y+height/2-(textFontMetrics.ascent+textFontMetrics.descent)/2);
	}
	
	@Override
	public boolean touched(MotionEvent event)
	{
		if(event.getX() >= location.x && event.getY() >= location.y && event.getX() <= location.x+width-1 && event.getY() <= location.y+height-1)
		{
			// unavailable spell or touch on the info area: show the info panel
			if(!available || !(event.getX() < location.x+width*1.0*0.8-1))
			{
				// With width 250 at x 100 the info area starts at x 299, so touches from 299 to
				// 349 open the panel, as does any touch on an unavailable spell.
				dragSelected = true;
								
				float x = 0;
				float y = 0;
				
				// The touch's screen quadrant sets where the panel opens: in the right half its
				// right edge is at the touch, and in the lower half it is shifted up by an amount
				// derived from the line count. A touch exactly on a midline takes the first
				// matching branch.
				if(event.getX() >= displayInfo.getWidth()/2 && event.getY() >= displayInfo.getHeight()/2)
				{	
					x = event.getX()-infoTextBoxWidth;
					y = event.getY()- (int)((infoText.length+10)/displayInfo.getScaleFactor(Y))*infoTextPaint.getTextSize()+(int)(infoText.length*2/displayInfo.getScaleFactor(Y));
				}
				else if(event.getX() <= displayInfo.getWidth()/2 && event.getY() >= displayInfo.getHeight()/2)
				{
					x = event.getX();
					y = event.getY()- (int)((infoText.length+10)/displayInfo.getScaleFactor(Y))*infoTextPaint.getTextSize()+(int)(infoText.length*2/displayInfo.getScaleFactor(Y));
				}
				else if(event.getX() <= displayInfo.getWidth()/2 && event.getY() <= displayInfo.getHeight()/2)
				{
					x = event.getX();
					y = event.getY();
				}
				else if(event.getX() >= displayInfo.getWidth()/2 && event.getY() <= displayInfo.getHeight()/2)
				{
					x = event.getX()-infoTextBoxWidth;
					y = event.getY();
				}
				
				// Panel height is 10 plus text size plus 2 for each line, so three lines at size
				// 16 give 64.
				infoTextRect.set(x, y, x+infoTextBoxWidth, y+5+5+(infoText.length*(int)(infoTextPaint.getTextSize()))+(infoText.length*2));
			}
			else
			{
				// Only a touch on the main area of an available spell returns true; opening the
				// info panel returns false.
				return true;
			}
		}
		
		return false;
	}
}
