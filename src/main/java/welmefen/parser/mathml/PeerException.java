package welmefen.parser.mathml;

/**
 * Thrown by {@link PeerConverter} when a content element cannot be given
 * a presentation peer.
 */
public class PeerException extends Exception {

  /**
   * This carries only a message, with no box or input position.
   */
  public PeerException(String msg) {
    super(msg);
  }
}
