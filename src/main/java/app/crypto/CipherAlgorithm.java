/*
 * Four cipher algorithm names, each matching a standard JCE algorithm name.
 */
package app.crypto;

public enum CipherAlgorithm {
    AES, DES, DESede, RSA
}
