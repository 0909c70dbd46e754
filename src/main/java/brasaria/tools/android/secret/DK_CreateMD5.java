/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package brasaria.tools.android.secret;

import java.security.MessageDigest;

public class DK_CreateMD5 {

	// 返回UTF-8字节的小写十六进制MD5
	public static String Create_MD5(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff treats the byte as unsigned, so -1 prints as ff, and %02x pads 10 to 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
