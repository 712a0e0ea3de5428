package crypto;

/**
 * Reversible encoding of stored login info, through StringCodec (login.json "DES" key).
 */
public class Encryptor {

    public Encryptor() {
    }

    public String encrypt(String text) {
        return StringCodec.encode(text);
    }

    public String decrypt(String text) {
        return StringCodec.decode(text);
    }
}
