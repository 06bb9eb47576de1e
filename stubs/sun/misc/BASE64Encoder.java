/*
 * Stand-in for sun.misc.BASE64Encoder, which the JDK no longer has: only the
 * member this project calls, handing the work on to java.util.Base64. It is
 * compiled into module jdk.unsupported with --patch-module (see pom.xml).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	/**
	 * Encode bytes as Base64 text, broken into lines by the line separator.
	 */
	public String encode(byte[] buf) {
		return Base64.getMimeEncoder(76, System.getProperty("line.separator").getBytes()).encodeToString(buf);
	}
}
