package net.solvolio.hauntedpoker.game;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.R;
import net.solvolio.hauntedpoker.spells.Bless;
import net.solvolio.hauntedpoker.spells.Blind;
import net.solvolio.hauntedpoker.spells.Curse;
import net.solvolio.hauntedpoker.spells.DrainScore;
import net.solvolio.hauntedpoker.spells.ExchangeCards;
import net.solvolio.hauntedpoker.spells.ExchangeRandomCard;
import net.solvolio.hauntedpoker.spells.MagicVision;
import net.solvolio.hauntedpoker.spells.Spell;
import net.solvolio.hauntedpoker.spells.SpellBook;

/**
 * Player crontrolled by the computer
 */
public class AI extends Player implements Runnable
{
	/**
	 * If enabled the AI waits a short delay before playing a card
	 */
	private static final boolean ENABLED = true;
	
	/**
	 * Opposite value of ENABLED
	 */
	private static final boolean DISABLED = false;
	
	/**
	 * The android application context needed to play sounds
	 */
	private Context context;
	
	/**
	 * All information of the display that is needed to draw the appropriate objects
	 */
	private DisplayInfo displayInfo;
	
	/**
	 * While played the evil laugh is stored in order to being able to stop it
	 */
	private MediaPlayer evillaugh;

	/**
	 * The current game
	 */
	private Game game;
	
	/**
	 * If one of these is one of the player 5 cards in hand then this card need to being forced in order to avoid 
	 * a small tricks and a high score for the AI
	 */
	private boolean playerOutOfCardsInSuite[];
	
	/** 
	 * All cards that the AI have seen
	 */
	private List<Card> cardsSeen;
	
	/**
	 * All the player's cards that the AI has seen
	 */
	private List<Card> cardsSeenOther;
	
	/**
	 * Creates a AI player
	 * 
	 * @param context The android application context needed to play sounds
	 * @param displayInfo All information of the display that is needed to draw the appropriate objects
	 * @param game The current game
	 * @param trickCardPile The trick card pile so the AI player can add card to it
	 */
	public AI(Context context, DisplayInfo displayInfo, Game game, TrickCardPile trickCardPile) 
	{
		super(trickCardPile);
		this.context = context;
		this.displayInfo = displayInfo;
		this.game = game;
		
		cardsSeen = new ArrayList<Card>();
		cardsSeenOther = new ArrayList<Card>();
		
		// One flag per suite, indexed 0 to 3. Both playerOutOfCardsInSuite(int) and
		// calculateCardTrickPercentage index this array by suite, so a suite outside that range
		// throws.
		playerOutOfCardsInSuite = new boolean[4];
		for(int i = 0; i < 4; i++)
			playerOutOfCardsInSuite[i] = false;
	}	
	
	/**
	 * Check if any of the cards in the list need to be forced as the player is out of card in that suite
	 * 
	 * @param cardsLeftAI All the card the AI still have and could play
	 * @return True if there is a such card in the list 
	 */
	private boolean anyCardThatNeedToBeForced(List<Card> cardsLeftAI)
	{
		// True as soon as the AI holds any card of a suite the player is known to be out of. An
		// empty list gives false.
		for(int i = 0; i < 4; i++)
			if(playerOutOfCardsInSuite[i])			
				for(Card c : cardsLeftAI)
					if(c.getSuite() == i) 
						return true;
		return false;
	}
	
