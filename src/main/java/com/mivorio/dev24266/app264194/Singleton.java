/*
 * Keeps a single instance in a nested holder class, created when that class is initialized.
 */
package com.mivorio.dev24266.app264194;

public final class Singleton {
	private Singleton() { }

	static final class InstanceHolder {
		public static final Singleton INSTANCE = new Singleton();
	}
}
