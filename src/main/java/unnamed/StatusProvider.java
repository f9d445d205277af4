package unnamed;

/**
 * Supplies a NativeResult to whoever asks for one.
 */
public interface StatusProvider {
	
	NativeResult provideResult ();
}
