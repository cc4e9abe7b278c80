/*
 * Drives DownloadExcelFile through an ItemExcel subclass that draws its cell values from a list of
 * maps. The template helper writes xlsx files into a temporary folder, and sheetOf reads each
 * response body back as a workbook. The list tests check that the marker row is repeated once per
 * item and later rows move down, that gaps and numeric cells in the template survive, and that
 * failures come back as alert scripts with no download header. Map mode and setDefaultValue's
 * handling of types are also covered.
 */
package com.lanreza.framework.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class DownloadExcelFileTest {

	/**
	 * Each test gets a fresh folder, and webRequest roots the servlet context there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An application's download: row i of the list fills the marker cells of data row i. */
	static class ItemExcel extends DownloadExcelFile {
		final List<Map<String, Object>> items;

		ItemExcel(List<Map<String, Object>> items) {
			this.items = items;
		}

		@Override
		protected void setCellValue(int rowIndex, String columnName, Cell cell) {
			// The list position is the data row index, and the marker's column name is the map
			// key. In map mode the single item at index 0 supplies every marker.
			setDefaultValue(items.get(rowIndex).get(columnName), columnName, cell);
		}
	}

	private static Map<String, Object> item(Object name, Object qty) {
		// A HashMap accepts null values, and its keys match the marker names.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", name);
		item.put("qty", qty);
		return item;
	}

	/** A null row or cell is left out of the sheet; a Number makes a numeric cell. */
	private File template(String fileName, Object[]... rows) throws Exception {
		// The array index is the sheet row index, so a null entry leaves a missing row in the
		// sheet.
		File file = new File(tmp.getRoot(), fileName);
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) continue;
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				Object value = rows[i][j];
				// Numbers are stored as doubles, so 2026 is read back as 2026.0. Any other
				// non-null value must be a String, or the cast fails.
				if (value instanceof Number) row.createCell(j).setCellValue(((Number) value).doubleValue());
				else if (value != null) row.createCell(j).setCellValue((String) value);
			}
		}
		// The workbook is written and closed before a test hands the file to makeWorkBookList.
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		wb.close();
		return file;
	}

	private static Sheet sheetOf(MockHttpServletResponse response) throws Exception {
		// Only the first sheet is examined.
		return WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
	}

	private static String text(Sheet sheet, int row, int col) {
		return sheet.getRow(row).getCell(col).getStringCellValue();
	}

	private MockHttpServletRequest webRequest() {
		// The "file:" base makes the context resolve resources under the temporary folder, which
		// the calls that pass a template by name rely on.
		return new MockHttpServletRequest(new MockServletContext("file:" + tmp.getRoot().getAbsolutePath()));
	}

	@Test
	public void makeWorkBookListFillsRowsAboveTheRowsBelow() throws Exception {
		// The header is row 0, the marker row is row 1, and the footers are rows 2 and 3. With 3
		// items the marker row becomes rows 1 to 3, the footers move to rows 4 and 5, and the last
		// row is 3 + 3 - 1 = 5.
		template("list.xlsx", new String[] {"Name", "Qty"}, new String[] {"#####name#####", "#####qty#####"},
				new String[] {"Total", "end"}, new String[] {"Note"});
		ItemExcel excel = new ItemExcel(Arrays.asList(item("apple", 1200), item("pear", 3), item("fig", 45)));
		MockHttpServletResponse response = new MockHttpServletResponse();

		// This overload takes a template name and a download name, and the header is expected to
		// carry "report.xlsx".
		excel.makeWorkBookList(webRequest(), response, "list.xlsx", "report", 3);

		assertTrue(response.getHeader("Content-Disposition").contains("report.xlsx"));
		Sheet sheet = sheetOf(response);
		assertEquals("Name", text(sheet, 0, 0));
		String[] names = {"apple", "pear", "fig"};
		double[] qtys = {1200, 3, 45};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(sheet, i + 1, 0));
			// The Integer quantities come back as numeric cells.
			assertEquals(qtys[i], sheet.getRow(i + 1).getCell(1).getNumericCellValue(), 0);
		}
		assertEquals("Total", text(sheet, 4, 0));
		assertEquals("end", text(sheet, 4, 1));
		assertEquals("Note", text(sheet, 5, 0));
		assertEquals(5, sheet.getLastRowNum());
	}

	@Test
	public void makeWorkBookListReadsTemplatesWithGapsAndNumbers() throws Exception {
		// Row 0 has a numeric cell, rows 1 and 2 are absent, and marker row 3 holds a plain 0 and
		// an empty column 2. With 2 items the data fills rows 3 and 4, and the "Total" footer
		// moves to row 5.
		File file = template("gaps.xlsx", new Object[] {"Name", 2026}, null, null,
				new Object[] {"#####name#####", 0, null, "#####qty#####"}, new Object[] {"Total"});
		ItemExcel excel = new ItemExcel(Arrays.asList(item("apple", 1200), item("pear", 3)));
		MockHttpServletResponse response = new MockHttpServletResponse();

		excel.makeWorkBookList(webRequest(), response, file, 2);

		Sheet sheet = sheetOf(response);
		assertEquals(2026, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);
		String[] names = {"apple", "pear"};
		double[] qtys = {1200, 3};
		for (int i = 0; i < 2; i++) {
			assertEquals(names[i], text(sheet, i + 3, 0));
			// The non-marker 0 in the marker row is repeated into every generated row.
			assertEquals(0, sheet.getRow(i + 3).getCell(1).getNumericCellValue(), 0);
			assertEquals(qtys[i], sheet.getRow(i + 3).getCell(3).getNumericCellValue(), 0);
		}
		assertEquals("Total", text(sheet, 5, 0));
	}

	@Test
	public void makeWorkBookListAnswersWithAlert() throws Exception {
		ItemExcel excel = new ItemExcel(Arrays.asList(item("apple", 1)));
		File list = template("list.xlsx", new String[] {"Name"}, new String[] {"#####name#####"});
		File plain = template("plain.xlsx", new String[] {"Name"}, new String[] {"apple"});

		MockHttpServletResponse noRows = new MockHttpServletResponse();
		// A count of 0 gives the no-data alert in place of a workbook.
		excel.makeWorkBookList(webRequest(), noRows, list, 0);
		assertTrue(noRows.getContentAsString().contains("alert(\"엑세을 작성할 데이터가 존재하지않습니다\")"));

		MockHttpServletResponse missing = new MockHttpServletResponse();
		// No template of this name exists under the context root, so the response carries the
		// missing-template alert.
		excel.makeWorkBookList(webRequest(), missing, "none.xlsx", 1);
		assertTrue(missing.getContentAsString().contains("alert(\"템플릿 파일이 존재하지 않습니다\")"));

		MockHttpServletResponse noMarker = new MockHttpServletResponse();
		// The template has no marker, so the response is an alert and no Content-Disposition
		// header is set.
		excel.makeWorkBookList(webRequest(), noMarker, plain, 1);
		assertTrue(noMarker.getContentAsString().contains("alert(\"템플릿 파일이 올바르지 않습니다\")"));
		assertEquals(null, noMarker.getHeader("Content-Disposition"));
	}

	@Test
	public void makeWorkBookMapFillsEveryMarkerUnderTheTemplateName() throws Exception {
		// The markers are scattered: row 0 column 1, and row 2 column 3, with row 1 absent. Each
		// is filled where it stands, and the download takes the template's file name.
		File file = template("summary.xlsx", new String[] {"Name", "#####name#####"}, null,
				new String[] {"Qty", null, null, "#####qty#####"});
		ItemExcel excel = new ItemExcel(Arrays.asList(item("pear", 3L)));
		MockHttpServletResponse response = new MockHttpServletResponse();

		excel.makeWorkBookMap(webRequest(), response, file);

		assertTrue(response.getHeader("Content-Disposition").contains("summary.xlsx"));
		Sheet sheet = sheetOf(response);
		assertEquals("Name", text(sheet, 0, 0));
		assertEquals("pear", text(sheet, 0, 1));
		assertEquals(3, sheet.getRow(2).getCell(3).getNumericCellValue(), 0);
	}

	@Test
	public void setDefaultValueKeepsTheType() throws Exception {
		ItemExcel excel = new ItemExcel(null);
		XSSFWorkbook wb = new XSSFWorkbook();
		Row row = wb.createSheet().createRow(0);
		// Integer, Long, Float, Double and BigDecimal all become numeric cells; 45.5 is exact in a
		// double, so a delta of 0 holds.
		Object[] numbers = {7, 8L, 45.5f, 2.25d, new BigDecimal("1.5")};
		double[] expected = {7, 8, 45.5, 2.25, 1.5};
		for (int i = 0; i < numbers.length; i++) {
			Cell cell = row.createCell(i);
			excel.setDefaultValue(numbers[i], "n", cell);
			assertEquals(CellType.NUMERIC, cell.getCellType());
			assertEquals(expected[i], cell.getNumericCellValue(), 0);
		}
		Cell bool = row.createCell(10);
		excel.setDefaultValue(Boolean.TRUE, "b", bool);
		assertEquals(CellType.BOOLEAN, bool.getCellType());
		assertTrue(bool.getBooleanCellValue());

		Cell other = row.createCell(11);
		// A Short is expected as the text "3", so not every Number gives a numeric cell.
		excel.setDefaultValue((short) 3, "s", other);
		assertEquals(CellType.STRING, other.getCellType());
		assertEquals("3", other.getStringCellValue());

		Cell untouched = row.createCell(12);
		untouched.setCellValue("keep");
		// A null value leaves the cell's existing content in place.
		excel.setDefaultValue(null, "x", untouched);
		assertEquals("keep", untouched.getStringCellValue());
		wb.close();
	}
}
