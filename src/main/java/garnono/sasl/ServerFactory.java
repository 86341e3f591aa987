/*
 * Builds the server side of one named SASL mechanism, using the same name rules as the client
 * factory: trim and upper-case, a required hyphen suffix after SM2, an optional one after SRP, and
 * exact matches for the other four. Unlike the client factory, it takes a single name and returns
 * null when that name is not recognized, instead of throwing. getMechanismNames filters the same
 * six names by the same policy properties.
 */
package garnono.sasl;

import garnono.sasl.anonymous.AnonymousServer;
import garnono.sasl.crammd5.CramMD5Server;
import garnono.sasl.otp.OTPServer;
import garnono.sasl.plain.PlainServer;
import garnono.sasl.sm2.SM2Server;
import garnono.sasl.srp.SRPServer;

import java.util.ArrayList;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.security.sasl.SaslServerFactory;

/**
 * Factory for the server side of the supported SASL mechanisms.
 */
public class ServerFactory implements SaslServerFactory, SaslParams
{
    public SaslServer createSaslServer(String mechanism,
                                       String protocol,
                                       String serverName,
                                       Map<String,?> props,
                                       CallbackHandler cbh) throws SaslException
    {
        // A null name gives null rather than an exception.
        if(mechanism == null)
        {
            return null;
        }
        // Upper-casing makes matching case-insensitive; for example, "plain" selects PlainServer.
        mechanism = mechanism.trim().toUpperCase();
        if(mechanism.startsWith("SM2"))
        {
            // "SM2-SRP" becomes "-SRP" here, and then "SRP" once the hyphen is stripped.
            String innerMechanism = mechanism.substring("SM2".length ()).trim();
            if(innerMechanism.startsWith("-"))
            {
                innerMechanism = innerMechanism.substring(1);
            }
            else
            {
                // This also fires for a bare "SM2", whose remainder is empty and so lacks the
                // hyphen.
                throw new RuntimeException(new StringBuffer().append("Invalid SM2 mechanism name: SM2").append(innerMechanism).toString());
            }

            return new SM2Server(innerMechanism, protocol, serverName, props, cbh);
        }
        else if(mechanism.startsWith("SRP"))
        {
            // A bare "SRP" leaves an empty name, which reaches SRPServer unchanged.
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
            return new SRPServer(mdaName, protocol, serverName, props, cbh);
        }
        else if(mechanism.equals("OTP"))
        {
            return new OTPServer(protocol, serverName, props, cbh);
        }
        else if(mechanism.equals("CRAM-MD5"))
        {
            return new CramMD5Server(props, cbh);
        }
        else if(mechanism.equals("PLAIN"))
        {
            return new PlainServer(props, cbh);
        }
        else if(mechanism.equals("ANONYMOUS"))
        {
            return new AnonymousServer();
        }
        // An unrecognized name returns null, which callers must check for.
        return null;
    }

    public String[] getMechanismNames(Map<String,?> props)
    {
        // supply all mechanisms that we implement with known security policies
        String[] all = new String[] { "SRP","SM2-SRP","OTP","CRAM-MD5","PLAIN","ANONYMOUS"};
        if (props == null)
        {
            return all;
        }
        String[] none = new String[0];
        // Removing a name that is already absent does nothing, so several policies may remove the
        // same name.
        ArrayList mechs = new ArrayList(6);
        for (int i = 0; i < all.length; i++)
        {
            mechs.add(all[i]);
        }
        if (hasPolicy("javax.security.sasl.policy.noplaintext",props))
        {
            mechs.remove("PLAIN");
        }
        if (hasPolicy("javax.security.sasl.policy.noactive",props))
        {
            mechs.remove("CRAM-MD5");
            mechs.remove("PLAIN");
        }
        if (hasPolicy("javax.security.sasl.policy.nodictionary",props))
        {
            mechs.remove("CRAM-MD5");
            mechs.remove("PLAIN");
        }
        if (hasPolicy("javax.security.sasl.policy.noanonymous",props))
        {
            mechs.remove("ANONYMOUS");
        }
        if (hasPolicy("javax.security.sasl.policy.forward",props))
        {
            mechs.remove("CRAM-MD5");
            mechs.remove("ANONYMOUS");
            mechs.remove("PLAIN");
        }
        // Checked last and overrides every earlier removal by returning an empty array.
        if (hasPolicy("javax.security.sasl.policy.credentials",props))
        {
            return none;
        }

        // return remaining mechs
        return (String[]) mechs.toArray(new String[0]);
    }

    // Private methods
    // ..........................................................................

    private static boolean hasPolicy(String propertyName, Map<String,?> props) {
        // A missing property becomes the string "null" and so counts as false; only values whose
        // text is "true", ignoring case, turn a policy on.
        return "true".equalsIgnoreCase(String.valueOf(props.get(propertyName)));
    }
}
