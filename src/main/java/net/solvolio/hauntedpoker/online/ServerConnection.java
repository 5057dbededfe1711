/*
 * Opens the TCP link to the game server and runs the handshake, login and matchmaking before
 * ConnectionHandler takes over the binary stream. Calls must go connect(), then login(), then one
 * of privateGame(), publicGame() or rankedGame(), since each step reads the server's reply to the
 * one before it. Text lines go through a buffered reader and writer built on the same data streams
 * used for binary values.
 */
package net.solvolio.hauntedpoker.online;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

public class ServerConnection {

  private final static String address = "cardserver.example";
  /**
   * Sent as a short after the greeting lines; connect() succeeds only if the server answers that
   * the version is accepted.
   */
  private final static short version = 0b0000000000000000;
  /**
   * Matchmaking choice byte, written first by each game method.
   */
  private final static byte CHOISE_RANKED = 0b00000000;
  private final static byte CHOISE_PRIVATE = 0b00000001;
  private final static byte CHOISE_PUBLIC = 0b00000010;
  /**
   * Same code as the command constant in ConnectionHandler; a match is confirmed when the server
   * sends it after the creator flag.
   */
  private final static byte SELECT_SPELLS = 0;

  private BufferedReader bufferedReader;
  private BufferedWriter bufferedWriter;
  private Socket socket;
  private InetAddress ip;
  /**
   * Set from the boolean the server sends once a game method has been matched.
   */
  private boolean creator;
  private DataInputStream dataInputStream;
  private DataOutputStream dataOutputStream;

  public boolean connect() {
    try {
      ip = InetAddress.getByName(address);
      // Port 6015; a timeout of 0 lets handshake and login reads block with no limit until a game
      // method sets one.
      socket = new Socket(ip, 6015);
      socket.setKeepAlive(true);
      socket.setSoTimeout(0);
      dataInputStream = new DataInputStream(socket.getInputStream());
      dataOutputStream = new DataOutputStream(socket.getOutputStream());
      bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
      bufferedWriter = new BufferedWriter(new OutputStreamWriter(dataOutputStream));

      bufferedWriter.write("HAUNTED POKER");
      bufferedWriter.newLine();
      bufferedWriter.flush();
      bufferedWriter.write("ANDROID");
      bufferedWriter.newLine();
      bufferedWriter.flush();
      // The first reply line is read and ignored; the two lines after the version must match
      // exactly, and any IOException gives false.
      bufferedReader.readLine();
      dataOutputStream.writeShort(version);
      dataOutputStream.flush();
      String platform = bufferedReader.readLine();
      String ver = bufferedReader.readLine();
      return "PLATFORM OK".equals(platform) && "VERSION OK".equals(ver);
    } catch (IOException ex) {
      return false;
    }
  }

  public boolean disconnect() {
    try {
      // A short timeout is set just before closing; any exception, including a null socket,
      // returns false.
      socket.setSoTimeout(1);
      socket.close();
    } catch (Exception ex) {
      return false;
    }

    return true;
  }

  public boolean getCreator() {
    return creator;
  }

  public Socket getSocket() {
    return socket;
  }

  public DataInputStream getDataInputStream() { return dataInputStream; }

  public DataOutputStream getDataOutputStream() { return dataOutputStream; }

  /**
   * Sends REGISTER when newUser is true and LOGIN otherwise, then the name and password, each as
   * its own line; only the exact reply "LOGGED IN" counts, so a null line at the end of the stream
   * gives false.
   */
  public boolean login(String username, String password, boolean newUser) {
    try {
      bufferedWriter.write(newUser ? "REGISTER" : "LOGIN");
      bufferedWriter.newLine();
      bufferedWriter.flush();
      bufferedWriter.write(username);
      bufferedWriter.newLine();
      bufferedWriter.flush();
      bufferedWriter.write(password);
      bufferedWriter.newLine();
      bufferedWriter.flush();
      return "LOGGED IN".equals(bufferedReader.readLine());
    } catch (IOException ex) {
      return false;
    }
  }

  public boolean privateGame(String room) {
    try {
      // Waits for a match up to one hour here, five minutes for public and three for ranked games;
      // a timeout throws SocketTimeoutException, an IOException, so the method returns false.
      socket.setSoTimeout(60 * 60 * 1000);
      dataOutputStream.write(CHOISE_PRIVATE);
      dataOutputStream.flush();
      bufferedWriter.write(room);
      bufferedWriter.newLine();
      bufferedWriter.flush();
      // Creator is stored before the select-spells byte is checked, so it is set even when the
      // method returns false.
      creator = dataInputStream.readBoolean();
      return dataInputStream.readByte() == SELECT_SPELLS;
    } catch (IOException ex) {
      return false;
    }
  }

  public boolean publicGame() {
    try {
      socket.setSoTimeout(5 * 60 * 1000);
      dataOutputStream.write(CHOISE_PUBLIC);
      dataOutputStream.flush();
      creator = dataInputStream.readBoolean();
      return dataInputStream.readByte() == SELECT_SPELLS;
    } catch (IOException ex) {
      return false;
    }
  }

  public boolean rankedGame() {
    try {
      socket.setSoTimeout(3 * 60 * 1000);
      dataOutputStream.write(CHOISE_RANKED);
      dataOutputStream.flush();
      creator = dataInputStream.readBoolean();
      return dataInputStream.readByte() == SELECT_SPELLS;
    } catch (IOException ex) {
      return false;
    }
  }

}
