/*
 * Checks SortDouble and SortInteger through the Sort type. Construction fixes an index order,
 * which sort then applies to other arrays, while getTieRank, getDistributive and getRank describe
 * the order and its ties. A range form sorts only part of the indexes, and findMin and findMax
 * record the first extreme index.
 */
package sos.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SortTest {

	@Test
	void sortsAndRanksDoublesByIndex() {
		Sort sort = new SortDouble(new double[] {7.3, -3.5, 2.1, 2.1, 9.8, 2.1});
		// getOrder(k) gives the input index of the k-th smallest value: -3.5 is at 1 and 9.8 at 4.
		assertEquals(1, sort.getOrder(0));
		assertEquals(4, sort.getOrder(5));
		assertArrayEquals(new double[] {-3.5, 2.1, 2.1, 2.1, 7.3, 9.8},
				sort.sort(new double[] {7.3, -3.5, 2.1, 2.1, 9.8, 2.1}));
		// The strings follow the doubles' order, and the tied 2.1 entries keep their input order
		// 2, 3, 5.
		assertArrayEquals(new String[] {"b", "c", "c", "c", "a", "d"},
				sort.sort(new String[] {"a", "b", "c", "c", "d", "c"}));
		// Each input gets the sorted position where its value group starts: 2.1 fills positions 1
		// to 3, so every 2.1 gets 1. getDistributive lists each group's start plus the total
		// length, 6.
		assertArrayEquals(new int[] {4, 0, 1, 1, 5, 1}, sort.getTieRank());
		assertArrayEquals(new int[] {0, 1, 4, 5, 6}, sort.getDistributive());
		int[] rank = sort.getRank();
		// getRank gives each input's own sorted position: 7.3 at 4, -3.5 at 0, 9.8 at 5.
		assertEquals(4, rank[0]);
		assertEquals(0, rank[1]);
		assertEquals(5, rank[4]);
	}

	@Test
	void sortsIntegersAndPartsOfAnArray() {
		int[] input = {7, -3, 2, 2, 9, 2};
		Sort sort = new SortInteger(input);
		assertArrayEquals(new int[] {-3, 2, 2, 2, 7, 9}, sort.sort(input));
		assertArrayEquals(new int[] {4, 0, 1, 1, 5, 1}, sort.getTieRank());
		assertArrayEquals(new int[] {0, 1, 4, 5, 6}, sort.getDistributive());

		// Only indexes 1 to 3 are sorted, with the end exclusive; sortAdditional then sorts the
		// whole range into descending-input order.
		Sort part = new SortInteger(new int[] {5, 4, 3, 2, 1}, 1, 4);
		assertArrayEquals(new int[] {0, 3, 2, 1, 4}, part.getOrder());
		part.sortAdditional(0, 5);
		assertArrayEquals(new int[] {4, 3, 2, 1, 0}, part.getOrder());
		Sort doubles = new SortDouble(new double[] {5, 4, 3, 2, 1}, 3, 5);
		assertArrayEquals(new int[] {0, 1, 2, 4, 3}, doubles.getOrder());
	}

	@Test
	void emptyInputHasDistributiveZeroZero() {
		// Empty input still yields a start and an end, both 0.
		assertArrayEquals(new int[] {0, 0}, new SortDouble(new double[0]).getDistributive());
		assertArrayEquals(new int[] {0, 0}, new SortInteger(new int[0]).getDistributive());
	}

	@Test
	void findMinAndMaxKeepTheFirstIndex() {
		Sort doubles = new SortDouble(new double[] {3, 1, 1, 8, 8});
		// With 1 at indexes 1 and 2 and 8 at indexes 3 and 4, the earlier index is kept each time.
		doubles.findMin();
		doubles.findMax();
		assertEquals(1, doubles.minIndex);
		assertEquals(3, doubles.maxIndex);
		Sort ints = new SortInteger(new int[] {3, 1, 1, 8, 8});
		ints.findMin();
		ints.findMax();
		assertEquals(1, ints.minIndex);
		assertEquals(3, ints.maxIndex);
	}
}
