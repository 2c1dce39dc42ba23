package app.crypto;

public enum CipherPadding {
    /**
     * toString() gives the JCE name, which for the OAEP paddings writes SHA-1 and SHA-256 with a
     * hyphen that a constant name cannot hold.
     */
    NoPadding("NoPadding"), PKCS5Padding("PKCS5Padding"), PKCS1Padding("PKCS1Padding"),
    OAEPWithSHA_1AndMGF1Padding("OAEPWithSHA-1AndMGF1Padding"),
    OAEPWithSHA_256AndMGF1Padding("OAEPWithSHA-256AndMGF1Padding");

    private String value;

    CipherPadding(String value){
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
