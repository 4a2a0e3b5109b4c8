// Stand-in for the app's own security.SignatureBuilder, which assembles keys from hidden string
// resources (R.string.b64*, key_cipher*, key_salt*). It decodes nothing: it hands the hidden
// string back as it is, so no key is ever formed here.
package security;

public class SignatureBuilder {

    public String build(String hidden, String salt) {
        return hidden;
    }

    public String decrypt(String cipher, String salt) {
        return cipher;
    }
}