	/**
	 * Calculates if the card is certain to win a trick in this round
	 * 
	 * @param c That card
	 * @return A percentage number if its certain this card will win a trick in this round
	 */
	private int calculateCardTrickPercentage(Card c)
	{
		// Base estimate from the card value alone. For example, value 8 gives 100 * 7 / 13 = 53.8,
		// and value 14 gives exactly 100, which skips every adjustment below.
		double percentage = 100 * ((c.getValue() - 1) / 13.0);			
		// A card of a suite the player has run out of counts as a certain win (100).
		if(percentage != 100)			
			if(!playerOutOfCardsInSuite[c.getSuite()])
			{
				boolean guarenteedTrickLost = false;
				// A higher seen player card of the same suite pins the result at 0 for good. A
				// lower one sets 100 only while no higher one has been found, so the order of the
				// list never changes a 0.
				for(Card cardPlayer : cardsSeenOther)
					if(c.getSuite() == cardPlayer.getSuite())
					{
						if(c.getValue() < cardPlayer.getValue()) 
						{
							percentage = 0;
							guarenteedTrickLost = true;
						} else if(!guarenteedTrickLost) percentage = 100;
					}
				// Only an estimate still between 0 and 100 is raised. Each higher card of the
				// suite the AI has seen adds 100 / 13 (about 7.7), so value 8 with one such card
				// gives 53.8 + 7.7 = 61.5. A card listed twice in cardsSeen adds twice.
				if(percentage != 0 && percentage != 100)							
					for(Card cardAI : cardsSeen)						
						if(c.getSuite() == cardAI.getSuite())							
							if(c.getValue() < cardAI.getValue())								
								percentage += 100.0 / 13;
			} else percentage = 100.0;
		// Truncates toward zero, so 61.5 becomes 61.
		return (int)percentage;
	}
	
	/**
	 * Tells the AI that it now have seen a card
	 * 
	 * @param card That card that AI was seen
	 */
	public void cardSeen(Card card)
	{
		// No duplicate check, so a card reported twice raises calculateCardTrickPercentage twice.
		cardsSeen.add(card);
	}
	
	/**
	 * Tells the AI to forget all the player cards that AI has seen
	 */
	public void clearSeenPlayerCards()
	{
		cardsSeenOther.clear();
	}
	
	@Override
	public void giveNewSpellBook(SpellBook spellBook)
	{
		// Draws 4 different spells at random from the 7 below, with at most one of Blind and
		// Curse.
		this.spellBook = spellBook;	
					
		List<Spell> spells = new LinkedList<Spell>();
		spells.add(new Bless(displayInfo, 0, 0));
		spells.add(new Blind(displayInfo, 0, 0));
		spells.add(new Curse(displayInfo, 0, 0));
		spells.add(new DrainScore(displayInfo, 0, 0));
		spells.add(new ExchangeCards(displayInfo, 0, 0));
		spells.add(new ExchangeRandomCard(displayInfo, 0, 0));
		spells.add(new MagicVision(displayInfo, 0, 0));
		
		int spellsGiven = 0;
		
		boolean blindOrCurseAdded = false;
		
		while(spellsGiven < 4)
		{
			int random = game.getRandom().nextInt(spells.size());
			// A second Blind or Curse that is drawn stays in the list and the draw is repeated.
			// With five other spells available, the loop still reaches four.
			if(spells.get(random).getText().equals("Blind") || spells.get(random).getText().equals("Curse"))
			{
				if(!blindOrCurseAdded)
				{
					blindOrCurseAdded = true;
					this.spellBook.addSpell(displayInfo, spells.get(random));
					spells.remove(random);				
					spellsGiven++;
				}
			} else
			{
				this.spellBook.addSpell(displayInfo, spells.get(random));
				spells.remove(random);				
				spellsGiven++;
			}
		}
	}
	
	/**
	 * Calculates if the AI will say haunt in this game
	 * 
	 * @return True if it will say haunt
	 */
	public boolean gonnaSayHaunt()
	{
		// Scores all five cards. averageCardTrickPercentage becomes their mean.
		double averageCardTrickPercentage = 0;
		double highestCardTrickPercentage = -1;
		int highestCardValue = 0;
		for(int i = 0; i < 5; i++)
		{
			int cardTrickPercentage = calculateCardTrickPercentage(getHand().getCard(i));
			averageCardTrickPercentage += cardTrickPercentage;
			if(cardTrickPercentage > highestCardTrickPercentage) highestCardTrickPercentage = cardTrickPercentage;
			if(getHand().getCard(i).getValue() > highestCardValue) highestCardValue = getHand().getCard(i).getValue();
		}
		averageCardTrickPercentage /= 5;
		
		// Says haunt when the player's score is 47 or more, when the mean estimate is 75 or more
		// with a card of value 13 or more, or when holding a flush with some card estimated above
		// 90.
		if(game.getPlayer1().getScore() >= 47) return true;
		else if(averageCardTrickPercentage >= 75 && highestCardValue >= 13) return true;
		else if(getHand().gotFlush() && highestCardTrickPercentage > 90) return true;
		
		return false;
	}
	
