/*
 * Checks the native helpers on func under Robolectric, which supplies the application context that
 * the serial lookup takes.
 */
package bst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FuncTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void machineCodeIsStableAndLongEnough() {
		String code = func.SerialfromJNI(RuntimeEnvironment.getApplication());
		// The code must be at least 20 characters long and the same whether a context or null is
		// passed.
		assertTrue(code, code.length() >= 20);
		assertEquals(code, func.SerialfromJNI(null));
	}

	@Test
	public void licenceKeyIsRefused() {
		// The same key is refused for a named client and for null alike, and each refusal is an
		// empty string rather than an exception.
		assertEquals("", func.AuthKey("ILDZ5c8=", "client"));
		assertEquals("", func.AuthKey("ILDZ5c8=", null));
	}

	@Test
	public void interfaceXmlGivesFileBytesAsTheyStand() throws Exception {
		byte[] bytes = "<MainForm>界面</MainForm>\n".getBytes("UTF-8");
		File f = dir.newFile("interface.xml");
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		assertArrayEquals(bytes, func.InterfaceXML(f.getPath()));
		// A missing file gives an empty array, not null or an exception.
		assertEquals(0, func.InterfaceXML(new File(dir.getRoot(), "none.xml").getPath()).length);
	}
}
