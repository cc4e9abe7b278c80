/*
 * Fills the first sheet of an Excel template and streams it as an attachment. Cells whose text
 * starts and ends with ##### are markers: the text without the ##### is the column name passed to
 * the subclass hook setCellValue, and the hook writes the real value, possibly through
 * setDefaultValue. Map mode fills every marker cell as record 0. List mode takes the first row
 * that holds a marker as a pattern, copies it so there is one row per record and fills each row
 * with its record index. Overloads given a String resolve it against the web root, and a null
 * download name falls back to the template's file name. A missing template, no data or no marker
 * row produces an alert script instead of a file.
 */
package com.lanreza.framework.file;

import com.lanreza.framework.STRINGUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * xlsx 엑셀양식 파일을 이용하여 엑셀파일 다운로드 기능 제공
 */
@SuppressWarnings("deprecation")
public abstract class DownloadExcelFile {
	
	/*
	 *   리스트/그리드 형태의 데이터를 제공하는 엑셀파일 다운로드
	 *   request  [String, int] : 웹 루트 기준 엑셀양식파일 경로, 생성할 행의 개수
	 *   response [    ]        : 다운로드 파일명은 양식파일명
 	 */
	public void makeWorkBookList(HttpServletRequest request,HttpServletResponse response,String originalFile,int dataRowLength) throws Exception {
		
		// getRealPath("/") gives the deployed web root on disk, and originalFile is resolved
		// relative to it.
		File rootDir = new File(request.getSession().getServletContext().getRealPath("/"));
		File originalXlsFile = new File(rootDir, originalFile);
		// A null download name means the template's own file name is used.
		makeWorkBookList(request, response, originalXlsFile, null, dataRowLength);
	}
	
	/*
	 *   리스트/그리드 형태의 데이터를 제공하는 엑셀파일 다운로드
	 *   request  [File, int] : 엑셀양식파일, 생성할 행의 개수 
	 *   response [    ]      : 다운로드 파일명은 양식파일명
	 */	
	public void makeWorkBookList(HttpServletRequest request,HttpServletResponse response,File originalXlsFile,int dataRowLength) throws Exception {
		
		makeWorkBookList(request, response, originalXlsFile, null, dataRowLength);
	}
	
	
	/*
	 *   리스트/그리드 형태의 데이터를 제공하는 엑셀파일 다운로드
	 *   request  [String, String, int] : 웹 루트 기준 엑셀양식파일 경로, 다운로드 파일명, 생성할 행의 개수 
	 */
	public void makeWorkBookList(HttpServletRequest request,HttpServletResponse response,String originalFile,String xlsFileName,int dataRowLength) throws Exception {
		
		File rootDir = new File(request.getSession().getServletContext().getRealPath("/"));
		File originalXlsFile = new File(rootDir, originalFile);
		makeWorkBookList(request, response, originalXlsFile,xlsFileName, dataRowLength);
	
	}
	
	public void makeWorkBookMap(HttpServletRequest request,HttpServletResponse response,String originalFile) throws Exception {
		
		File rootDir = new File(request.getSession().getServletContext().getRealPath("/"));
		File originalXlsFile = new File(rootDir, originalFile);
		makeWorkBookMap(request, response, originalXlsFile, null);
	}
	
	public void makeWorkBookMap(HttpServletRequest request,HttpServletResponse response,File originalXlsFile) throws Exception {
		
		makeWorkBookMap(request, response, originalXlsFile, null);
	}
	
	/*
	 *   각각 지정한 셀의 데이터를 제공하는 엑셀파일 다운로드
	 *   request  [String, String] : 웹 루트 기준 엑셀양식파일 경로, 다운로드 파일명 
	 */
	public void makeWorkBookMap(HttpServletRequest request,HttpServletResponse response,String originalFile,String xlsFileName) throws Exception {
		
		File rootDir = new File(request.getSession().getServletContext().getRealPath("/"));
		File originalXlsFile = new File(rootDir, originalFile);
		makeWorkBookMap(request, response, originalXlsFile,xlsFileName);	
	}
	
