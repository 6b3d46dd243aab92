/*
 * Encrypts and decrypts text with the RC4 stream cipher and wraps the raw bytes as Base64
 * (encodeRC4/decodeRC4) or as lowercase hex (encry_RC4_string and decry_RC4 on a String). Every
 * path ends in RC4Base, which runs initKey to rebuild the key state on each call. Encrypting and
 * decrypting are therefore the same XOR pass, and calls share no state.
 */
package prj.iyinghun.platform.sdk.common;

import android.util.Base64;

public class RC4 {
	
	public static String encodeRC4 (String value, String key) {
		return Base64.encodeToString(encry_RC4_byte(value , key), Base64.NO_WRAP);
	}
	
	public static String decodeRC4 (String value, String key) {
		return decry_RC4(Base64.decode(value, Base64.DEFAULT) , key);
	}

	public static String decry_RC4(byte[] data, String key) {
		if (data == null || key == null) {
			return null;
		}
		String dataStr = "";
		try {
			dataStr = new String(RC4Base(data, key), "UTF-8");
		} catch (Exception e) {
		}
		return dataStr;
	}

	public static String decry_RC4(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		return new String(RC4Base(HexString2Bytes(data), key));
	}

	public static byte[] encry_RC4_byte(String data, String key) {
		if ((data == null) || (key == null)) {
			return null;
		}
		return RC4Base(data.getBytes(), key);
	}

	public static String encry_RC4_string(String data, String key) {
		if ((data == null) || (key == null)) {
			return null;
		}
		// asString widens each signed byte to a char, and toHexString masks it back with 0xFF, so
		// byte -1 becomes "ff" and byte 5 becomes "05".
		return toHexString(asString(encry_RC4_byte(data, key)));
	}

	private static String asString(byte[] buf) {
		StringBuffer strbuf = new StringBuffer(buf.length);
		for (int i = 0; i < buf.length; i++) {
			strbuf.append((char) buf[i]);
		}
		return strbuf.toString();
	}

	private static byte[] initKey(String aKey) {
		byte[] bKey = aKey.getBytes();
		byte[] state = new byte[256];

		for (int i = 0; i < 256; i++) {
			state[i] = (byte) i;
		}
		int i1 = 0;
		int i2 = 0;
		if ((bKey == null) || (bKey.length == 0)) {
			return null;
		}
		for (int i = 0; i < 256; i++) {
			// Because + binds tighter than &, the whole sum is reduced mod 256, which keeps i2 in
			// 0..255.
			i2 = (bKey[i1] & 0xFF) + (state[i] & 0xFF) + i2 & 0xFF;

			byte tmp = state[i];
			state[i] = state[i2];
			state[i2] = tmp;
			i1++;
			// The key index wraps, so a 3-byte key is used in the order 0,1,2,0,1,... across all
			// 256 swaps.
			i1 %= bKey.length;
		}
		return state;
	}

	private static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = s.charAt(i);
			String s4 = Integer.toHexString(ch & 0xFF);
			if (s4.length() == 1) {
				s4 = '0' + s4;
			}
			str = str + s4;
		}
		return str;

	}

	private static byte[] HexString2Bytes(String src) {
		int size = src.length();
		byte[] ret = new byte[size / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < size / 2; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	private static byte uniteBytes(byte src1, byte src2) {
		char char1 = (char) Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		char1 = (char) (char1 << 4);
		char char2 = (char) Byte.decode("0x" + new String(new byte[] { src2 }))
				.byteValue();
		// char1 holds the first hex digit shifted into the high nibble, with a zero low nibble, so
		// XOR acts as OR: "a3" gives 0xa0 ^ 0x03 = 0xa3.
		byte ret = (byte) (char1 ^ char2);
		return ret;
	}

	private static byte[] RC4Base(byte[] input, String mKkey) {
		int x = 0;
		int y = 0;
		// A fresh state array is built here and then changed by the swaps below, so each call
		// starts the keystream from its beginning.
		byte key[] = initKey(mKkey);
		int xorIndex;
		byte[] result = new byte[input.length];

		for (int i = 0; i < input.length; i++) {
			x = (x + 1) & 0xff;
			y = ((key[x] & 0xff) + y) & 0xff;
			byte tmp = key[x];
			key[x] = key[y];
			key[y] = tmp;
			xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
			result[i] = (byte) (input[i] ^ key[xorIndex]);
		}
		return result;
	}

}
