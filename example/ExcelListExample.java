/*
 * Builds a small xlsx template in a temporary directory, runs the ItemExcel subclass over it with
 * Spring's mock request and response, then saves the response body as download.xlsx and prints the
 * download header and every row of the returned sheet. The template has a header row and one
 * marker row whose cells hold a column name between runs of '#'. The subclass's setCellValue
 * override is given a row index and that column name, and reads the matching entry of ITEMS. The
 * row count passed in must match ITEMS, or the lookup runs off the array.
 */
import com.lanreza.framework.file.DownloadExcelFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * What an application's controller does for an Excel list download, with Spring Test's mock
 * request and response standing in for the servlet container.
 */
public class ExcelListExample {

	/**
	 * Each entry is {name, quantity}, and the quantities mix Integer and Float values.
	 */
	static final Object[][] ITEMS = {{"apple", 1200}, {"pear", 3}, {"fig", 45.5f}};

	/** The application's subclass: data row rowIndex takes item rowIndex. */
	static class ItemExcel extends DownloadExcelFile {
		@Override
		protected void setCellValue(int rowIndex, String columnName, Cell cell) {
			// Any column other than "name" reads index 1, so the "qty" marker in row 2 gets
			// ITEMS[2][1], which is 45.5f.
			setDefaultValue(ITEMS[rowIndex]["name".equals(columnName) ? 0 : 1], columnName, cell);
		}
	}

	public static void main(String[] args) throws Exception {
		File dir = Files.createTempDirectory("excel-example").toFile();
		File template = new File(dir, "items.xlsx");
		// The workbook and the stream are closed here, so the template is fully on disk before
		// makeWorkBookList reads it.
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(template)) {
			Sheet sheet = wb.createSheet();
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("Name");
			header.createCell(1).setCellValue("Qty");
			Row marker = sheet.createRow(1);
			marker.createCell(0).setCellValue("#####name#####");
			marker.createCell(1).setCellValue("#####qty#####");
			wb.write(out);
		}

		MockHttpServletResponse response = new MockHttpServletResponse();
		// ITEMS.length is 3, so rowIndex stays within 0 to 2.
		new ItemExcel().makeWorkBookList(new MockHttpServletRequest(), response, template, "download", ITEMS.length);

		File download = new File(dir, "download.xlsx");
		// The mock response buffers the whole generated workbook; its bytes are read once for the
		// file and again for the printout.
		Files.write(download.toPath(), response.getContentAsByteArray());
		System.out.println("Content-Disposition: " + response.getHeader("Content-Disposition"));
		System.out.println("Written: " + download.getAbsolutePath());
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray()))) {
			// POI's row and cell iterators skip rows and cells that do not exist, so only cells
			// that were written are printed.
			for (Row row : wb.getSheetAt(0)) {
				StringBuilder line = new StringBuilder("row " + row.getRowNum() + ":");
				for (Cell cell : row) line.append(" | ").append(cell);
				System.out.println(line);
			}
		}
	}
}
