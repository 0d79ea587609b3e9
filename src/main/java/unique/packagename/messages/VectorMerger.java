/*
 * Presents several vectors, stored in integer-keyed slots, as one flat sequence. size sums the
 * slot sizes, and get walks the slots in ascending key order, subtracting the lengths of earlier
 * slots.
 */
package unique.packagename.messages;

import android.util.SparseArray;

import java.util.Vector;

public class VectorMerger <T> {
	private final Vector<T> EMPTY_VECTOR = new Vector<T>(0);
	private final SparseArray<Vector<T>> mVectors = new SparseArray<Vector<T>>(20);

	public void set(int index, Vector<T> vector) {
		if (null == vector) {
			// Null is stored as the shared empty vector, so size and get need no null checks.
			vector = EMPTY_VECTOR;
		}
		mVectors.put(index, vector);
	}

	public int size() {
		int result = 0;
		final int mSize = mVectors.size();
		for (int i = 0; i < mSize; i++) {
			final int key = mVectors.keyAt(i);
			final Vector<T> vector = mVectors.get(key);
			result = result + vector.size();
		}
		return result;
	}
	public T get(int position) {
		int idx = 0;
		final int mSize = mVectors.size();
		for (int i = 0; i < mSize; i++) {
			final int key = mVectors.keyAt(i);
			final Vector<T> vector = mVectors.get(key);
			// Example: with slots of sizes 3 and 2, position 4 skips the first (4 < 3 fails, idx
			// becomes 3) and returns element 1 of the second.
			if (position < (idx + vector.size())) {
				return vector.get(position - idx);
			}
			idx = idx + vector.size();
		}
		throw new ArrayIndexOutOfBoundsException();
	}

	public void clear() {
		final int mSize = mVectors.size();
		for (int i = 0; i < mSize; i++) {
			final int key = mVectors.keyAt(i);
			// Keys are kept and emptied rather than removed, so later set calls refill the same
			// slots.
			mVectors.put(key, EMPTY_VECTOR);
		}
	}
}
