/*
 * Command-line tool that reads the key, inFile and outFile system properties and passes them to
 * EAESecurity.encryptFile.
 */
package com.qualemex.eae.util;

public class EncryptFile {

    public static void main(String[] args) {
	try {

	    String key = System.getProperty("key");
	    String inFile = System.getProperty("inFile");
	    String outFile = System.getProperty("outFile");
	    // The exit status is 1 when a property is missing or encryption fails, and 0 otherwise.
	    if ( key == null || inFile == null || outFile == null ) {
		System.err.println("Usage: java com.qualemex.eae.util.EncryptFile "
			+"-Dkey=<24 byte long key> "
			+"-DinFile=<your clear file> "
			+"-DoutFile=<encrypted filename>");
		System.exit(1);
	    }
	    EAESecurity.encryptFile(inFile, outFile, key);
	} catch(Exception e) {
	    System.err.println(e.toString());
	    System.err.println("Encryption failed");
	    System.exit(1);
	}
	System.exit(0);
    }
}
