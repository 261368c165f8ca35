/*
 * Hands out reusable elements by index, created lazily through the abstract factory methods.
 * Callers set a target size with ensureCapacity and then call obtain for each index. If the array
 * is shorter than requiredSize, it works as a ring: index i uses slot i % length, and the
 * positions array records which index each slot last served. Otherwise it is a plain array indexed
 * directly. Elements pushed out of a slot are passed to recycleElement.
 */
package com.mivorio.dev24266.app264194;

import java.util.Arrays;

public abstract class IndexedCache<E> {
	private int minSize;
	private int blockSize;
	private int requiredSize;

	private int[] positions;
	private E[] elements;
	
	protected IndexedCache(int minSize, int blockSize) {
		this.minSize = minSize;
		this.blockSize = blockSize;
	}

	protected abstract E createElement();
	protected abstract E[] allocateArray(int size);
	protected abstract void recycleElement(E element);
	
	/**
	 * Growth happens only while elements exists and currentSize exceeds its length. First
	 * allocation happens only while elements is null. requiredSize is updated on every call,
	 * including one that does neither.
	 */
	public final void ensureCapacity(int currentSize, int newSize) {
		if (elements != null && currentSize > elements.length) {
			// Grow capacity in whole blocks
			int capacity = blockSize * (currentSize / blockSize + 1);
			
			if (positions != null) {
				if (elements == null || elements.length < positions.length) {
					throw new IllegalStateException("positions.length > elements.length");
				}
				
				// Wrap-around supported
				E[] newElements = allocateArray(capacity);
				int[] newPositions = new int[capacity];
				Arrays.fill(newPositions, -1);
				
				for (int i = 0; i < positions.length; i++) {
					int pos = positions[i];
					if (pos != -1) {
						// Map to new array size
						int index = pos % capacity;
						
						// Element still required - copy to new array
						newElements[index] = elements[i];
						newPositions[index] = pos;
					}
					else if (elements[i] != null) {
						// Element no longer required - recycle
						recycleElement(elements[i]);
					}
				}
				
				elements = newElements;
				positions = newPositions;
			}
			else if (elements != null) {
				// Wrap-around not used - just copy to new array
				E[] newElements = allocateArray(capacity);
				System.arraycopy(elements, 0, newElements, 0, elements.length);
				elements = newElements;
			}
		}
		
		if (elements == null) {
			// If the target fits within max(currentSize, minSize), a direct array of max(newSize,
			// currentSize) is made. Otherwise a ring of max(currentSize, blockSize) slots is made,
			// with every position unset.
			if (newSize <= Math.max(currentSize, minSize)) {
				// Wrap-around not applicable
				elements = allocateArray(Math.max(newSize, currentSize));
				positions = null;
			}
			else {
				// Wrap-around support active
				int capacity = Math.max(currentSize, blockSize);
				
				elements = allocateArray(capacity);
				positions = new int[capacity];
				Arrays.fill(positions, -1);
			}
		}
		
		requiredSize = newSize;
	}

	public final E obtain(int currentSize) {
		// Lazy allocation
		ensureCapacity((elements != null) ? elements.length : blockSize, requiredSize);

		if (elements != null) {
			if (elements.length < requiredSize) {
				// Ring mode. For example, 8 slots and currentSize 19 use slot 3. An element
				// already in that slot that served another index is recycled and then returned
				// again for the new index.
				int index = currentSize % elements.length;
				
				if (elements[index] != null) {
					if (positions == null || positions[index] != currentSize) {
						// Recycle existing object at the same array location
						recycleElement(elements[index]);
					}
				}
				else {
					// Create the element lazily
					elements[index] = createElement();
				}
				
				if (positions != null) {
					positions[index] = currentSize;
				}
				return elements[index];
			}
			else {
				// Create objects as required
				if (elements[currentSize] == null) {
					elements[currentSize] = createElement();
				}
				return elements[currentSize];
			}
		}
		
		return null;
	}
}
