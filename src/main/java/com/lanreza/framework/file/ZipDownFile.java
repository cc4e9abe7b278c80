/*
 * Pairs a file with its entry path inside a zip: a null, empty or "/" root gives just the file
 * name, and "docs" or "docs/" gives "docs/name".
 */
package com.lanreza.framework.file;

import java.io.File;

public class ZipDownFile {

	private File file;
	
	private String zipRootPath;
	
	public ZipDownFile(File file, String zipRootPath) {
		
		this.file = file;
		
		if( zipRootPath == null || ("").equals(zipRootPath) || ("/").equals(zipRootPath) ) {
			zipRootPath = "";
		}else if( !zipRootPath.endsWith("/") ) {
			zipRootPath += "/";
		}		
		
		this.zipRootPath = zipRootPath + file.getName();
	}
	
	public ZipDownFile(File file) {
		
		this(file, null);
	}

	public File getFile() {
		return file;
	}

	public String getZipRootPath() {
		
		return zipRootPath;
	}
}
