/*
 * Saves every non-empty file sent under one multipart field into a directory tree derived from a
 * group id. Each file gets a random name and is handed to the subclass's databseInsertProcess
 * after it is written. All files are checked first for blocked extension, per-file size and total
 * size, and the first failure throws before anything is deleted or written. Then the files named
 * by getDeleteImageFiles are removed under the save directory, and the uploads are stored.
 */
package com.lanreza.framework.file;

import com.lanreza.framework.config.TyphoonSolutionConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 드래그 앤 드립으로 대용량 파일을 업로드 하는 경우 처리
 *
 */
public abstract class FileUploadDragNDrop extends FileUploadCommon {

	private final Logger LOGGER = LoggerFactory.getLogger("WEB_LOG");
	
	public FileUploadDragNDrop(TyphoonSolutionConfig typhoonSolutionConfig) {
		super(typhoonSolutionConfig);
	}	
	
	public void upload(MultipartHttpServletRequest mrequest, HttpServletResponse response, int primaryKey, String fileFieldName) throws InvalidFileExtensionException, InvalidFileLengthException, InvalidFileTotalLengthException, IOException, Exception {
		
		// The numeric key is turned into its decimal string so it can be split into directories.
		this.upload(mrequest, response, primaryKey+"", fileFieldName);
	}

	public void upload(MultipartHttpServletRequest mrequest, HttpServletResponse response, String fileGrpNo, String fileFieldName) throws InvalidFileExtensionException, InvalidFileLengthException, InvalidFileTotalLengthException, IOException, Exception {

		String[] deleteImageFiles 	= getDeleteImageFiles();
		List<MultipartFile> files 	= mrequest.getFiles(fileFieldName);
		
		File root = getRootDir(mrequest);
		File dir = new File(root, getSaveWebDirRootPath());
		
		boolean isAvaliableFile = true;
		long totalUploadFileLength = 0;		
		int size = files == null ? 0 : files.size();
		
		for (int i = 0 ; i < size ; i++) {
			
			MultipartFile mFile = files.get(i);
			if(mFile != null && !mFile.isEmpty()) {
				
				/* 업로드 파일 확장자 검사 */			
				String extension = getExtension(mFile.getOriginalFilename());
				isAvaliableFile = isAvailableExtionsion(mFile.getName(), extension);
				
				if(!isAvaliableFile) {
					throw new InvalidFileExtensionException(extension + " 파일은 업로드 할 수 없습니다.");
				}
				
				/* 업로드 파일 사이즈 검사 */			
				isAvaliableFile = mFile.getSize() <= getAvailableFileLength();
				
				if(!isAvaliableFile) {
					throw new InvalidFileLengthException("업로드한 파일은 " + getHumanFileSize(getAvailableFileLength()) + "를 초과할수 없습니다");
				}
				
				totalUploadFileLength += mFile.getSize();
			}
		}
		
		/* 업로드 한 총파일의 용량 검사 */
		if(totalUploadFileLength > getAvailableTotalFileLength()) {
			throw new InvalidFileTotalLengthException("업로드 파일은 총 " + getHumanFileSize(getAvailableTotalFileLength()) + "를 초과할수 없습니다");
		}		
		
		// Reaching this point means every check passed, since each failing check throws.
		if(isAvaliableFile){
            
            String originalName = null;
    		String uuid = null;	
    		String extension = null;
            
            if(deleteImageFiles != null){
            	
            	/**
				 * 삭제되는 파일이 있으면 삭제 해 준다
				 */
            	
				for(int i = 0, length = deleteImageFiles == null ? 0 : deleteImageFiles.length; i < length ; i++){
					// Names are resolved relative to the save directory, and the containment check
					// keeps a name like "../x" from deleting anything outside it.
					File file = new File(dir, deleteImageFiles[i]);
					
					if(isInsideDir(dir, file) && file.isFile()) {
						file.delete();
						deleteBlankDir(file);
					}
				}
			}
            
    		for (int i = 0 ; i < size ; i++) {
    			
    			MultipartFile mFile = files.get(i);
    			if(mFile != null && !mFile.isEmpty()) {
	    			originalName	= mFile.getOriginalFilename();		/** 오리지널 파일명 */
	    			extension		= getExtension(originalName);	    /** 파일확장자 */
	    			// A random UUID with its dashes removed is 32 hex characters, so stored names
	    			// never reuse the client's file name; e.g. group "42" and "a.pdf" give
	    			// "/42/<uuid>.pdf".
	    			uuid 			= UUID.randomUUID().toString().replace("-", "");
	
	    			String webPath  = splitDir(fileGrpNo) + "/" + uuid + (extension == null ? "" : extension);
	    			File file 		= new File(dir, webPath);
	    			File saveDir	= file.getParentFile();
	    			
	    			// Group subdirectories are created on demand before the transfer.
	    			if( !saveDir.isDirectory() ) {
	    				saveDir.mkdirs();
	    			}
	    			mFile.transferTo(file);
	    			databseInsertProcess(originalName, extension, file, webPath, uuid);
    			}
    		}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. The added separator stops "/data/up" from
	 * matching "/data/upload2/x", and the directory itself does not count as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}
	
	protected abstract void databseInsertProcess(String originalName, String extension, File file, String webPath, String uuid) throws Exception;
}
