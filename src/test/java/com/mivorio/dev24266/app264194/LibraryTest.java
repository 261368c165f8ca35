/*
 * Unit tests of the library base classes through small subclasses. They cover IndexedCache's slot
 * reuse and growth, and InterstitialHelperBase's choice between running an action at once and
 * waiting. They also check how the audio receiver handles a paused broadcast, which depends on two
 * static fields shared across tests.
 */
package com.mivorio.dev24266.app264194;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Counts creations and recycles, so the tests can tell a reused slot from a new element.
	 */
	static final class CountingCache extends IndexedCache<Object> {
		int created;
		int recycled;

		CountingCache() {
			super(2, 4);
		}

		@Override
		protected Object createElement() {
			created++;
			return new Object();
		}

		@Override
		protected Object[] allocateArray(int size) {
			return new Object[size];
		}

		@Override
		protected void recycleElement(Object element) {
			recycled++;
		}
	}

	@Test
	public void cacheObtainReturnsTheSameElementForAnIndex() {
		CountingCache cache = new CountingCache();
		Object first = cache.obtain(1);
		assertNotNull(first);
		// A second obtain for the same index returns the cached element without creating another.
		assertSame(first, cache.obtain(1));
		assertEquals(1, cache.created);
	}

	@Test
	public void cacheWrapsAroundRecyclesAndGrowsKeepingLiveElements() {
		CountingCache cache = new CountingCache();
		cache.ensureCapacity(0, 10);
		Object five = cache.obtain(5);
		assertSame(five, cache.obtain(5));
		assertEquals(0, cache.recycled);

		// 9 % 4 == 5 % 4: the slot that held index 5 is recycled and reused for 9
		assertSame(five, cache.obtain(9));
		assertEquals(1, cache.recycled);
		// Still one creation: the recycled object itself is reused for index 9.
		assertEquals(1, cache.created);

		Object two = cache.obtain(2);
		// After the range moves, the elements for 2 and 9 still come back unchanged; the one new
		// creation was for 2, and nothing more was recycled.
		cache.ensureCapacity(6, 10);
		assertSame(two, cache.obtain(2));
		assertSame(five, cache.obtain(9));
		assertEquals(2, cache.created);
		assertEquals(1, cache.recycled);
	}

	/**
	 * Every readiness hook returns the ready flag, so one field switches the helper between usable
	 * and not; the state is fixed per instance.
	 */
	static final class TestInterstitialHelper extends InterstitialHelperBase {
		int state;
		boolean ready = true;

		TestInterstitialHelper(int state) {
			this.state = state;
		}

		@Override protected boolean isLoaded() { return ready; }
		@Override protected void load() { }
		@Override protected boolean isAdAvailable() { return ready; }
		@Override protected boolean canShowFor(Activity parentActivity) { return ready; }
		@Override protected boolean isReady() { return ready; }
		@Override protected int getState() { return state; }
	}

	static final class CountingAction implements Runnable {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	@Test
	public void showOrRunRunsAtOnceOnlyWhenNotWaiting() {
		// Both states must run the action exactly once, even after a later onAdClosed.
		for (int state : new int[] {AdState.SKIP, AdState.NO_WAIT}) {
			CountingAction action = new CountingAction();
			TestInterstitialHelper helper = new TestInterstitialHelper(state);
			// SKIP shows no interstitial; NO_WAIT shows it and runs the action at once.
			assertEquals("state " + state, state == AdState.NO_WAIT, helper.showOrRun(action));
			helper.onAdClosed();
			assertEquals("state " + state, 1, action.runs);
		}
		CountingAction action = new CountingAction();
		// A waiting state with nothing ready falls back to running the action at once and reports
		// that no interstitial was shown.
		TestInterstitialHelper notReady = new TestInterstitialHelper(AdState.WAIT_FOR_CLOSE);
		notReady.ready = false;
		assertFalse(notReady.showOrRun(action));
		assertEquals(1, action.runs);
	}

	@Test
	public void waitingStatesRunOnCloseOrFailureOnce() {
		CountingAction action = new CountingAction();
		TestInterstitialHelper helper = new TestInterstitialHelper(AdState.WAIT_FOR_CLOSE);
		helper.showOrRun(action);
		// WAIT_FOR_CLOSE ignores a failure.
		helper.onAdFailed();
		assertEquals(0, action.runs);
		helper.onAdClosed();
		// A second close must not run the action again.
		helper.onAdClosed();
		assertEquals(1, action.runs);

		action = new CountingAction();
		helper = new TestInterstitialHelper(AdState.WAIT_FOR_CLOSE_OR_FAILURE);
		helper.showOrRun(action);
		assertEquals(0, action.runs);
		// WAIT_FOR_CLOSE_OR_FAILURE runs on the failure; the later close adds no second run.
		helper.onAdFailed();
		helper.onAdClosed();
		assertEquals(1, action.runs);
	}

	@Test
	public void audioReceiverStoresOnlyWhileAudioPaused() {
		Intent paused = new Intent("").putExtra("", AudioService.AudioState.Paused.name());
		AudioItem kept = new AudioItem();
		// These static fields are shared across tests, so each case sets them before it
		// broadcasts.
		InterstitialHelperBase.currentAudioItem = kept;
		InterstitialHelperBase.audioPaused = false;
		// Not paused: the kept item survives the broadcast.
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
		assertSame(kept, InterstitialHelperBase.currentAudioItem);

		InterstitialHelperBase.audioPaused = true;
		// Paused: the receiver clears both the flag and the item.
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
		assertFalse(InterstitialHelperBase.audioPaused);
		assertNull(InterstitialHelperBase.currentAudioItem);
	}
}
