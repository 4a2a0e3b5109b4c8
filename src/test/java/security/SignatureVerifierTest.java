/*
 * Signs a small purchase JSON with a freshly generated RSA key using SHA1withRSA, and
 * Base64-encodes the signature and the public key without line breaks. It then checks that
 * SignatureVerifier.verifyPurchase refuses the key SignatureBuilder yields here, accepts the
 * matching key, and refuses data changed after signing.
 */
package security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void refusesWithoutKeyAndChecksAgainstAKey() throws Exception {
        String json = "{\"productId\":\"berichtneu.2021\"}";
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        // the app's key is built from hidden strings that stay undecoded here: no key
        String appKey = new SignatureBuilder().build("", "") + new SignatureBuilder().build("", "");
        assertFalse(SignatureVerifier.verifyPurchase(appKey, json, signature));
        assertTrue(SignatureVerifier.verifyPurchase(key, json, signature));
        // The signature covers the exact UTF-8 bytes signed, so changing the year afterwards must
        // fail verification.
        assertFalse(SignatureVerifier.verifyPurchase(key, json.replace("2021", "2022"), signature));
    }
}
