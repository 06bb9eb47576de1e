/*
 * Command-line tool that takes the key and the input and output paths from system properties and
 * passes them to EAESecurity.decryptFile, which reads, decrypts and writes the whole file.
 */
package com.qualemex.eae.util;

/**
 * The program decrypts the file given on the "inFile" system property (i.e. -DinFile)
 * with the key given on the "key" system property (i.e. -Dkey) and writes the clear
 * text to the file given on the "outFile" system property (i.e. -DoutFile).
 * 
 */
public class DecryptFile {

	public DecryptFile() {
		super();
	}

	
	public static void main(String[] args) {

	    try  {
	    		
	        // key, inFile and outFile are read from the system properties (-D options).
	    		
	        String key = System.getProperty("key");
	        String inFile = System.getProperty("inFile");
	        String outFile = System.getProperty("outFile");

	        // All three properties are required; if any is missing, usage is printed and the JVM
	        // exits with status 1.
	        if ( key == null || inFile == null || outFile == null ) {
	            System.err.println("Usage: java com.qualemex.eae.util.DecryptFile "
	                    +"-Dkey=<24 byte long key> "
	                    +"-DinFile=<your encrypted file> "
	                    +"-DoutFile=<decrypted filename>");

	            System.exit(1);
	        }

	        EAESecurity.decryptFile(inFile, outFile, key);

	    } catch(Exception e) {
	        // Exceptions from loading settings, decrypting or file access are printed to standard
	        // output, and main then returns normally.
	        System.out.println(e.toString());
	    }
	}

}