	/**
	 * Check if the AI has seen this card of the player
	 * 
	 * @param c That card that the AI wants to know if it has seen it
	 * @return True if the AI has seen it
	 */
	public boolean isCardSeenOther(Card c)
	{
		return cardsSeenOther.contains(c);
	}
	
	/**
	 * Seriously calculating if this card is wise to exchange or not
	 * 
	 * @param card That card that might be exchanged
	 * @return True if it's wise to exchange the card
	 */
	private boolean isWorthToExchange(Card card)
	{		
		// Every card of a royal straight flush is kept.
		if(!getHand().gotRoyalStraightFlush())
		{
			if(!getHand().gotFlush())
			{
				// With both scores below 15, cards of a three or four of a kind are kept, as are
				// cards of a suite of two or more led by a value of 13 or more, and straights and
				// full houses. Any other card is exchanged when its estimate is under 90.
				if(game.getPlayer1().getScore() < 15 && getScore() < 15)
				{
					if(getHand().gotThreeOfAKind() || getHand().gotFourOfAKind())
					{
						if(getHand().numberOfEqualValuedCards(card.getValue()) > 1)
							return false;
					}
					
					if(getHand().numberOfCardsInSuite(card.getSuite()) >= 2)
					{
						if(getHand().getHighestCardInSuite(card.getSuite()).getValue() >= 13)  
							return false;
					}
					
					if(getHand().gotStraight() || getHand().gotFlush() || getHand().gotFullHouse())
						return false;
					else
						if(calculateCardTrickPercentage(card) < 90) return true;
				} else if(game.getPlayer1().getScore() < 15 && getScore() < 15 || game.getPlayer1().getScore() >= 37 || getScore() >= 37)
				{
					// When the player's score is 37 or more, every card not kept by the three-card
					// suite test is exchanged, whatever its estimate.
					if(game.getPlayer1().getScore() >= 37)
					{
						int highCard = 13;
						
						if(getHand().numberOfCardsInSuite(card.getSuite()) >= 3 && getHand().getHighestCardInSuite(card.getSuite()).getValue() > highCard)
							return false;
						else if(calculateCardTrickPercentage(card) < 90)
							return true;
						else
							return true;
					} else if(getScore() >= 37)
					{
						int highCard = 13;
						
						if(getHand().numberOfCardsInSuite(card.getSuite()) >= 2)
							if(getHand().getHighestCardInSuite(card.getSuite()).getValue() > highCard)
								return false;
						
						// A card estimated above 84 is kept when its suite is led by a value of 13
						// or more.
						if(calculateCardTrickPercentage(card) > 84)
							if(getHand().getHighestCardInSuite(card.getSuite()).getValue() >= 13)
								return false;
						
						if(calculateCardTrickPercentage(card) < 90)
							return true;
					}		
				} else
				{
					// Reached when neither score is 37 or more and the scores are not both below
					// 15.
					if(getHand().gotFourOfAKind() && getHand().numberOfEqualValuedCards(card.getValue()) > 1 || getHand().gotStraightFlush())
						return false;
					
					int highCard = 13;
					
					if(getHand().numberOfCardsInSuite(card.getSuite()) >= 2)
						if(getHand().getHighestCardInSuite(card.getSuite()).getValue() > highCard)
							return false;
					
					if(calculateCardTrickPercentage(card) > 84)
						if(getHand().getHighestCardInSuite(card.getSuite()).getValue() >= 13)
							return false;
					
					if(calculateCardTrickPercentage(card) < 90)
						return true;
				}		
			} else
			{
				// With a flush the answer does not depend on the card. The whole hand is exchanged
				// when the flush's highest value is below 13, otherwise none of it.
				int lowestFlushCard = 13;
				
				if(getHand().getFlushHighestValue() < lowestFlushCard)
					return true;
			}
		}
		
		return false;
	}
	
