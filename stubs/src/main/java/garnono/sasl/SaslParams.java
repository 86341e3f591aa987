/*
 * Stands in for the garnono crypto/SASL library, which no registry serves. Written from its callers
 * in this project; the JDK's javax.security.sasl and javax.crypto do the work.
 */
package garnono.sasl;

/**
 * Marker interface of the SASL factories.
 */
public interface SaslParams
{
}
