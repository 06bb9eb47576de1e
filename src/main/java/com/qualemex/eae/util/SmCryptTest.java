/*
 * Test driver that dispatches on letters in its first argument to one EAESecurity call each,
 * printing string results.
 */
package com.qualemex.eae.util;

class SmCryptTest {

    public static void main(String[] args) throws Exception {

	// && binds tighter than ||, so usage is printed for fewer than three arguments, or for fewer
	// than four when the flag holds f, g or h.
	if (args.length < 3 || args.length < 4 && args[0].matches(".*[fgh].*")) {
	    System.out.println("Usage: EAESecurity -e|-d text key, -f|-g|-h in out key, -i|-j in key");
	} else if (args[0].indexOf("e") != -1) {
	    System.out.println(EAESecurity.encrypt(args[1], args[2]));
	} else if (args[0].indexOf("d") != -1) {
	    System.out.println(EAESecurity.decrypt(args[1], args[2]));
	} else if (args[0].indexOf("f") != -1) {
	    EAESecurity.encryptFile(args[1], args[2], args[3]);
	} else if (args[0].indexOf("g") != -1) {
	    EAESecurity.decryptFile(args[1], args[2], args[3]);
	} else if (args[0].indexOf("h") != -1) {
	    EAESecurity.encrypt(args[1], args[2], args[3]);
	} else if (args[0].indexOf("i") != -1) {
	    System.out.println(":"+EAESecurity.decryptFile(args[1], args[2])+":");
	} else if (args[0].indexOf("j") != -1) {
	    System.out.println(":"+EAESecurity.getClearTextFromEncryptedFile(args[1], args[2])+":");
	}
    }

   
}