	public void playCard() 
	{	
		// The deadline is taken before choosing, so the time spent choosing counts toward the
		// one-second pause.
		long miliSecondsPlay = System.currentTimeMillis() + ((ENABLED) ? 1000 : 100);
		
		List<Card> cardsLeftAI = new ArrayList<Card>();
		// cardIndex maps a position in cardsLeftAI back to its slot in the hand.
		int cardIndex[] = new int[5];		
			
		for(int i = 0; i < 5; i++)
			if(!isCardPlayed(i))
			{
	    		cardsLeftAI.add(getHand().getCard(i));
	    		cardIndex[cardsLeftAI.size() - 1] = i;
			}
				    		
		int cardTrickPercentages[] = new int[cardsLeftAI.size()];
		for(int i = 0; i < cardsLeftAI.size(); i++)				
			cardTrickPercentages[i] = calculateCardTrickPercentage(cardsLeftAI.get(i));
		
		// Needs at least one unplayed card. With none, bestCardIndex stays -1 and the lookup below
		// throws.
		int bestCardIndex = -1;
		// With a flush, after haunt, or when a card must be forced, lead the card most likely to
		// win, with ties going to the higher value. Otherwise lead the least likely, with ties
		// going to the lower value.
		if(getHand().gotFlush() || game.hauntSaid() || anyCardThatNeedToBeForced(cardsLeftAI))
		{
			// The tie branch reads bestCardIndex, so the first card must pass the strict
			// comparison. -1 is below any non-negative estimate.
			int bestProbobility = -1;
			for(int i = 0; i < cardsLeftAI.size(); i++)
			{				
				int probabilityNumber = cardTrickPercentages[i];
					
				if(probabilityNumber == bestProbobility)
				{
					if(cardsLeftAI.get(i).getValue() > getHand().getCard(cardIndex[bestCardIndex]).getValue())						
					{
						bestCardIndex = i;
						bestProbobility = probabilityNumber;
					}
				} else
				if(probabilityNumber > bestProbobility)
				{
					bestCardIndex = i;
					bestProbobility = probabilityNumber;
				}
			}
		} else
		{
			int worstProbability = 101;
			for(int i = 0; i < cardsLeftAI.size(); i++)
			{				
				int probabilityNumber = cardTrickPercentages[i];
					
				if(probabilityNumber == worstProbability)
				{
					if(cardsLeftAI.get(i).getValue() < getHand().getCard(cardIndex[bestCardIndex]).getValue())												
					{
						bestCardIndex = i;
						worstProbability = probabilityNumber;
					}
				} else
				if(probabilityNumber < worstProbability)
				{
					bestCardIndex = i;
					worstProbability = probabilityNumber;
				}
			}						
		}

		// Sleeps only what remains of the pause. An interrupt cuts the wait short and the card is
		// still played.
		long miliTillPlay = miliSecondsPlay - System.currentTimeMillis();
		if(miliTillPlay > 0)
			try 
			{
				Thread.sleep(miliTillPlay);
			} catch (InterruptedException e) 
			{
	
			}
		
		getHand().getCard(cardIndex[bestCardIndex]).flip();
		getTrickCardPile().addCard(getHand().getCard(cardIndex[bestCardIndex]));
		setCardPlayed(cardIndex[bestCardIndex]);
	}
	
