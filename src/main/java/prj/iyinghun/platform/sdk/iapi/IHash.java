/*
 * Hashes a string with MD5 or SHA-256 and returns the digest as a string.
 */
package prj.iyinghun.platform.sdk.iapi;

/**
 * 哈希接口
 */
public interface IHash {

    String md5(String str);

    String sha256(String str);
}
