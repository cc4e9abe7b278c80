/*
 * Stores uploaded files for fixed form fields, one slot per index, and records each stored
 * relative path, and optionally the original name, into either a JSON object or a parameter map.
 * The subclass supplies parallel arrays: upload field names, record keys for the path and the
 * original name, and the request parameters that carry the "Y" delete flag and the old path. Every
 * file is validated before any deletion or write. Then flagged old files are deleted and their
 * keys cleared, and finally the new files are saved and their keys set.
 */
package com.lanreza.framework.file;

import com.alibaba.fastjson.JSONObject;
import com.lanreza.framework.config.TyphoonSolutionConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 파일업로드 처리
 * 
 *
 */
public abstract class FileUploader extends FileUploadCommon {

	private final Logger LOGGER = LoggerFactory.getLogger("WEB_LOG");
	
	private Map<String, Object> parameter;
	
	private JSONObject json;
	
	public FileUploader(TyphoonSolutionConfig typhoonSolutionConfig, Map<String, Object> parameter) {
		super(typhoonSolutionConfig);
		// A null map is replaced with an empty one so the puts in upload have a target.
		this.parameter = parameter;
		
		if(this.parameter == null) {
			this.parameter = new HashMap<String, Object>();
		}
	}
	
	public FileUploader(TyphoonSolutionConfig typhoonSolutionConfig, JSONObject json) {
		
		super(typhoonSolutionConfig);
		// The map stays null here, so writes go to the JSON object and getParameterMap returns
		// null.
		this.json = json;
	}	
	
	public Map<String, Object> getParameterMap() {
		return parameter;
	}
	
	public void upload(MultipartHttpServletRequest mrequest, HttpServletResponse response, String primaryKey) throws InvalidFileExtensionException, InvalidFileLengthException, InvalidFileTotalLengthException, IOException {

		String[] imageFiles 		= getImageFiles();
		String[] dbFieldes 			= getDbFieldes();
		String[] dbOriFields 		= getDbOriFieldes();
		String[] deleteImageFiles 	= getDeleteImageFiles();
		String[] oldImageFiles 		= getOldImageFiles();
		
		Map<String,MultipartFile> files = mrequest.getFileMap();
		
		File root = getRootDir(mrequest);
		File dir = new File(root, getSaveWebDirRootPath());
		
		boolean isAvaliableFile = true;
		long totalUploadFileLength = 0;
		
		// Each index i ties imageFiles[i] to dbFieldes[i], dbOriFields[i], deleteImageFiles[i] and
		// oldImageFiles[i], so the arrays must line up slot by slot.
		for (int i = 0 ; i < imageFiles.length ; i++) {
			
			MultipartFile mFile = files.get(imageFiles[i]);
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
		
		if(isAvaliableFile){
            
            String extension = null;
            
            if(deleteImageFiles != null){
            	
            	/**
				 * 삭제되는 썸네일이 있으면 삭제 해 준다
				 */
            	
				for(int i = 0; i < deleteImageFiles.length ; i++){
					String OLD_IMAGE_THUMB = mrequest.getParameter(oldImageFiles[i]);
					String DELETE_FILE_CONFIRM = mrequest.getParameter(deleteImageFiles[i]);
					
					// A file is removed only when its flag parameter equals "Y" in any letter case
					// and the old path is non-empty. The record keys are cleared even if no file
					// existed at that path.
					if(DELETE_FILE_CONFIRM!=null && DELETE_FILE_CONFIRM.equalsIgnoreCase("Y")) {
						
						if(OLD_IMAGE_THUMB != null && OLD_IMAGE_THUMB.length() > 0) {
							
							File file = new File(dir, OLD_IMAGE_THUMB);
							
							if(isInsideDir(dir, file) && file.isFile()) {
								file.delete();
								deleteBlankDir(file);
							}
							
							(json != null ? json : parameter).put(dbFieldes[i], null);
							
							if(dbOriFields != null) {
								(json != null ? json : parameter).put(dbOriFields[i], null);
							}
						}
					}
				}
			}
            
			// Deletion runs first because new names are fixed per key and slot. A replacement with
			// the same extension lands on the old path, and deleting afterwards would remove it.
			if(imageFiles !=null) {
				for (int i = 0 ; i < imageFiles.length ; i++) {
					
					MultipartFile mFile = files.get(imageFiles[i]);
					if(mFile != null && !mFile.isEmpty()) {
						extension = getExtension(mFile.getOriginalFilename());
						// The last chunk of the split key becomes the file name prefix: key
						// "1234567", slot 0 and ".png" give "/123456/7_1.png", while key "42"
						// gives "/42_1.png" directly in the save directory.
						String webPath  = splitDir(primaryKey, 6) + "_" + (i + 1) + (extension == null ? "" : extension);
						File file 		= new File(dir, webPath);
						File saveDir	= file.getParentFile();
						
						if( !saveDir.isDirectory() ) {
							saveDir.mkdirs();
						}
						mFile.transferTo(file);
						
						System.out.println("dbFieldes[i]:" + dbFieldes[i]);
						System.out.println("webPath:" + webPath);
						
						(json != null ? json : parameter).put(dbFieldes[i], webPath);
						
						if(dbOriFields != null) {
							(json != null ? json : parameter).put(dbOriFields[i], mFile.getOriginalFilename());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same containment rule as the drag-and-drop uploader: canonical paths plus a trailing
	 * separator, so a sibling directory that shares the prefix is not treated as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}
	
	protected abstract String[] getImageFiles();
	
	protected abstract String[] getDbFieldes();	
	
	protected abstract String[] getDbOriFieldes();
	
	protected abstract String[] getOldImageFiles();	
}
