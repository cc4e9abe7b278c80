/*
 * Shared base for the upload handlers in this package. It finds and caches the upload root
 * directory and provides the checks that upload code runs before writing: blocked extensions,
 * per-file size and total size. It also builds nested relative paths from an id string, formats
 * byte counts for messages, and removes directories left empty after a file is deleted. Subclasses
 * supply the save subdirectory under the root and the list of files to delete.
 */
package com.lanreza.framework.file;

import com.lanreza.framework.config.TyphoonSolutionConfig;

import java.io.File;
import java.io.IOException;

import org.springframework.web.multipart.MultipartHttpServletRequest;

public abstract class FileUploadCommon {
	
	/**
	 * Set on the first getRootDir call and reused afterwards, so later calls never re-read the
	 * config or the servlet context.
	 */
	private File rootDir;
	
	private TyphoonSolutionConfig typhoonSolutionConfig;
	
	public FileUploadCommon(TyphoonSolutionConfig typhoonSolutionConfig) {
		this.typhoonSolutionConfig = typhoonSolutionConfig;
	}	
	
	public File getRootDir(MultipartHttpServletRequest mrequest) {
		
		// The configured upload directory wins and is created when missing. Otherwise the web
		// application's real root path is used, so the request is only consulted on the first call
		// and only when no directory is configured.
		if(rootDir == null){
		
			if(typhoonSolutionConfig != null && typhoonSolutionConfig.getUploaddir() != null) {
				
				rootDir = new File(typhoonSolutionConfig.getUploaddir());
				
				if(!rootDir.isDirectory()) {
					
					rootDir.mkdirs();
				}
				
			} else {
				
				rootDir = new File(mrequest.getServletContext().getRealPath("/"));
			}			
		}
		
		return rootDir;
	}
	
	protected String getExtension(String filename) { 
		
		// The returned extension keeps its leading dot, e.g. "a.tar.gz" gives ".gz"; a name with
		// no dot, or null, gives null.
		if (filename==null) return null;
		int pos = filename.lastIndexOf("."); 
		if (pos!=-1) {
			return filename.substring(pos); 
		} else {
			return null;
		}		
	}	
	
	/**
	 * 업로드 완료시 파일을 삭제하고 파일이 한개도 없는 빈폴더는 삭제하기
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void deleteBlankDir(File file)  throws IOException {
		
		// Walks upward from the file's parent, deleting each empty directory, and stops at the
		// first directory that still has entries or cannot be listed, or after the filesystem
		// root.
		File dir = file.getParentFile();	
		File[] list = null;
		
		do {
			
			if(dir == null) {
				return;
			}
			
			list = dir.listFiles();
			
			if(list == null || list.length > 0 ) {
				return;
			} else {
				
				dir.delete();
				
				if(dir.getParentFile() == null) {
					dir = null;
				} else {
					dir = dir.getParentFile();
				}
			}
			
		}while(dir != null);
	}	
	
	protected abstract String getSaveWebDirRootPath();
	
	protected abstract String[] getDeleteImageFiles();
	
	public static String splitDir(String noExtensionName) {
		return splitDir(noExtensionName, 5);
	}
	
	/**
	 * Cuts the name into chunks of dirNameLength, each one a path segment: "1234567" with 5 gives
	 * "/12345/67", while a name no longer than the chunk size, such as "42", gives "/42" and an
	 * empty name gives "/".
	 */
	public static String splitDir(String noExtensionName, int dirNameLength){
    	
    	int length 	 = noExtensionName.length();

    	if( length <= dirNameLength )
    		return new StringBuilder("/").append(noExtensionName).toString();
    	
    	StringBuilder buffer = new StringBuilder();
    	int quotient = length/dirNameLength;
    	for( int i=0;i<quotient;i++ ){
    		buffer.append("/");
    		buffer.append( noExtensionName.substring(i*dirNameLength, ((i+1)*dirNameLength)) );
    	}
    	if( length > dirNameLength*quotient ){
    		buffer.append("/");
    		buffer.append(noExtensionName.substring(dirNameLength*quotient));
    	}
    	
    	return buffer.toString();
	}	
	
	public static String getHumanFileSize(long fileByteSize) {
		return getHumanFileSize(fileByteSize, true);
    }
	
	/**
	 * 원시적 공간의 길이를 사람이 이해하기 쉬운 단위로 변환한다.
	 * @param fileByteSize
	 * @param separateParts
	 * @return
	 */
	public static String getHumanFileSize(long fileByteSize, boolean separateParts) {

		int sizeThreshold = 0;
		
		// Divides by 1024 until the value is under 1024, truncating each time: 2097152 becomes
		// 2048 then 2, giving "2 MB", and 1536 gives "1 KB"; negative sizes stay in bytes.
		for (sizeThreshold = 0; sizeThreshold < 8;) {
			if (fileByteSize < 1024) {
				break;
			}
			sizeThreshold++;
			fileByteSize /= 1024;
		}
		String separateChar = "";
		if (separateParts) {
			separateChar = " ";
		}
		String humanFileSize = fileByteSize + "";
		switch (sizeThreshold) {
			case 0:
				humanFileSize += separateChar + "B";
				break;
			case 1:
				humanFileSize += separateChar + "KB";
				break;
			case 2:
				humanFileSize += separateChar + "MB";
				break;
			case 3:
				humanFileSize += separateChar + "GB";
				break;
			case 4:
				humanFileSize += separateChar + "TB";
				break;
			case 5:
				humanFileSize += separateChar + "PB";
				break;
			case 6:
				humanFileSize += separateChar + "EB";
				break;
			case 7:
				humanFileSize += separateChar + "ZB";
				break;
			case 8:
				humanFileSize += separateChar + "YB";
				break;
			default:
				break;
		}
		return humanFileSize;
	}
	
	protected boolean isAvailableExtionsion(String fileName, String extension) {
		
		// A file without an extension passes; otherwise it passes only when its lowercased
		// extension is absent from the blocked list.
		if(extension == null) {
			return true;
		}
		
		String lowercaseExtionsion = extension == null ? "" : extension.toLowerCase();
		
		// Whole extensions are compared: each is looked up with the '.' that ends it in the list.
		if(".html.htm.php.php3.php4.phtml.phps.in.cgi.pl.shtml.jsp.js.jspx.exe.com.bat.sh.jspf.xhtml.asp.aspx.asa.ashx.php5.phar.cfm.cmd.vbs.".indexOf(lowercaseExtionsion + ".") == -1){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 100 MiB (104857600 bytes) is the limit for the sum of one request's files, and the 10 MiB
	 * below is the per-file limit; subclasses can override both.
	 */
	protected long getAvailableTotalFileLength() {
		
		return 100 * 1024 * 1024;
	}
	
	protected long getAvailableFileLength() {
		
		return 10 * 1024 * 1024;
	}
	
	/**
	 * Prints "value:2 MB".
	 */
	public static void main(String[] args) {
    	String value = getHumanFileSize(2 * 1024 * 1024);
    	System.out.println("value:" + value);
	}		
}
