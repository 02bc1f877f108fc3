/*
 * Empty base class; it adds nothing to TimeoutGenerator.
 */
package pt.ipb.fd.detector;

public abstract class AbstractTimeoutGenerator implements TimeoutGenerator {
}
