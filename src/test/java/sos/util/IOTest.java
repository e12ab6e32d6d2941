/*
 * Checks the IO helpers against ImageJ. With no current image, openAsImp and getImp open the file
 * named by an "open=" macro option; otherwise getImp returns the current image. writeStrings and
 * writeArray write lines and comma-separated rows into a temporary folder, and Extension reads,
 * strips and replaces file extensions.
 */
package sos.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.io.FileSaver;
import ij.process.ByteProcessor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOTest {

	@TempDir
	Path dir;

	@Test
	void opensTheCurrentImageOrTheOneChosen() throws Exception {
		ByteProcessor bp = new ByteProcessor(4, 3);
		bp.set(1, 2, 77);
		String path = dir.resolve("chosen.tif").toString();
		assertTrue(new FileSaver(new ImagePlus("chosen", bp)).saveAsTiff(path));

		Thread thread = Thread.currentThread();
		String name = thread.getName();
		// ImageJ attaches macro options to a thread, and the thread is renamed so the options set
		// below are accepted; the old name and the options are restored in finally.
		thread.setName("Run$_test");
		try {
			Macro.setOptions(thread, "open=" + path);
			ImagePlus opened = IO.openAsImp();
			assertEquals(4, opened.getWidth());
			assertEquals(77, opened.getProcessor().get(1, 2));

			Macro.setOptions(thread, "open=" + path);
			// With no temporary current image, getImp falls back to opening the file from the
			// option.
			WindowManager.setTempCurrentImage(null);
			assertEquals(77, IO.getImp().getProcessor().get(1, 2));
		} finally {
			Macro.setOptions(thread, null);
			thread.setName(name);
		}

		ImagePlus current = new ImagePlus("current", new ByteProcessor(2, 2));
		WindowManager.setTempCurrentImage(current);
		try {
			// assertSame shows the current image itself is returned.
			assertSame(current, IO.getImp());
		} finally {
			WindowManager.setTempCurrentImage(null);
		}
	}

	@Test
	void writesLinesAndCsvArrays() throws Exception {
		File lines = dir.resolve("lines.txt").toFile();
		IO.writeStrings(lines, new String[] {"first", "second"});
		assertEquals(Arrays.asList("first", "second"), Files.readAllLines(lines.toPath()));
		// A second write replaces the earlier content rather than appending to it.
		IO.writeStrings(lines, new String[] {"again"});
		assertEquals(Arrays.asList("again"), Files.readAllLines(lines.toPath()));

		File csv = dir.resolve("data.csv").toFile();
		// Rows may differ in length, and values are printed in Java's default double form, such as
		// 1.0.
		IO.writeArray(csv, new double[][] {{1, 2.5}, {-3}});
		assertEquals(Arrays.asList("1.0,2.5", "-3.0"), Files.readAllLines(csv.toPath()));
		// a folder that does not exist: nothing is written and nothing thrown
		IO.writeArray(dir.resolve("no/data.csv").toFile(), new double[][] {{1}});
		assertFalse(dir.resolve("no").toFile().exists());
	}

	@Test
	void fileExtensions() {
		assertEquals("gz", Extension.get("a.tar.gz"));
		// A name with no dot, or whose only dot is the first character, has no extension.
		assertNull(Extension.get(".txt"));
		assertNull(Extension.get("README"));
		assertEquals("a.tar", Extension.remove("a.tar.gz"));
		assertEquals("README", Extension.remove("README"));
		assertEquals("image.txt", Extension.toTxt("image.png"));
	}
}
