/*
 * Writes a mapping file with one mapping, reads it with AnalyseFileXMLParse, and hands the mapping
 * to ConfigMappingParse.getCellProps. getCellProps pairs the mapping's row with each column and
 * turns each pair into a CellProp carrying an expression. The first test fixes the expression each
 * column type gives and the order of the cells. The second shows that a file that does not exist
 * gives an empty list rather than an error.
 */
package com.gartanor.hrims.j62.stat.analyse;

import static org.junit.Assert.assertEquals;

import com.gartanor.hrims.j62.stat.analyse.xml.AnalyseFileXMLParse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Statistics analysis: a mapping file read, each row paired with each column into cell expressions. */
public class ConfigMappingParseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theMappingFileGivesOneExpressionACell() throws Exception {
		File f = tmp.newFile("j62statAlalyse.xml");
		FileOutputStream out = new FileOutputStream(f);
		// One row, read from table J5201 of unit 001 at old row 3, and six columns covering types
		// 0 to 3, one of them with an @ expression.
		out.write(("<mappings><mapping><description rptID=\"J62\" tableID=\"J6201\"/><structures>"
				+ "<row tableID=\"J5201\" unitID=\"001\" oldNo=\"3\" newNo=\"1\" stdID=\"602010101\" stdR=\"R\"/>"
				+ "<col oldNo=\"5\" newNo=\"1\" type=\"0\"/>"
				+ "<col oldNo=\"6\" newNo=\"2\" type=\"0\" expression=\"@*2\"/>"
				+ "<col newNo=\"3\" type=\"1\" stdC=\"C\"/>"
				+ "<col newNo=\"4\" type=\"2\" expression=\"a0_b0_1+a1_b1_2\"/>"
				+ "<col newNo=\"6\" type=\"2\" expression=\"a0_b0_c0+a1_b1_c1\"/>"
				+ "<col newNo=\"5\" type=\"3\"/>"
				+ "</structures></mapping></mappings>").getBytes("UTF-8"));
		out.close();
		AnalyseFileXMLParse parse = new AnalyseFileXMLParse();
		parse.setFile(f);
		List mappings = parse.getFileMappings();
		assertEquals(1, mappings.size());
		List props = new ConfigMappingParse().getCellProps((ConfigMapping) mappings.get(0));
		List expressions = new ArrayList();
		for (Object p : props) {
			CellProp prop = (CellProp) p;
			assertEquals("J62", prop.getRptID());
			assertEquals("J6201", prop.getRptTableID());
			// Each cell is flattened to row,column:expression so the whole list, order included,
			// is compared in one assertion.
			expressions.add(prop.getRowID() + "," + prop.getColID() + ":" + prop.getExpression());
		}
		List expected = new ArrayList();
		// A type 0 column builds table_oldRow_oldCol_unit: rows old 3 and column old 5 of J5201
		// for unit 001 give J5201_3_5_001. For column old 6, the reference replaces @ in @*2,
		// giving J5201_3_6_001*2.
		expected.add("1,1:J5201_3_5_001");
		expected.add("1,2:J5201_3_6_001*2");
		expected.add("1,3:F.b(\"602010101\",\"R\",\"C\")");
		// Each term of a type 2 expression gets the unit appended, so a0_b0_1 becomes a0_b0_1_001.
		expected.add("1,4:a0_b0_1_001+a1_b1_2_001");
		expected.add("1,6:a0_b0_c0_001+a1_b1_c1_001");
		// There is no entry for column 5, the type 3 column, so that type yields no cell. The
		// cells follow the order of the col elements, which puts column 6 before 5.
		assertEquals(expected, expressions);
	}

	@Test
	public void noMappingFileMeansNoMappings() {
		AnalyseFileXMLParse parse = new AnalyseFileXMLParse();
		// The file is named but never created.
		parse.setFile(new File(tmp.getRoot(), "absent.xml"));
		assertEquals(0, parse.getFileMappings().size());
	}
}
