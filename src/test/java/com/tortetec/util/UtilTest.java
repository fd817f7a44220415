/*
 * Checks that Util.isContainExactWord matches a word only when it stands whole, after a dot or
 * between angle brackets, and only in the same case.
 */
package com.tortetec.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

    @Test
    public void exactWordIsAWholeWordOnly() {
        assertTrue(Util.isContainExactWord("2024_0101_120000_001.MP4", "MP4"));
        assertTrue(Util.isContainExactWord("<LIST><MovieLiveViewLink>", "MovieLiveViewLink"));
        assertFalse(Util.isContainExactWord("CLIP.MP4X", "MP4"));
        assertFalse(Util.isContainExactWord("clip.mp4", "MP4"));
    }
}
