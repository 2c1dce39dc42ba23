/*
 * Names the block cipher modes used in cipher transformation strings.
 */
package app.crypto;

public enum CipherMode {
    CBC("CBC"), ECB("ECB");

    private String value;

    CipherMode(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
