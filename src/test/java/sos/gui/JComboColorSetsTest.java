/*
 * JComboColorSets loads named colour sets from a text file, lets them be edited and saves them
 * back to the same file. Each set is a name line followed by a line with the colour count and then
 * that many RGB triples. A name with no data line leaves only the fallback set, and a missing file
 * gives one item and refuses to save.
 */
package sos.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JComboColorSetsTest {

	@TempDir
	Path dir;

	@Test
	void loadsChangesSavesAndLoadsAgain() throws Exception {
		Path file = dir.resolve("sets.txt");
		// The data line reads: 2 colours, 255 0 0 and 0 0 255.
		Files.write(file, "red and blue\n2 255 0 0 0 0 255\ngrey\n1 128 128 128\n".getBytes());
		JComboColorSets combo = new JComboColorSets();
		combo.loadItem(file.toString());
		assertTrue(combo.loaded);
		assertEquals(2, combo.getItemCount());
		combo.setSelectedIndex(0);
		assertArrayEquals(new int[][] {{255, 0, 0}, {0, 0, 255}}, combo.getSelectedRGB());
		assertArrayEquals(new int[] {0xff0000, 0x0000ff}, combo.getSelectedRGBint());

		combo.setSelectedIndex(1);
		// setRGB replaces the colours of the selected set, here grey.
		combo.setRGB(new int[][] {{1, 2, 3}});
		combo.addItem("green", new int[][] {{0, 255, 0}});
		combo.removeItemAt(0);
		// After red and blue is removed, the file is rewritten with the changed grey and the new
		// green.
		assertTrue(combo.saveItem());

		JComboColorSets again = new JComboColorSets();
		again.loadItem(file.toString());
		assertEquals(2, again.getItemCount());
		assertEquals("grey", again.getItemAt(0));
		assertArrayEquals(new int[][] {{1, 2, 3}}, again.getRGB(0));
		assertEquals("green", again.getItemAt(1));
		assertArrayEquals(new int[][] {{0, 255, 0}}, again.getRGB(1));
	}

	@Test
	void nameWithoutDataLineLeavesOnlyTheFallbackSet() throws Exception {
		Path file = dir.resolve("broken.txt");
		Files.write(file, "red\n".getBytes());
		JComboColorSets combo = new JComboColorSets();
		combo.loadItem(file.toString());
		assertTrue(combo.loaded);
		assertEquals(1, combo.getItemCount());
		assertEquals("n3IHC", combo.getItemAt(0));
		combo.setSelectedIndex(0);
		assertEquals(3, combo.getSelectedRGB().length);

		JComboColorSets missing = new JComboColorSets();
		missing.loadItem(dir.resolve("no/such.txt").toString());
		assertEquals(1, missing.getItemCount());
		assertFalse(missing.saveItem());
	}
}