	public void makeWorkBookMap(HttpServletRequest request, HttpServletResponse response, File originalXlsFile, String xlsFileName) throws Exception {		
		if (originalXlsFile !=null && originalXlsFile.isFile()) {
			
			if(xlsFileName==null) xlsFileName =originalXlsFile.getName();
			
			FileInputStream fis = null;
			Workbook wb= null;
			
			try {
								
				fis = new FileInputStream(originalXlsFile);
				// WorkbookFactory.create detects the workbook format from the stream contents, so
				// the file extension does not decide it.
				wb = WorkbookFactory.create(fis);
						
				// Only the first sheet is scanned and filled.
				Sheet sheet = wb.getSheetAt(0);						
				Row row = null;
				
				// Last row index + 1, so rows after empty rows are visited too.
				int rows = sheet.getLastRowNum() + 1;
				int cells;
				for(int i=0; i<rows; i++) {
					row = sheet.getRow(i);
					
					if(row !=null) {
						
						cells = row.getLastCellNum();
						// Last cell index + 1, so cells after empty cells are visited too; getCell
						// beyond the end returns null.
						for(int j=0; j<=cells; j++) {
									
							Cell cell = row.getCell(j);
							if(cell !=null){
								
								if(cell.getCellType() == CellType.STRING) {
									
									String value = cell.getStringCellValue();
									
									// "#####price#####" gives the column name "price". Text that
									// is just "#####" also matches and gives an empty name.
									if(value.startsWith("#####")&&value.endsWith("#####")){
										
										// The marker text is cleared first, so a cell the subclass
										// does not write ends up blank instead of showing the
										// marker.
										cell.setCellType(CellType.BLANK);
										// Map mode has a single record, so the row index is always
										// 0.
										setCellValue(0,STRINGUtil.replace(value, "#####", ""), cell);
										
									}
								}
							}
						}
					}
				}
				
				// The headers are set before the workbook bytes go to the output stream, because
				// writing the body can commit the response.
				download(request, response, xlsFileName);			
				wb.write(response.getOutputStream());
									
			}catch(Exception e) {
				// The exception is rethrown after the finally block has closed the workbook and
				// the stream.
				throw e;
			}finally {
				
				if(wb!=null) {
					try {
						// A failure on close is ignored so it cannot replace the original
						// exception or spoil a download that was already written.
						wb.close();
					}catch(Exception e) {
						
					}
				}
				if(fis!=null) {
					try {
						fis.close();
					}catch(Exception e) {
						
					}
				}
			}
			
		}else {
			// Without a readable template file, the client gets an alert script instead of a file.
			writeErrorMessage(response, "템플릿 파일이 존재하지 않습니다");
		}
	}
	