	/**
	 * suite decides only whether the AI can follow. The candidates below are matched against the
	 * suite of the player's last trick card.
	 */
	public void playCard(int suite) 
	{
		long miliSecondsPlay = System.currentTimeMillis() + ((ENABLED) ? 1000 : 100);		
						
		List<Card> cardsLeftAI = new ArrayList<Card>();
		int cardIndex[] = new int[5];		
			
		for(int i = 0; i < 5; i++)
			if(!isCardPlayed(i))
			{
	    		cardsLeftAI.add(getHand().getCard(i));
	    		cardIndex[cardsLeftAI.size() - 1] = i;
			}
				
		int bestCardIndex = -1;				
		if(isThereAnyCardsLeftInSuite(suite))
		{
			int cardTrickPercentages[] = new int[cardsLeftAI.size()];
			// The counts of certain winners (100) and certain losers (0) steer the choice below.
			int cardsAbove99 = 0;
			int cardsBelow1 = 0;
			for(int i = 0; i < cardsLeftAI.size(); i++)
			{				
				cardTrickPercentages[i] = calculateCardTrickPercentage(cardsLeftAI.get(i));
				if(cardTrickPercentages[i] == 100) cardsAbove99++;
				else if(cardTrickPercentages[i] == 0) cardsBelow1++;
			}

			int bestProbability = 101;
			boolean probability1Found = false;
			boolean probability99Found = false;
			
			if(!anyCardThatNeedToBeForced(cardsLeftAI))				
			{
				for(int i = 0; i < cardsLeftAI.size(); i++)				
					if(cardsLeftAI.get(i).getSuite() == game.getPlayer1().getTrickCardPile().getLastCard().getSuite())
					{
						// Order of preference: first the lowest certain loser, unless haunt was
						// said while a certain winner is held. Next the lowest certain winner.
						// Last, a card that beats the current pick on both estimate and value. A pick
						// from a later kind gives way to a card of an earlier one.
						if(cardsBelow1 > 0 && (!game.hauntSaid() || cardsAbove99 <= 0) && cardTrickPercentages[i] == 0)
						{
							if(probability1Found)
							{
								if(cardsLeftAI.get(i).getValue() < getHand().getCard(cardIndex[bestCardIndex]).getValue())
								{
									bestCardIndex = i;
									bestProbability = cardsLeftAI.get(i).getValue();
									probability1Found = true;
								}
							} else
							{
								bestCardIndex = i;
								bestProbability = cardsLeftAI.get(i).getValue();
								probability1Found = true;
							}
						} else if(!probability1Found && cardsAbove99 > 0 && cardTrickPercentages[i] == 100)
						{
							if(probability99Found)
							{
								if(cardsLeftAI.get(i).getValue() < getHand().getCard(cardIndex[bestCardIndex]).getValue())
								{
									bestCardIndex = i;
									bestProbability = cardsLeftAI.get(i).getValue();
									probability99Found = true;
								}
							} else
							{
								bestCardIndex = i;
								bestProbability = cardsLeftAI.get(i).getValue();
								probability99Found = true;
							}
						} else if(!probability1Found && !probability99Found && cardTrickPercentages[i] < bestProbability)
						{
							if(bestCardIndex >= 0)
							{
								if(cardsLeftAI.get(i).getValue() < getHand().getCard(cardIndex[bestCardIndex]).getValue())											
								{
									bestCardIndex = i;												
									bestProbability = cardTrickPercentages[i];
								}
							} else
							{
								bestCardIndex = i;												
								bestProbability = cardTrickPercentages[i];
							}
						}
					}
			} else
			{
				// Forced case uses the same rule as a forced lead among the cards of the led suite:
				// the highest estimate, with ties going to the higher value.
				int bestProbabilityForcedCard = -1;
				for(int i = 0; i < cardsLeftAI.size(); i++)
				{				
					if(cardsLeftAI.get(i).getSuite() != game.getPlayer1().getTrickCardPile().getLastCard().getSuite())
						continue;
					int probabilityNumber = cardTrickPercentages[i];
														
					if(probabilityNumber == bestProbabilityForcedCard)
					{
						if(cardsLeftAI.get(i).getValue() > getHand().getCard(cardIndex[bestCardIndex]).getValue())						
						{
							bestCardIndex = i;
							bestProbabilityForcedCard = probabilityNumber;
						}
					} else
					if(probabilityNumber > bestProbabilityForcedCard)
					{
						bestCardIndex = i;
						bestProbabilityForcedCard = probabilityNumber;
					}
				}
			}
		} else
		{
			// Unable to follow, so discard the lowest estimate, with ties going to the lower
			// value.
			int cardTrickPercentages[] = new int[cardsLeftAI.size()];
			for(int i = 0; i < cardsLeftAI.size(); i++)				
				cardTrickPercentages[i] = calculateCardTrickPercentage(cardsLeftAI.get(i));
			
			int worstProbability = 101;
			for(int i = 0; i < cardsLeftAI.size(); i++)
			{				
				int probabilityNumber = cardTrickPercentages[i];
						
				if(probabilityNumber == worstProbability)
				{
					if(cardsLeftAI.get(i).getValue() < getHand().getCard(cardIndex[bestCardIndex]).getValue())
					{
						bestCardIndex = i;
						worstProbability = probabilityNumber;
					}
				} else
				if(probabilityNumber < worstProbability)
				{
					bestCardIndex = i;
					worstProbability = probabilityNumber;
				}
			}
		}

		long miliTillPlay = miliSecondsPlay - System.currentTimeMillis();		
		if(miliTillPlay > 0)
			try 
			{
				Thread.sleep(miliTillPlay);
			} catch (InterruptedException e) 
			{
					
			}

		// A card played without following the suite goes on the pile unflipped.
		if(isThereAnyCardsLeftInSuite(suite)) getHand().getCard(cardIndex[bestCardIndex]).flip();
		getTrickCardPile().addCard(getHand().getCard(cardIndex[bestCardIndex]));
		setCardPlayed(cardIndex[bestCardIndex]);
		
		// Runs after the AI's card is placed. The player's top trick card now counts as gone.
		removeLastPlayedSeenPlayerCard();
	}
	
