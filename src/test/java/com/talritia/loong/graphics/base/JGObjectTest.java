package com.talritia.loong.graphics.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JGObjectTest {

	/**
	 * The count starts at 0, only the release that brings it back to 0 answers true, and the
	 * extra release from finalize neither answers true nor drives the count below 0.
	 */
	@Test
	public void releaseAnswersTrueOnlyWhenTheLastReferenceGoes() {
		JGObject o = new JGObject() {
		};
		// At 0, a release answers false and leaves the count at 0.
		assertFalse(o.release());

		o.retain();
		o.retain();
		assertFalse(o.release());
		assertTrue(o.release());
		// This is the extra release, as from finalize; the single retain after it shows the count
		// stayed at 0.
		assertFalse(o.release());

		o.retain();
		assertTrue(o.release());
	}
}