	/*
	 *   리스트/그리드 형태의 데이터를 제공하는 엑셀파일 다운로드
	 *   request  [File, String, int] : 엑셀양식파일, 다운로드 파일명, 생성할 행의 개수 
	 */
	public void makeWorkBookList(HttpServletRequest request, HttpServletResponse response, File originalXlsFile, String xlsFileName, int dataRowLength) throws Exception {
		
		if (originalXlsFile !=null && originalXlsFile.isFile()) {
			
			if(xlsFileName==null) xlsFileName =originalXlsFile.getName();
			FileInputStream fis = null;
			Workbook wb= null;
			
			try {
				
				fis = new FileInputStream(originalXlsFile);
				wb = WorkbookFactory.create(fis);		
				
				Sheet sheet = wb.getSheetAt(0);						
				Row row = null;
				Row rowItem =null;
				
				int rows = sheet.getLastRowNum() + 1;
				int cols ;
				int rowNo = -1;
				
				// 표식(#####)이 있는 첫 번째 행을 찾으면 탐색 종료
				rowLoop:
				for(int i=0; i<rows; i++) {
					row = sheet.getRow(i);
					
					if(row !=null) {
						cols = row.getLastCellNum();
						for(int j=0; j<=cols; j++) {
							Cell cell = row.getCell(j);
							if(cell !=null && cell.getCellType() == CellType.STRING){
								String value = cell.getStringCellValue();
								if(value.startsWith("#####")&&value.endsWith("#####")){
									// rowNo stays -1 when no cell in the sheet carries a marker,
									// and that case is checked below.
									rowNo = i;
									rowItem = row;
									break rowLoop;
								}							
							}
						}
					}
				}
				
				// The row count is checked only after the template has been opened; zero or a
				// negative count sends an alert and no file.
				if(dataRowLength<=0) {
					writeErrorMessage(response, "엑세을 작성할 데이터가 존재하지않습니다");
				}else {
					
					// ROWWRITE
					if( rowNo >=0) {
						// The sheet is changed in memory; the template file on disk is left as it
						// was.
						writeRowsForeach(wb, sheet, rowItem, rowNo, dataRowLength);
						download(request, response, xlsFileName);			
						wb.write(response.getOutputStream());
					}else {
						// A template without a marker row is rejected with an alert.
						writeErrorMessage(response, "템플릿 파일이 올바르지 않습니다");
					}					
				}
									
			}catch(Exception e) {
				throw e;
			}finally {
				if(wb!=null) {
					try {
						wb.close();
					}catch(Exception e) {}
				}
				if(fis!=null) {
					try {
						fis.close();
					}catch(Exception e) {}
				}
			}			
		}else {
			writeErrorMessage(response, "템플릿 파일이 존재하지 않습니다");
		}
	}


	
	private void download(HttpServletRequest request, HttpServletResponse response, String xlsFileName) throws Exception {
		
		response.setHeader("Content-Type","application/vnd.ms-excel");
		response.setHeader("Content-Transfer-Encoding","binary;");
		response.setHeader("Pragma","no-cache;");
		response.setHeader("Expires","-1;");
				
		// The check ignores case: "Report.XLSX" is kept, "report" becomes "report.xlsx" and
		// "data.xls" becomes "data.xls.xlsx".
		if(!xlsFileName.toLowerCase().endsWith(".xlsx")) xlsFileName +=".xlsx"; 
		
		// The User-Agent decides how the file name is encoded, and the first matching branch wins.
		// MSIE and unknown agents get URL encoding with '+' turned into %20, so "my report.xlsx"
		// becomes "my%20report.xlsx". Firefox, Opera and Chrome get the UTF-8 bytes re-read as
		// ISO-8859-1, so the raw bytes go into the header.
		String header = request.getHeader("User-Agent");
		if(header == null) header = "";
		        		
		if(header.contains("MSIE")){
			String docName = URLEncoder.encode(xlsFileName,"UTF-8").replaceAll("\\+", "%20");
			response.setHeader("Content-Disposition","attachment;filename="+docName+";");
		}else if(header.contains("Firefox")){
		    String docName = new String(xlsFileName.getBytes("UTF-8"),"ISO-8859-1");
		    response.setHeader("Content-Disposition","attachment; filename=\"" + docName + "\"");
		}else if(header.contains("Opera")) {
		    String docName = new String(xlsFileName.getBytes("UTF-8"), "ISO-8859-1");
		    response.setHeader("Content-Disposition", "attachment; filename=\"" + docName + "\"");
		}else if(header.contains("Chrome")) {
		    String docName = new String(xlsFileName.getBytes("UTF-8"), "ISO-8859-1");
		    response.setHeader("Content-Disposition", "attachment; filename=\"" + docName + "\"");
		}else{
		    String docName = URLEncoder.encode(xlsFileName,"UTF-8").replaceAll("\\+", "%20");
		    response.setHeader("Content-Disposition", "attachment; filename=\"" + docName + "\"");
		}
		
	}
	
	private void removeRow(Sheet sheet, Row row) throws Exception  {
		removeRow(sheet, row.getRowNum());
	}

	/**
	 * With lastRowNum 10 and rowNo 4, rows 5 to 10 move up to rows 4 to 9, overwriting row 4. If
	 * rowNo is the last row, that row is removed directly.
	 */
	private void removeRow(Sheet sheet, int rowNo) throws Exception {
		
		int lastRowNum = sheet.getLastRowNum();
		if(rowNo>= 0 && rowNo < lastRowNum) {
			sheet.shiftRows(rowNo+1, lastRowNum, -1);
		}
		if(rowNo == lastRowNum) {
			Row removingRow = sheet.getRow(rowNo);
			if(removingRow != null) {
				sheet.removeRow(removingRow);
			}
		}
	}

