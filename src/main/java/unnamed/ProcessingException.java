/*
 * Unchecked exception with a message; the constructor does not store errorDetails.
 */
package unnamed;

public final class ProcessingException extends RuntimeException {
  public ProcessingException(String description, ErrorDetails errorDetails) {
    super(description);
  }
}
