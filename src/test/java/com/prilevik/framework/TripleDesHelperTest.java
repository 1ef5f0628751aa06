/*
 * Round-trips XML with CJK element names and text through TripleDesHelper. The cipher text must
 * differ from the input and contain no newline.
 */
package com.prilevik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripleDesHelperTest {

	@Test
	public void encryptThenDecryptGivesTheText() {
		String xml = "<Method name=\"Login\"><account>alice</account><備註>測試</備註></Method>";
		String cipher = TripleDesHelper.encrypt(xml);
		assertNotEquals(xml, cipher);
		assertEquals(-1, cipher.indexOf('\n'));
		assertEquals(xml, TripleDesHelper.decrypt(cipher));
	}
}
