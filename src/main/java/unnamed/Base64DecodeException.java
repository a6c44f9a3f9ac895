/*
 * Checked exception that can be thrown with or without a message.
 */
package unnamed;

public final class Base64DecodeException extends Exception
{
  public Base64DecodeException()
  {
  }
  
  public Base64DecodeException(String message)
  {
    super(message);
  }
}