	/**
	 * Tell the AI that now it have seen another card (Needed to being able to validate what cards legal 
	 * for the player to play)
	 * 
	 * @param c That card that AI was seen
	 */
	public void playerCardSeen(Card c) 
	{
		cardsSeenOther.add(c);		
	}	
	
	/**
	 * Tell the AI that the player is out of cards in this suite needed for the AI to being able to force the 
	 * corresponding card
	 * 
	 * @param suite The suite that the player is out of cards from
	 */
	public void playerOutOfCardsInSuite(int suite) 
	{
		// suite must be 0 to 3.
		playerOutOfCardsInSuite[suite] = true;		
	}

	/**
	 * Tells the AI that it should forget this specific card
	 * 
	 * @param c That card that AI should forget
	 */
	public void removeCardIfSeenAny(Card c) 
	{
		// List.remove(Object) takes out only the first equal card, so a card added twice stays
		// once.
		if(cardsSeen.contains(c)) cardsSeen.remove(c);
		if(cardsSeenOther.contains(c)) cardsSeenOther.remove(c);
	}	

	/**
	 * Moves the player's last played card from the seen player cards to the cards the AI has seen
	 */
	private void removeLastPlayedSeenPlayerCard()
	{
		cardsSeen.add(game.getPlayer1().getTrickCardPile().getLastCard());
		cardsSeenOther.remove(game.getPlayer1().getTrickCardPile().getLastCard());
	}

	/**
	 * Clears all the information of cards played and not played by both players
	 */
	public void reset()
	{
		cardsSeen.clear();
		cardsSeenOther.clear();
		
		for(int i = 0; i < 4; i++)
			playerOutOfCardsInSuite[i] = false;		
	}
	