	/**
	 * Sends a minimal HTML alert script. The flush commits the response, so no file can follow it.
	 */
	private void writeErrorMessage(HttpServletResponse response, String message) throws IOException {

		response.setContentType("text/html; charset=UTF-8");

		StringBuilder buffer = new StringBuilder();
		buffer.append("<script language=\"javascript\">\r\n");
		buffer.append("alert(\"" + message + "\");\r\n");
		buffer.append("</script>\r\n");

		PrintWriter out = response.getWriter();
		out.println(buffer.toString());
		out.flush();
	}
	
	/**
	 * Inserts a copy of sourceRow at destinationRowNum, pushing any existing rows down. It copies
	 * the style, comment, hyperlink, type and value of each cell, then repeats the merged regions
	 * that start on the source row.
	 */
	private Row copyRow(Workbook workbook, Sheet worksheet, Row sourceRow, int destinationRowNum) {
		// Get the new row
		Row newRow = worksheet.getRow(destinationRowNum);
		
		// If the row exist in destination, push down the rows from the destination to the last row by 1, then create a new row
		if (newRow != null) {
			// Rows from the destination to the end of the sheet move down one, so nothing already
			// there is overwritten.
			worksheet.shiftRows(destinationRowNum, worksheet.getLastRowNum(), 1);
		}
		newRow = worksheet.createRow(destinationRowNum);
		
		// Loop through source columns to add to new row
		for (int i = 0; i < sourceRow.getLastCellNum(); i++) {
			// Grab a copy of the old/new cell
			Cell oldCell = sourceRow.getCell(i);
			Cell newCell = newRow.createCell(i);
			
			// The row height comes from the source row.
			newRow.setHeight(sourceRow.getHeight());
			
			// If the old cell is null jump to next cell
			if (oldCell == null) {
				// The empty cell created above stays in the row; only the local reference is
				// cleared.
				newCell = null;
				continue;
			}
			
			// Copy style from old cell and apply to new cell
			newCell.setCellStyle(oldCell.getCellStyle());
			
			// If there is a cell comment, copy
			if (oldCell.getCellComment() != null) {
				newCell.setCellComment(oldCell.getCellComment());
			}
			
			// If there is a cell hyperlink, copy
			if (oldCell.getHyperlink() != null) {
				newCell.setHyperlink(oldCell.getHyperlink());
			}
			
			// Set the cell data type
			newCell.setCellType(oldCell.getCellType());
			
			// Set the cell data value
			switch (oldCell.getCellType()) {
				case BLANK:
					// POI returns an empty string for a blank cell, so the copy holds "".
					newCell.setCellValue(oldCell.getStringCellValue());
					break;
				case BOOLEAN:
					newCell.setCellValue(oldCell.getBooleanCellValue());
					break;
				case FORMULA:
					newCell.setCellFormula(oldCell.getCellFormula());
					break;
				case NUMERIC:
					newCell.setCellValue(oldCell.getNumericCellValue());
					break;
				case STRING:
					newCell.setCellValue(oldCell.getRichStringCellValue());
					break;
				case _NONE:
					newCell.setCellValue(oldCell.getRichStringCellValue());
					break;
				
			}
		}
		
		// Loop through sheet merged regions and add it to new row
		for (int i = 0; i < worksheet.getNumMergedRegions(); i++) {
			CellRangeAddress cellRangeAddress = worksheet.getMergedRegion(i);
			// Only regions whose first row is the source row are copied; they keep their column
			// span and row height. For example, a region over rows 3–4 and columns 0–2 copied to
			// row 7 becomes rows 7–8, columns 0–2.
			if (cellRangeAddress.getFirstRow() == sourceRow.getRowNum()) {
				CellRangeAddress newCellRangeAddress = new CellRangeAddress(newRow.getRowNum(),
						(newRow.getRowNum() + (cellRangeAddress.getLastRow() - cellRangeAddress.getFirstRow())),
						cellRangeAddress.getFirstColumn(),
						cellRangeAddress.getLastColumn());
				worksheet.addMergedRegion(newCellRangeAddress);
			}
		}
		
		return newRow;
	}
	
