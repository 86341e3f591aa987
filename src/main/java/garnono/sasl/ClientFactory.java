/*
 * Picks a SASL client implementation from a ranked list of mechanism names. Each name is trimmed
 * and upper-cased. A name beginning with SM2 must carry a suffix after a hyphen, a name beginning
 * with SRP may carry one, and in both cases the suffix is handed to the client; the other four
 * names must match exactly. getMechanismNames starts from the six names offered and removes those
 * that the standard javax.security.sasl policy properties exclude when set to "true".
 */
package garnono.sasl;

import garnono.sasl.anonymous.AnonymousClient;
import garnono.sasl.crammd5.CramMD5Client;
import garnono.sasl.otp.OTPClient;
import garnono.sasl.plain.PlainClient;
import garnono.sasl.sm2.SM2Client;
import garnono.sasl.srp.SRPClient;

import java.util.ArrayList;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslClientFactory;
import javax.security.sasl.SaslException;

public class ClientFactory implements SaslClientFactory, SaslParams
{
    public SaslClient createSaslClient(String[] mechanisms,
                                       String  authorizationID,
                                       String  protocol,
                                       String  serverName,
                                       Map<String,?> props,
                                       CallbackHandler cbh) throws SaslException
    {
        // try all suggested mechanisms in order and return the first one
        // that we support
        for (int i = 0; i < mechanisms.length; i++)
        {
            // Entries are tried in array order, and the first recognized one decides the result.
            String mechanism = mechanisms[i];
            // A null entry ends the search with null instead of going on to later entries.
            if(mechanism == null)
            {
                return null;
            }
            // Upper-casing makes matching case-insensitive, so "cram-md5" selects the CRAM-MD5
            // client.
            mechanism = mechanism.trim().toUpperCase();
            if(mechanism.startsWith("SM2"))
            {
                // For "SM2-SRP" this yields "-SRP", and after the hyphen is stripped, "SRP" is the
                // inner mechanism passed to SM2Client.
                String innerMechanism = mechanism.substring("SM2".length ()).trim();
                if(innerMechanism.startsWith("-"))
                {
                    innerMechanism = innerMechanism.substring(1);
                }
                else
                {
                    // Any text after SM2 that does not start with a hyphen, including none at all,
                    // raises an unchecked RuntimeException rather than a SaslException.
                    throw new RuntimeException(new StringBuffer().append("Invalid SM2 mechanism name: SM2").append(innerMechanism).toString());
                }
                return new SM2Client(innerMechanism, authorizationID, protocol, serverName, props, cbh);
            }
            else if(mechanism.startsWith("SRP"))
            {
                // A bare "SRP" leaves an empty name, which is passed on as is; "SRP-ABC" gives
                // "ABC".
                String mdaName = mechanism.substring("SRP".length()).trim();
                if(!mdaName.equals(""))
                {
                    if(mdaName.startsWith("-"))
                    {
                        mdaName = mdaName.substring(1);
                    }
                    else
                    {
                        throw new RuntimeException(new StringBuffer().append("Invalid SRP mechanism name: SRP").append(mdaName).toString());
                    }
                }
                return new SRPClient(mdaName, authorizationID, protocol, serverName, props, cbh);
            }
            else if(mechanism.equals("OTP"))
            {
                return new OTPClient(protocol, authorizationID, serverName, props, cbh);
            }
            else if(mechanism.equals("CRAM-MD5"))
            {
                return new CramMD5Client(authorizationID, props, cbh);
            }
            else if(mechanism.equals("PLAIN"))
            {
                return new PlainClient(authorizationID, props, cbh);
            }
            else if(mechanism.equals("ANONYMOUS"))
            {
                return new AnonymousClient(authorizationID);
            }
        }
        // Reached when no entry matched, which includes an empty mechanisms array.
        throw new SaslException("No supported mechanism found in given mechanism list");
    }

    public String[] getMechanismNames(Map<String,?> props)
    {
        // When props is null, this full array is returned with no policy filtering.
        String[] all = new String[] { "SRP","SM2-SRP","OTP","CRAM-MD5","PLAIN","ANONYMOUS"};
        if (props == null)
            return all;
        String[] none = new String[0];
        // Removal goes by equals, and removing a name that is already gone does nothing, so
        // overlapping policies can safely remove the same name twice.
        ArrayList mechs = new ArrayList(6);
        for (int i = 0; i < all.length; i++)
            mechs.add(all[i]);
        if (hasPolicy("javax.security.sasl.policy.noplaintext",props))
            mechs.remove("PLAIN");
        if (hasPolicy("javax.security.sasl.policy.noactive",props)) {
            mechs.remove("CRAM-MD5");
            mechs.remove("PLAIN");
        }
        if (hasPolicy("javax.security.sasl.policy.nodictionary",props)) {
            mechs.remove("CRAM-MD5");
            mechs.remove("PLAIN");
        }
        if (hasPolicy("javax.security.sasl.policy.noanonymous",props))
            mechs.remove("ANONYMOUS");
        if (hasPolicy("javax.security.sasl.policy.forward",props)) {
            mechs.remove("CRAM-MD5");
            mechs.remove("ANONYMOUS");
            mechs.remove("PLAIN");
        }
        // The credentials policy empties the result whatever the earlier checks removed.
        if (hasPolicy("javax.security.sasl.policy.credentials",props))
            return none;
        return (String[]) mechs.toArray(new String[0]);
    }

    // Private methods
    // ..........................................................................

    private static boolean hasPolicy(String propertyName, Map<String,?> props) {
        // String.valueOf turns a missing key into "null", so an absent property counts as false,
        // while Boolean.TRUE or "TRUE" count as true.
        return "true".equalsIgnoreCase(String.valueOf(props.get(propertyName)));
    }
}
