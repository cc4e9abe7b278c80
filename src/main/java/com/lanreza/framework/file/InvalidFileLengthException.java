package com.lanreza.framework.file;

/**
 * 업로드 하려는 파일의 크기가 지정된 크기를 초과한 경우 발생하는 예외
 * 
 *
 */
public class InvalidFileLengthException extends Exception {	
	
	/**
	 * Thrown when one file is larger than getAvailableFileLength. It is checked, so callers must
	 * handle it.
	 */
	public InvalidFileLengthException(){
		super();
	}	

	public InvalidFileLengthException(Throwable t){
		super(t);
	}
		
	public InvalidFileLengthException(String message){
		super(message);
	}
	
	public InvalidFileLengthException(String string, Throwable t){
		super(string, t);
	}
}