	/**
	 * Makes the copies before the pattern row is filled, so every copy still carries the #####
	 * markers; filling the pattern row first would leave nothing to copy. With rowNo 5 and
	 * dataRowLength 3, copies go to rows 6 and 7 with indexes 1 and 2, and row 5 is filled last
	 * with index 0.
	 */
	private void writeRowsForeach(Workbook workbook,Sheet worksheet,Row designedRow, int rowNo, int dataRowLength) {
		int i=0, j=0;
		Row rowLast = null;
		if(dataRowLength >0) {
			for(i=1; i < dataRowLength; i++) {
				rowLast = copyRow(workbook,worksheet,designedRow,rowNo+i);
				// copyRow creates a cell at every index below the source's last cell number, so
				// this count covers every column of the copy.
				int length = rowLast.getPhysicalNumberOfCells();
				for(j=0; j < length; j++) {
					Cell cell = rowLast.getCell(j);
					if(cell !=null && cell.getCellType() == CellType.STRING){
						String value = cell.getStringCellValue();
						if(value.startsWith("#####")&&value.endsWith("#####")){
							
							// The marker text is cleared before the subclass writes the value for
							// record i.
							cell.setCellType(CellType.BLANK);
							setCellValue(i,STRINGUtil.replace(value, "#####", ""), cell);
						}						
					}
				}
			}
			
			// The pattern row itself holds record 0.
			rowLast = designedRow;
			
			int length = rowLast.getLastCellNum();
			for(j=0; j < length; j++) {
				Cell cell = rowLast.getCell(j);
				if(cell !=null && cell.getCellType() == CellType.STRING){
					String value = cell.getStringCellValue();
					
					if(value.startsWith("#####")&&value.endsWith("#####")){
						
						cell.setCellType(CellType.BLANK);
						setCellValue(0,STRINGUtil.replace(value, "#####", ""), cell);
						
					}						
				}
			}
		}	
	}

	/**
	 * Only Integer, Long, BigDecimal, Float and Double count as numbers; Short, Byte or BigInteger
	 * go to the text branch of setDefaultValue.
	 */
	public boolean isNumberValue(Object obj){
		if(obj instanceof Integer || obj instanceof Long || obj instanceof BigDecimal || obj instanceof Float || obj instanceof Double ){
			return true;
		}
		return false;
	}
	
	/**
	 * Writes obj with a cell type that matches it, and a null obj leaves the cell as it is.
	 * Numbers get the "#,##0" format, so 1234567 shows as 1,234,567 and fractions show rounded.
	 * The format is set on the style object the cell already uses, so every cell that shares that
	 * style shows it too.
	 */
	public void setDefaultValue(Object obj, String columnName,Cell cell){
		
		if(obj!=null){
			if(isNumberValue(obj)){
				
				cell.setCellType(CellType.NUMERIC);
				
				DataFormat format = cell.getSheet().getWorkbook().createDataFormat(); 
				cell.getCellStyle().setDataFormat(format.getFormat("#,##0"));
				
				if(obj instanceof Integer){
					cell.setCellValue((Integer)obj);
				}else if(obj instanceof Long){
					cell.setCellValue((Long)obj);
				}else if(obj instanceof Float){
					cell.setCellValue((Float)obj);
				}else if(obj instanceof Double){
					cell.setCellValue((Double)obj);
				}else{
					// A BigDecimal is stored as a double, since a cell holds numbers only as
					// doubles.
					cell.setCellValue(((BigDecimal)obj).doubleValue());
				}
			}else if(obj instanceof Boolean){
				cell.setCellType(CellType.BOOLEAN);
				cell.setCellValue((Boolean)obj);
			}else{
				cell.setCellType(CellType.STRING);
				cell.setCellValue(obj.toString());
			}
		}
		
	}
	

	/**
	 * Subclass hook. rowIndex is the 0-based record number, columnName is the marker text without
	 * the #####, and the cell has already been blanked.
	 */
	protected abstract void setCellValue(int rowIndex, String columnName, Cell cell);
	
}
