package unnamed;

/**
 * Argument checks.
 */
public class Preconditions {

    /**
     * Returns the reference, or throws NullPointerException with the given message if it is null.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
