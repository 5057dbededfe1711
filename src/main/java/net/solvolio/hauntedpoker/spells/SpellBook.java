/*
 * Holds up to four spells, stacking each new one above the last near the bottom-right corner, and
 * draws every bar before any info panel so that panels overlay the bars.
 */
package net.solvolio.hauntedpoker.spells;

import android.graphics.Canvas;

import java.util.LinkedList;
import java.util.List;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;

public class SpellBook implements Drawable
{
	private List<Spell> spells;
	
	protected final static boolean X = true;
	protected final static boolean Y = false;

	public SpellBook()
	{
		spells = new LinkedList<Spell>();		
	}
	
	public void addSpell(DisplayInfo displayInfo, Spell spell)
	{
		// A fifth or later spell is ignored without notice.
		if(spells.size()<4)
		{
			spells.add(spell);
			// Each spell sits 35 scaled units above the one before it.
			spell.setLocation(displayInfo.getWidth()-(int)(274/displayInfo.getScaleFactor(X)), displayInfo.getHeight()-(int)(59/displayInfo.getScaleFactor(Y))-(int)(35/displayInfo.getScaleFactor(X)*(spells.size()-1)));
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		for(Spell spell : spells)
		{
			spell.draw(canvas);
		}

		for(Spell spell : spells)
		{
			spell.drawInfoText(canvas);
		}
	}


	public List<Spell> getSpells()
	{
		return spells;
	}

}
