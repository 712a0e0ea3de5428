package crypto;

/**
 * Cipher for stored login info, keyed like StringCodec by login.json's "DES".
 */
public class Encryptor {

    public String encrypt(String text) {
        return StringCodec.encode(text);
    }

    public String decrypt(String text) {
        return StringCodec.decode(text);
    }
}
