/*
 * Reads the opponent's messages from the game server on its own thread and applies each one to the
 * local game, where the remote player is always player 2 and the local one player 1. Each message
 * starts with a one-byte command code, and run() then reads that command's payload from the same
 * DataInputStream, so payload lengths must match the server's exactly or every later byte is
 * misread as a command. stop() and the catch block in run() share the volatile running flag and
 * close the socket to end a blocked read.
 */
package net.solvolio.hauntedpoker.online;

import android.content.Context;

import java.io.IOException;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.HauntedPoker;
import net.solvolio.hauntedpoker.game.AnimatedCard;
import net.solvolio.hauntedpoker.spells.Alchemistry;
import net.solvolio.hauntedpoker.spells.Bless;
import net.solvolio.hauntedpoker.spells.Blind;
import net.solvolio.hauntedpoker.spells.Curse;
import net.solvolio.hauntedpoker.spells.DrainScore;
import net.solvolio.hauntedpoker.spells.ExchangeCards;
import net.solvolio.hauntedpoker.spells.ExchangeRandomCard;
import net.solvolio.hauntedpoker.spells.MagicVision;
import net.solvolio.hauntedpoker.spells.SpellBook;

public class ConnectionHandler implements Runnable {

  /**
   * Command codes for the first byte of each message; a byte with no case in run(), SELECT_SPELLS
   * included, is skipped with no payload read, and the next byte is taken as a new command.
   */
  public final static byte SELECT_SPELLS = 0;

  public final static byte SEND_SPELLS = 1;

  public final static byte SEND_CARDS = 2;

  public final static byte CHANGE_CARD = 3;

  public final static byte USE_SPELL = 4;

  public final static byte IS_READY = 5;

  public final static byte SAY_HAUNT = 6;

  public final static byte PLAY_CARD = 8;

  public final static byte GAME_DONE = 11;

  public final static byte DISCONNECTED = 12;

  public final static byte SYNC_VALUE = 13;

  public final static byte OUT_OF_SYNC = 14;

  public final static byte SYNC_ACK = 15;

  /**
   * Spell codes used only inside the SEND_SPELLS payload; they reuse the command values but are
   * read in a different place.
   */
  public final static byte ALCHEMISTRY = 0;

  public final static byte BLESS = 1;

  public final static byte BLIND = 2;

  public final static byte CURSE = 3;

  public final static byte DRAIN_SCORE = 4;

  public final static byte EXCHANGE_CARDS = 5;

  public final static byte EXCHANGE_RANDOM_CARD = 6;

  public final static byte MAGIC_VISION = 7;

  private Context context;
  private DisplayInfo displayInfo;
  private ServerConnection sc;
  private HauntedPoker main;
  private Thread thread;
  /**
   * Volatile so that a stop() from any thread is seen by the read loop at its next check.
   */
  private volatile boolean running;

  /**
   * The reader thread starts right away, so sc must already be connected and main's board and game
   * must exist before the first message arrives.
   */
  public ConnectionHandler(Context context, DisplayInfo displayInfo, ServerConnection sc, HauntedPoker main) {
    this.context = context;
    this.displayInfo = displayInfo;
    this.sc = sc;
    this.main = main;
    running = true;

    thread = new Thread(this);
    thread.start();
  }

  public ServerConnection getServerConnection() {
    return sc;
  }

  public boolean isRunning() {
    return running;
  }

