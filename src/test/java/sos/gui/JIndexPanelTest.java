/*
 * JIndexPanel steps an index with first, previous, next and last buttons around a label that shows
 * the index plus one. It fires a PROP_INDEX property change only when the index actually changes:
 * stepping past either end, or asking for an index out of range, leaves it unchanged and silent.
 * addMaxSentinel raises the upper bound by one, and subtractMaxSentinel lowers it again, pulling a
 * too-large index down with an event.
 */
package sos.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class JIndexPanelTest {

	@Test
	void buttonsStepThroughTheIndexAndFireEvents() {
		Frame frame = new Frame();
		JIndexPanel panel = new JIndexPanel();
		frame.add(panel);
		frame.pack();
		try {
			List<Integer> events = new ArrayList<Integer>();
			panel.addPropertyChangeListener(e -> {
				assertEquals(JIndexPanel.PROP_INDEX, e.getPropertyName());
				events.add((Integer) e.getNewValue());
			});
			panel.setValues(1, -1, 5);
			JButton first = (JButton) panel.getComponent(0), prev = (JButton) panel.getComponent(1);
			JButton next = (JButton) panel.getComponent(3), last = (JButton) panel.getComponent(4);
			JLabel label = (JLabel) panel.getComponent(2);

			last.doClick();
			assertEquals(4, panel.getIndex());
			assertEquals("5", label.getText());
			next.doClick();
			assertEquals(4, panel.getIndex(), "no step past the last index");
			prev.doClick();
			first.doClick();
			prev.doClick();
			assertEquals(0, panel.getIndex());
			assertEquals("1", label.getText());
			// The prev press at 0 added no event, so only 4, 3 and 0 appear.
			assertEquals(Arrays.asList(4, 3, 0), events);

			// 7 is beyond the bound of 5 items, so the index stays 0 and nothing fires.
			panel.setIndex(7);
			assertEquals(0, panel.getIndex());
			panel.addMaxSentinel();
			panel.setIndex(5);
			assertEquals(5, panel.getIndex());
			panel.subtractMaxSentinel();
			assertEquals(4, panel.getIndex(), "the last index moves down with the bound");
			assertEquals(Arrays.asList(4, 3, 0, 5, 4), events);
		} finally {
			frame.dispose();
		}
	}
}
