package media.encoder.state;

/**
 * The encoder's state, which the slideshow's ImageEffects creates and holds. Nothing in the app
 * reads it, so it has no members.
 */
public class EncoderState {
}
