/*
 * ColorPanel holds one label and swatch pair per colour, and the tests read these back both as
 * components and as values. Components alternate, so component 2i is the JLabel and 2i + 1 is the
 * Canvas swatch of colour i. The same colours come back as Color, as opaque ARGB ints, as RGB
 * arrays and as a tab-prefixed string. The tests also cover resizing the set, mouse listeners on
 * one swatch and taking colours from an ImageInfo.
 */
package sos.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import sos.process.ImageInfo;

class ColorPanelTest {

	@Test
	void swatchesShowAndReturnTheirColours() {
		Frame frame = new Frame();
		ColorPanel panel = new ColorPanel();
		frame.add(panel);
		try {
			panel.init(false, new String[] {"Nucleus", "Stroma"});
			frame.pack();
			assertEquals(2, panel.getColorNumber());
			assertEquals("Stroma: ", ((JLabel) panel.getComponent(2)).getText());
			panel.updateColor(0, new int[] {255, 0, 0});
			panel.updateColor(1, Color.blue);
			assertEquals(Color.red, panel.getColor(0));
			// The int form carries an opaque alpha byte.
			assertArrayEquals(new int[] {0xffff0000, 0xff0000ff}, panel.getColorInt());
			assertArrayEquals(new int[][] {{255, 0, 0}, {0, 0, 255}}, panel.getColorArray());
			// Each colour adds a tab followed by its comma-separated channels.
			assertEquals("\t255,0,0\t0,0,255", panel.getColorString());

			// the swatch paints its colour and a text of its values
			Canvas swatch = (Canvas) panel.getComponent(1);
			BufferedImage image = new BufferedImage(100, 15, BufferedImage.TYPE_INT_RGB);
			swatch.paint(image.getGraphics());
			assertEquals(0xff0000, image.getRGB(5, 5) & 0xffffff);

			// With three rows for two swatches, only the first two rows are used.
			panel.updateColor(new int[][] {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}});
			assertEquals("\t1,2,3\t4,5,6", panel.getColorString());
			panel.clearColor();
			assertEquals("\t0,0,0\t0,0,0", panel.getColorString());

			boolean[] pressed = new boolean[1];
			// Index 1 names the second swatch, which is component 3.
			panel.addMouseLinstener(1, new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					pressed[0] = true;
				}
			});
			Canvas second = (Canvas) panel.getComponent(3);
			second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			assertTrue(pressed[0]);
		} finally {
			frame.dispose();
		}
	}

	@Test
	void coloursAreSetBeforeTheWindowIsDisplayable() {
		ColorPanel panel = new ColorPanel();
		panel.init(false, new String[] {"Nucleus"});
		panel.updateColor(0, Color.red);
		panel.updateColor(0, new int[] {0, 0, 255});
		assertEquals(Color.blue, panel.getColor(0));
	}

	@Test
	void numberedSwatchesGrowShrinkAndTakeImageColours() {
		Frame frame = new Frame();
		ColorPanel panel = new ColorPanel();
		frame.add(panel);
		try {
			panel.init(false, 3, "Color");
			frame.pack();
			// Numbered labels run from Color1, so component 4 is the third label.
			assertEquals("Color3: ", ((JLabel) panel.getComponent(4)).getText());
			panel.setColorNumber(1);
			assertEquals(1, panel.getColorNumber());
			assertEquals(2, panel.getComponentCount());
			panel.addColor();
			assertEquals("Color2: ", ((JLabel) panel.getComponent(2)).getText());
			panel.removeColor();
			assertEquals(1, panel.getColorNumber());

			ImageInfo imi = new ImageInfo();
			imi.setSize(2, 2);
			imi.setColor(new int[] {0x102030, 0x102030, 0x102030, 0x102030});
			// The image has only colour 0x102030, so the swatch takes 16, 32, 48.
			panel.setRandomColor(imi);
			assertArrayEquals(new int[] {16, 32, 48}, panel.getColorArray(0));
		} finally {
			frame.dispose();
		}
	}
}
