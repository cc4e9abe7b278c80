/*
 * Checked exception thrown when the combined size of a request's files exceeds the total upload
 * limit.
 */
package com.lanreza.framework.file;

public class InvalidFileTotalLengthException extends Exception {	
	
	public InvalidFileTotalLengthException(){
		super();
	}	

	public InvalidFileTotalLengthException(Throwable t){
		super(t);
	}
		
	public InvalidFileTotalLengthException(String message){
		super(message);
	}
	
	public InvalidFileTotalLengthException(String string, Throwable t){
		super(string, t);
	}
}
