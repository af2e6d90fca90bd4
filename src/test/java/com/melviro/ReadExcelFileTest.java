/*
 * Tests ReadExcelFile end to end: main runs in a child JVM, ReadCSV parses a sample .xls export
 * into a Vector of row Vectors holding HSSFCell objects, and insertDataIntoDB turns those rows
 * into dataInfo records. The database tests share tables reached through JNDI. Each one first
 * calls reset for its patient id, then seeds a userInfo row where it needs one, and reads the
 * stored rows back as space-joined strings to compare.
 */
package com.melviro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.junit.jupiter.api.Test;

class ReadExcelFileTest {

	private static final String SAMPLE = "stubs/Raw_Data_Export.xls";

	@Test
	void mainReadsTheExportInTheWorkingFolderAndPrintsTheDate() throws Exception {
		// The child uses the same java binary and classpath, and runs in the stubs folder so main
		// finds the export by its relative name; stderr is merged, so any stack trace adds lines
		// and fails the two-line check.
		Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "com.melviro.ReadExcelFile")
				.directory(new File("stubs")).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the child cannot stall on a full pipe.
		String[] lines = new String(run.getInputStream().readAllBytes()).split("\n");
		assertEquals(0, run.waitFor());
		assertEquals(2, lines.length, String.join("\n", lines));
		assertEquals("inside ReadCSV", lines[0]);
		// Matches the Date.toString layout, for example "Tue Mar 05 14:02:11 UTC 2024".
		assertTrue(lines[1].matches("\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} \\S+ \\d{4}"), lines[1]);
	}

	@Test
	void readCsvGivesTheStoredRowsOfTheFirstSheetWithTheirDefinedCells() {
		// Row 0 is the header, rows 1 and 2 hold data, and row 3 holds totals.
		Vector rows = ReadExcelFile.ReadCSV(SAMPLE);
		assertEquals(4, rows.size());
		assertEquals("Date", cell(rows, 0, 0).getStringCellValue());
		assertEquals("Steps", cell(rows, 0, 10).getStringCellValue());
		for (int row = 1; row <= 2; row++) {
			// Data rows define all 22 cells, so a cell's position in the Vector equals its column
			// index.
			assertEquals(22, ((Vector) rows.get(row)).size());
			for (int col = 0; col < 22; col++) {
				assertEquals(col, cell(rows, row, col).getColumnIndex());
			}
		}
		assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0), cell(rows, 2, 0).getLocalDateTimeCellValue());
		assertEquals(6135.0, cell(rows, 2, 10).getNumericCellValue());
		// the totals row holds only its defined cells, packed to the front
		assertEquals(3, ((Vector) rows.get(3)).size());
		assertEquals("Total", cell(rows, 3, 0).getStringCellValue());
		// The totals row's third cell sits at position 2 but column 17, so positions there differ
		// from columns.
		assertEquals(17, cell(rows, 3, 2).getColumnIndex());
	}

	@Test
	void readCsvGivesNoRowsForAMissingFile() {
		assertTrue(ReadExcelFile.ReadCSV("no-such-export.xls").isEmpty());
	}

	@Test
	void insertWritesEachDataRowForThePatientAndTheirDoctor() throws Exception {
		reset("test-patient");
		update("INSERT INTO userInfo (user_Id, docId) VALUES (?, ?)", "test-patient", "test-doctor");
		Vector rows = ReadExcelFile.ReadCSV(SAMPLE);
		// a row of ten cells before the data rows is skipped, not read past its end
		rows.add(1, new Vector(((Vector) rows.get(1)).subList(0, 10)));
		ReadExcelFile.insertDataIntoDB(rows, "test-patient");
		// Each string holds the twelve dataInfo columns in table order; 6135.0 is the Steps cell
		// read above.
		assertEquals(List.of(
				"2192.0 8412.0 420.0 395.0 164.0 610.0 41.0 12.0 3.0 2024-03-04 00:00:00.000 test-patient test-doctor",
				"2065.0 6135.0 455.0 430.0 118.0 655.0 27.0 6.0 0.0 2024-03-05 00:00:00.000 test-patient test-doctor"),
				dataInfo("test-patient"));
	}

	@Test
	void insertWritesNothingAndThrowsWhenTheUploadFails() throws Exception {
		reset("unknown-patient");
		// No userInfo row exists for this id, and the call must throw and store nothing.
		assertThrows(RuntimeException.class,
				() -> ReadExcelFile.insertDataIntoDB(ReadExcelFile.ReadCSV(SAMPLE), "unknown-patient"));
		assertEquals(List.of(), dataInfo("unknown-patient"));
		// text in the date cell of the second data row: the first data row is not kept either
		reset("test-patient");
		update("INSERT INTO userInfo (user_Id, docId) VALUES (?, ?)", "test-patient", "test-doctor");
		Vector rows = ReadExcelFile.ReadCSV(SAMPLE);
		((Vector) rows.get(2)).set(0, cell(rows, 0, 0));
		assertThrows(RuntimeException.class, () -> ReadExcelFile.insertDataIntoDB(rows, "test-patient"));
		assertEquals(List.of(), dataInfo("test-patient"));
	}

	private static HSSFCell cell(Vector rows, int row, int position) {
		return (HSSFCell) ((Vector) rows.get(row)).get(position);
	}

	private static Connection connect() throws Exception {
		// Each helper call opens and closes its own connection from this JNDI name.
		return ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/TestDB")).getConnection();
	}

	private static void reset(String patientId) throws Exception {
		// Clearing both tables keeps earlier runs from leaking rows into the comparisons.
		update("DELETE FROM userInfo WHERE user_Id = ?", patientId);
		update("DELETE FROM dataInfo WHERE userId = ?", patientId);
	}

	private static void update(String sql, String... values) throws Exception {
		try (Connection conn = connect(); PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setString(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}

	private static List<String> dataInfo(String patientId) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection conn = connect(); PreparedStatement st = conn.prepareStatement(
				"SELECT * FROM dataInfo WHERE userId = ? ORDER BY dataOfData")) {
			st.setString(1, patientId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				for (int col = 1; col <= 12; col++) {
					// SQL NULL comes back as null, which String.join writes as "null".
					values.add(rs.getString(col));
				}
				rows.add(String.join(" ", values));
			}
		}
		return rows;
	}
}
