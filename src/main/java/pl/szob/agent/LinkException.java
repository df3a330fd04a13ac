package pl.szob.agent;

import pl.szob.lacze.LaczeSzeregowe;

/** A link failure; it names the link it happened on. */
public class LinkException extends Exception {
  /**
   * Transient, so the link is left out when the exception is serialized.
   */
  public final transient LaczeSzeregowe lacze;

  public LinkException(String komunikat, Throwable przyczyna, LaczeSzeregowe lacze) {
    super(komunikat, przyczyna);
    this.lacze = lacze;
  }
}