  public void run() {
    try {
      while (running) {
        // Blocks until a byte arrives; a closed socket or the end of the stream throws here and
        // lands in the catch block.
        byte command = sc.getDataInputStream().readByte();
        switch (command) {
          case SEND_SPELLS: {
            // Four spell codes; a code outside 0 to 7 adds nothing, so the book can end up with
            // fewer than four spells.
            byte[] data = new byte[4];
            sc.getDataInputStream().readFully(data);
            SpellBook sb = new SpellBook();
            for (byte b : data) {
              switch(b) {
                case ALCHEMISTRY: {
                  sb.addSpell(displayInfo, new Alchemistry(displayInfo, 0, 0));
                  break;
                }
                case BLESS: {
                  sb.addSpell(displayInfo, new Bless(displayInfo, 0, 0));
                  break;
                }
                case BLIND: {
                  sb.addSpell(displayInfo, new Blind(displayInfo, 0, 0));
                  break;
                }
                case CURSE: {
                  sb.addSpell(displayInfo, new Curse(displayInfo, 0, 0));
                  break;
                }
                case DRAIN_SCORE : {
                  sb.addSpell(displayInfo, new DrainScore(displayInfo, 0, 0));
                  break;
                }
                case EXCHANGE_CARDS : {
                  sb.addSpell(displayInfo, new ExchangeCards(displayInfo, 0, 0));
                  break;
                }
                case EXCHANGE_RANDOM_CARD : {
                  sb.addSpell(displayInfo, new ExchangeRandomCard(displayInfo, 0, 0));
                  break;
                }
                case MAGIC_VISION : {
                  sb.addSpell(displayInfo, new MagicVision(displayInfo, 0, 0));
                  break;
                }
              }
            }
            // Replaces the opponent's whole spell book instead of adding to it.
            main.getBoard().getGame().getPlayer2().giveNewSpellBook(sb);
            break;
          }
          case SEND_CARDS: {
            // Exactly 52 card bytes, rebuilt in the order the server sends them; the deck is
            // cleared first, and the received flag is set only after pack(), so code that waits on
            // the flag finds a complete deck.
            byte[] data = new byte[52];
            sc.getDataInputStream().readFully(data);
            main.getBoard().getGame().getDeck().clear();
            for (byte b : data)
              main.getBoard().getGame().getDeck().addCard(new AnimatedCard(context, displayInfo, b, 0, 0));
            main.getBoard().getGame().getDeck().pack();
            main.getBoard().getGame().setCardsRecieved(true);
            break;
          }
          case CHANGE_CARD: {
            // Like USE_SPELL, any opponent change clears the local player's ready state.
            main.getBoard().getGame().getPlayer1().setReady(false);
            byte data = sc.getDataInputStream().readByte();
            main.getBoard().getGame().getPlayer2().swapExchangeStatus(data);
            // The card index sets x as (index * 100 + 25) scaled, so with scale 1 card 2 goes to x
            // 225; y is 55 while the card is marked for exchange and 5 otherwise, and the move
            // takes 10 divided by the speed factor.
            main.getBoard().getGame().getPlayer2().getHand().getCard(data).setTargetLocation((int)((data * 100 + 25) / displayInfo.getScaleFactor(DisplayInfo.X)), main.getBoard().getGame().getPlayer2().getExchangeStatus(data) ? (int)(55 / displayInfo.getScaleFactor(DisplayInfo.Y)) : (int)(5 / displayInfo.getScaleFactor(DisplayInfo.Y)), (int)(10 / displayInfo.getSpeedFactor()));
            break;
          }
          case USE_SPELL: {
            main.getBoard().getGame().getPlayer1().setReady(false);
            byte data = sc.getDataInputStream().readByte();
            boolean special = false;
            // Exchange Random Card is followed by the two card indices chosen by the opponent
            if (main.getBoard().getGame().getPlayer2().getSpellBook().getSpells().get(data).getText().equals("Exchange Random Card")) {
              byte card1 = sc.getDataInputStream().readByte();
              byte card2 = sc.getDataInputStream().readByte();
              ExchangeRandomCard er = (ExchangeRandomCard) main.getBoard().getGame().getPlayer2().getSpellBook().getSpells().get(data);
              er.doNetworkAction(main.getBoard().getGame(), main.getBoard().getGame().getPlayer2(), main.getBoard().getGame().getPlayer1(), card1, card2);
              special = true;
            }
            // Spells with no payload run with player 2 passed before player 1.
            if (!special)
              main.getBoard().getGame().getPlayer2().getSpellBook().getSpells().get(data).doAction(main.getBoard().getGame(), main.getBoard().getGame().getPlayer2(), main.getBoard().getGame().getPlayer1());
            break;
          }
          case IS_READY: {
            main.getBoard().getGame().getPlayer2().setReady(true);
            break;
          }
          case SAY_HAUNT: {
            // The boolean decides only whether sayHaunt is called; the opponent is marked ready in
            // both cases.
            boolean data = sc.getDataInputStream().readBoolean();
            if (data)
              main.getBoard().getGame().sayHaunt(data);
            main.getBoard().getGame().getPlayer2().setReady(true);
            break;
          }
          case PLAY_CARD: {
            // Card is an index into player 2's hand; when first is true the card is flipped before
            // it joins the trick pile.
            byte card = sc.getDataInputStream().readByte();
            boolean first = sc.getDataInputStream().readBoolean();
            if (first) {
              main.getBoard().getGame().getPlayer2().getHand().getCard(card).flip();
            }
            main.getBoard().getGame().getPlayer2().getTrickCardPile().addCard(main.getBoard().getGame().getPlayer2().getHand().getCard(card));
            main.getBoard().getGame().getPlayer2().setCardPlayed(card);
            break;
          }
          case DISCONNECTED: {
            // The game is flagged before stop(), which clears running so the loop exits cleanly at
            // its next check.
            main.getBoard().getGame().setDisconnected(true);
            stop();
            break;
          }
          case SYNC_VALUE: {
            // The sync value arrives as a signed 16-bit short.
            main.getBoard().getGame().syncValueRecieved(sc.getDataInputStream().readShort());
            break;
          }
          case OUT_OF_SYNC: {
            main.getBoard().getGame().setOutOfSync(true);
            break;
          }
          case SYNC_ACK: {
            main.getBoard().getGame().syncAckRecieved();
            break;
          }
        }
      }
    } catch (Exception ex) {
      // A read that fails while running is a lost connection; stop() ends the loop first
      if (running)
        main.getBoard().getGame().setDisconnected(true);
      // If closing the socket fails, only that close error is printed and the method returns.
      running = false;
      try {
        sc.getSocket().close();
      } catch (IOException exx) {
        exx.printStackTrace();
        return;
      }
      ex.printStackTrace();
    }
  }

  /**
   * Clearing running before closing the socket makes the read that then fails land in the catch
   * with running false, so the game is not marked disconnected a second time.
   */
  public void stop() {
    running = false;
    try {
      sc.getSocket().close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

}
