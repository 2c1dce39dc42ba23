/*
 * Collects fixed cipher transformation strings, each joining an algorithm, a mode and a padding
 * with slashes in the JCA "algorithm/mode/padding" form.
 */
package app.crypto;

/**
 * Concatenating an enum constant uses its toString, and CipherMode does not override it, so the
 * mode part is the constant name "CBC" or "ECB" rather than coming from getValue.
 */
public class CipherTransformations {

    private static final String SEPARATOR = "/";

    /**
     * Because the operands are enum constants, these strings are not compile-time constants, so
     * they are built when this class is initialized instead of being inlined into callers.
     */
    public static final String AES_CBC_NOPADDING = CipherAlgorithm.AES + SEPARATOR + CipherMode.CBC + SEPARATOR + CipherPadding.NoPadding;
    public static final String AES_CBC_PKCS5 = CipherAlgorithm.AES + SEPARATOR + CipherMode.CBC + SEPARATOR + CipherPadding.PKCS5Padding;

    public static final String AES_ECB_NOPADDING = CipherAlgorithm.AES + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.NoPadding;
    public static final String AES_ECB_PKCS5 = CipherAlgorithm.AES + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.PKCS5Padding;

    public static final String DES_CBC_NOPADDING = CipherAlgorithm.DES + SEPARATOR + CipherMode.CBC + SEPARATOR + CipherPadding.NoPadding;
    public static final String DES_CBC_PKCS5 = CipherAlgorithm.DES + SEPARATOR + CipherMode.CBC + SEPARATOR + CipherPadding.PKCS5Padding;

    public static final String DES_ECB_NOPADDING = CipherAlgorithm.DES + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.NoPadding;
    public static final String DES_ECB_PKCS5 = CipherAlgorithm.DES + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.PKCS5Padding;

    public static final String DESEDE_CBC_NOPADDING = CipherAlgorithm.DESede+ SEPARATOR + CipherMode.CBC + SEPARATOR + CipherPadding.NoPadding;
    public static final String DESEDE_CBC_PKCS5 = CipherAlgorithm.DESede + SEPARATOR + CipherMode.CBC + SEPARATOR + CipherPadding.PKCS5Padding;

    public static final String DESEDE_ECB_NOPADDING = CipherAlgorithm.DESede + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.NoPadding;
    public static final String DESEDE_ECB_PKCS5 = CipherAlgorithm.DESede + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.PKCS5Padding;

    /**
     * The RSA strings all use ECB as the mode part and differ only in the last, padding segment.
     */
    public static final String RSA_ECB_PKCS1 = CipherAlgorithm.RSA + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.PKCS1Padding;
    public static final String RSA_ECB_OAEP_SHA1 = CipherAlgorithm.RSA + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.OAEPWithSHA_1AndMGF1Padding;
    public static final String RSA_ECB_OAEP_SHA256 = CipherAlgorithm.RSA + SEPARATOR + CipherMode.ECB + SEPARATOR + CipherPadding.OAEPWithSHA_256AndMGF1Padding;


}
