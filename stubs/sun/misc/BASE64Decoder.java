/*
 * Stand-in for sun.misc.BASE64Decoder, which the JDK no longer has: only the
 * member this project calls, handing the work on to java.util.Base64. It is
 * compiled into module jdk.unsupported with --patch-module (see pom.xml).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Decoder {

	/**
	 * Decode Base64 text; line breaks inside and at the end are skipped.
	 */
	public byte[] decodeBuffer(String str) {
		// This takes no IOException, unlike the JDK's decodeBuffer, which declares it.
		return Base64.getMimeDecoder().decode(str);
	}
}
