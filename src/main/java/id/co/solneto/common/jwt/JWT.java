package id.co.solneto.common.jwt;

import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.impl.JWTParser;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;

/**
 * The JWT Class handles the JWT Creation and Verification based on the given Claims on the Builder and the Verification instance.
 */
public class JWT {

    private final JWTParser parser;

    public JWT() {
        super();
        parser = new JWTParser();
    }

    /**
     * Creates a new JWT token Builder.
     *
     * @return a new JWT token Builder.
     */
    public static JWTCreator.Builder create() {
        return JWTCreator.init();
    }

    /**
     * Decode a given JWT into the DecodedJWT.
     *
     * @param token the JWT token in it's String representation.
     * @return a decoded JWT instance.
     */
    public static DecodedJWT decode(String token) {
        return new JWTDecoder(token);
    }

    /**
     * Decode a given JWT into the DecodedJWT.
     *
     * @param token the JWT token in it's String representation.
     * @return a decoded JWT instance.
     */
    public DecodedJWT decodeJwt(String token) {
        return new JWTDecoder(parser, token);
    }

    /**
     * Creates a new JWT Verifier with the given Algorithm.
     *
     * @param algorithm the algorithm that will be used to verify the JWT signature.
     * @return a Verification instance to configure custom Claim verifications.
     */
    public static Verification require(Algorithm algorithm) {
        return JWTVerifier.init(algorithm);
    }
    
    public static void simulateCrash() throws Exception
    {
        throw new Exception("Simulate crash from JWT");
    }
}
