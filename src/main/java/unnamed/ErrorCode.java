/*
 * Six constants naming error conditions; no fields or methods.
 */
package unnamed;

public enum ErrorCode
{
  INVALID_PACKAGE_NAME,
  NON_MATCHING_UID,
  NOT_MARKET_MANAGED,
  CHECK_IN_PROGRESS,
  INVALID_PUBLIC_KEY,
  MISSING_PERMISSION
}
