/*
 * Tests the text-template printer. Each test writes a template to a temporary file, runs
 * PrepareMod with a row count and a callback, and compares getTxtReport. The callback records
 * every field and row it is asked for in calls, so the tests check both the report text and the
 * order of lookups.
 */
package bst;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModPrintTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final List<String> calls = new ArrayList<String>();

	private ModPrint template(String text) throws Exception {
		File f = dir.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return new ModPrint(f.getPath());
	}

	private final ModPrint.ModPrintCallBack values = new ModPrint.ModPrintCallBack() {
		@Override
		public String GetValue(String field, String fmt, int row) {
			// Head and tail fields arrive with row -1, and rows are numbered from 0.
			calls.add(field + "@" + row);
			if (field.equals("DESK"))
				return "A01";
			if (field.equals("NAME"))
				return String.format(fmt, row == 0 ? "宫保鸡丁" : "Cola");
			if (field.equals("AMT"))
				return String.format(fmt, row == 0 ? 12.5f : 3f);
			return "";
		}
	};

	@Test
	public void fillsHeadRowsAndTail() throws Exception {
		ModPrint mod = template("Desk:/DESK/\nscan rows\n/NAME,-6s/|/AMT,6.2f/\nendscan\nEnd /DESK/\n");
		mod.PrepareMod(2, values);
		assertEquals("Desk:A01\n宫保鸡| 12.50\nCola  |  3.00\nEnd A01\n", mod.getTxtReport());
		// DESK is asked for twice with row -1, once for the head and once for the tail. Between
		// those calls each row's fields come in template order.
		assertEquals("[DESK@-1, DESK@-1, NAME@0, AMT@0, NAME@1, AMT@1]", calls.toString());
	}

	@Test
	public void unpairedSlashStaysText() throws Exception {
		ModPrint mod = template("Desk /DESK/ 1/2\nscan\nendscan\n");
		mod.PrepareMod(0, values);
		// With zero rows the scan block adds nothing, and the scan and endscan marker lines never
		// reach the report.
		assertEquals("Desk A01 1/2\n", mod.getTxtReport());
	}

	@Test
	public void templateWithoutMarkersOrFileGivesEmptyReport() throws Exception {
		ModPrint mod = template("Desk:/DESK/\n");
		mod.PrepareMod(3, values);
		assertEquals("", mod.getTxtReport());
		ModPrint missing = new ModPrint(new File(dir.getRoot(), "none.txt").getPath());
		missing.PrepareMod(3, values);
		assertEquals("", missing.getTxtReport());
		// The empty call list shows that the callback is never reached when the template has no
		// block or the file is missing.
		assertEquals(0, calls.size());
	}
}
