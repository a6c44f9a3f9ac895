/*
 * Three outcomes of a license check: licensed, not licensed, or retry.
 */
package unnamed;

public enum LicenseStatus {
    LICENSED,
    NOT_LICENSED,
    RETRY
}