	/**
	 * Plays a sound of a evil laugh of 4 seconds
	 */
	@Override
	public void run() 
	{
		// Runs on its own thread. The sound is stopped after 4000 ms, or at once when interrupted,
		// and then released to free the player.
		evillaugh = MediaPlayer.create(context, R.raw.evillaugh);	
		evillaugh.setLooping(false);
		evillaugh.start();		
		
		try
		{
			Thread.sleep(4000);
		}catch(InterruptedException e)
		{
			
		}
		
		evillaugh.stop();
		evillaugh.release();		
	}

	public void selectCardsToExchange()
	{
		// A blinded AI exchanges nothing.
		if(!isBlind())
		{
			for(int i = 0; i < 5; i++)
			{			
				if(isWorthToExchange(getHand().getCard(i)))
				{		
					swapExchangeStatus(i);	
					// x is (i * 100 + 25) scaled, so slot 2 gives 225 before scaling. y is 75
					// scaled, and the move takes 30 frames divided by the speed factor. The casts
					// truncate.
					getHand().getCard(i).setTargetLocation((int)((i * 100 + 25) / displayInfo.getScaleFactor(DisplayInfo.X)), (int)(75.0F / displayInfo.getScaleFactor(DisplayInfo.Y)), (int)(30.0F / displayInfo.getSpeedFactor()));
				}
			}
		}
	}

	public void useSpell(boolean end, boolean beforeTheTrick)
	{
		if(!end)
		{
			// The break allows at most one of Exchange Cards or Exchange Random Card per call.
			// Both need the player's score below 42.
			for(Spell s : getSpellBook().getSpells())
				if(s.getText().equals("Exchange Cards") && game.getPlayer1().numberOfCardsPriviousExchanged() == 0 && game.getPlayer2().numberOfCardsToExchange() >= 2 && game.getPlayer1().getScore() < 42)
				{
					s.doAction(game, this, game.getPlayer1());
					break;
				} else if(s.getText().equals("Exchange Random Card") && game.getPlayer1().numberOfCardsPriviousExchanged() <= 1 && game.getPlayer2().numberOfCardsToExchange() >= 3 && game.getPlayer1().getScore() < 42)
				{
					s.doAction(game, this, game.getPlayer1());
					break;
				}
		} else
		{
			if(!beforeTheTrick)
			{
				// No break here, so Bless, Blind and Curse can all be cast in one call. Bless
				// needs 3 or more of the AI's own cards marked for exchange. Blind or Curse needs
				// 4 or more of the player's.
				for(Spell s : getSpellBook().getSpells())
					if(s.getText().equals("Bless") && numberOfCardsToExchange() >= 3)
					{
						s.doAction(game, this, game.getPlayer1());
					} else if(s.getText().equals("Blind") || s.getText().equals("Curse"))
					{
						if(game.getPlayer1().numberOfCardsToExchange() >= 4)
						{
							s.doAction(game, this, game.getPlayer1());
						}
					}				
			} else
			{
				for(Spell s : getSpellBook().getSpells())
				{
					// Drain Score fires only for a player score of 15 to 17 or 37 to 41. It is
					// cast again and again until the score is down to 15 or 37, or mana is 3 or
					// less.
					if(s.getText().equals("Drain Score") && ((game.getPlayer1().getScore() >= 15 && game.getPlayer1().getScore() <= 17) || (game.getPlayer1().getScore() >= 37 && game.getPlayer1().getScore() < 42)))
					{
						if(game.getPlayer1().getScore() < 37)
						{
							while(game.getPlayer1().getScore() > 15 && getMana() > 3)
								s.doAction(game, this, game.getPlayer1());
						} else
						{
							while(game.getPlayer1().getScore() > 37 && getMana() > 3)
								s.doAction(game, this, game.getPlayer1());
						}
					} else if(s.getText().equals("Magic Vision") && game.getPlayer1().numberOfCardsToExchange() <= 1)
					{
						s.doAction(game, this, game.getPlayer1());
					}
				}
			}
		}
	}	
}
