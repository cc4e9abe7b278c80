/*
 * Checked exception that the upload methods throw when a file's extension is on the blocked list;
 * the message names the extension.
 */
package com.lanreza.framework.file;

/**
 * 업로드 파일의 확장자가 잘못된 경우
 * 
 *
 */
public class InvalidFileExtensionException extends Exception {	
	
	public InvalidFileExtensionException(){
		super();
	}	

	public InvalidFileExtensionException(Throwable t){
		super(t);
	}
		
	public InvalidFileExtensionException(String message){
		super(message);
	}
	
	public InvalidFileExtensionException(String string, Throwable t){
		super(string, t);
	}
}
