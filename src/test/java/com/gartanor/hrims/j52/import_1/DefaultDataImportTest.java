/*
 * Builds an export file the same way the export side does and reads it back through
 * DefaultDataImport.validate, checking the result code for each case. exportFile zips one table
 * XML, adds the depict and a description file through ExportUtil, and encrypts the whole file with
 * J52FileSecurity under the given key. It then wraps the encrypted bytes in Java serialization.
 * validate gives a fresh importer the file and the three choices it is checked against. The tests
 * change one choice at a time, then the key, then the format, and last call importData with no
 * file at all.
 */
package com.gartanor.hrims.j52.import_1;

import static org.junit.Assert.assertEquals;

import com.gartanor.hrims.j52.export.ExportDepict;
import com.gartanor.hrims.j52.export.util.ExportUtil;
import com.gartanor.hrims.j52.security.J52FileSecurity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export file as the export flows write it (zip of table XMLs, the depict before it, the
 * description file before that, all encrypted with ExportUtil.get123()) read back by the import.
 */
public class DefaultDataImportTest {

	/**
	 * TemporaryFolder hands each test its own files and deletes them afterwards, so the zip and
	 * the description file built by exportFile never outlive a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** DataExportFlow's file: zipFiles, writeDepict, writeDescriptionFile, then encrypted */
	private byte[] exportFile(String key) throws Exception {
		ExportUtil util = new ExportUtil();
		File out = tmp.newFile();
		// The table XML is encoded as GB2312 to match the encoding it declares. It holds one table
		// with one row, zipped into out under the single name in the array.
		util.zipFiles(new String[] { "J5201001" }, Arrays.asList(new Object[] {
				"<?xml version=\"1.0\" encoding=\"GB2312\"?><export><table tableID=\"J5201001\"><rows><row _ROWSID=\"1\" _J1=\"5\"/></rows></table></export>".getBytes("GB2312") }),
				out.getPath());
		ExportDepict depict = new ExportDepict();
		depict.setUnitID("001");
		depict.setRptID("J52");
		// The depict's report, date and unit are the values the VALID case passes to validate;
		// each mismatch case differs from them in exactly one value.
		depict.setDate(2024);
		util.writeDepict(out, depict);
		File desc = tmp.newFile();
		FileOutputStream fos = new FileOutputStream(desc);
		fos.write("<?xml version=\"1.0\" encoding=\"GB2312\"?><rpts/>".getBytes());
		fos.close();
		// The description file is written after zipFiles and writeDepict, the last of the three
		// writes into out.
		util.writeDescriptionFile(desc, out);
		// getBytes reads the whole assembled file, which is then encrypted with the key under
		// test. The first test passes get123(); the second passes a different string, which must
		// end in BAD_FILE.
		byte[] encrypted = new J52FileSecurity().encryptFile(key, util.getBytes(out));
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// The encrypted bytes are written as one serialized byte[] object, so the import file is
		// an object stream rather than raw cipher text. Unwrapped plain bytes are therefore
		// refused as well.
		oos.writeObject(encrypted);
		oos.close();
		return bos.toByteArray();
	}

	private int validate(byte[] file, String rptID, int date, String unitID) {
		// A new importer for every call, so no file or choice from an earlier call carries over
		// into the next result.
		IDataImport imp = new DefaultDataImport();
		imp.setImportFile(new ByteArrayInputStream(file));
		imp.setRptID(rptID);
		imp.setDate(date);
		imp.setCollectUnitID(unitID);
		return imp.validate();
	}

	@Test
	public void theExportedFileIsReadBackAndCheckedAgainstTheChoice() throws Exception {
		byte[] file = exportFile(new ExportUtil().get123());
		assertEquals(DefaultDataImport.VALID, validate(file, "J52", 2024, "001"));
		assertEquals(DefaultDataImport.OTHER_RPT, validate(file, "J53", 2024, "001"));
		assertEquals(DefaultDataImport.OTHER_DATE, validate(file, "J52", 2023, "001"));
		assertEquals(DefaultDataImport.OTHER_UNIT, validate(file, "J52", 2024, "002"));
	}

	@Test
	public void aFileOfAnotherKeyOrFormatIsRefused() throws Exception {
		assertEquals(DefaultDataImport.BAD_FILE, validate(exportFile("another key"), "J52", 2024, "001"));
		assertEquals(DefaultDataImport.BAD_FILE, validate("PK plain zip".getBytes(), "J52", 2024, "001"));
	}

	@Test(expected = DataImportException.class)
	public void importWithoutAValidFileIsRefused() throws Exception {
		// The importer has no file set and validate was never called, so importData must throw
		// DataImportException instead of importing anything.
		new DefaultDataImport().importData();
	}
}
