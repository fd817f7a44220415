/*
 * Unit tests of SendCmdParseEntity's static parsers for Novatek XML replies. They cover a file
 * list read in order, command and status pairs, and recording sizes that fall back to defaults on
 * an empty list. They also check that empty, non-XML or element-missing replies parse to null.
 */
package com.welrira.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Novatek replies (XML) as the parsers read them. */
@RunWith(RobolectricTestRunner.class)
public class SendCmdParseEntityTest {

    @Test
    public void listsAreReadInOrderAndSizesFallBackToDefaults() {
        // Two ALLFile blocks, so the second file must come out at index 1.
        ParseResult files = SendCmdParseEntity.qryFileListResult("<LIST><ALLFile><File><NAME>A.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\A.JPG</FPATH>"
                + "<SIZE>10</SIZE><TIMECODE>1</TIMECODE><TIME>2024/01/01 12:00:00</TIME></File></ALLFile>"
                + "<ALLFile><File><NAME>B.MP4</NAME><FPATH>A:\\CARDV\\MOVIE\\B.MP4</FPATH><SIZE>20</SIZE><TIMECODE>2</TIMECODE>"
                + "<TIME>2024/01/01 12:01:00</TIME></File></ALLFile></LIST>");
        FileItem second = files.getFileItemList().get(1);
        // Four fields joined into one string so a single assertion checks them all; the
        // backslashes in FPATH are kept as sent.
        assertEquals("B.MP4 A:\\CARDV\\MOVIE\\B.MP4 20 2024/01/01 12:01:00", second.NAME + " " + second.FPATH + " " + second.SIZE + " " + second.TIME);

        // Cmd and Status elements are paired in order, so the second pair is 2003 with status 1.
        List<ParseResult> status = SendCmdParseEntity.qryDeviceStatusListResult("<Function><Cmd>2002</Cmd><Status>3</Status><Cmd>2003</Cmd><Status>1</Status></Function>");
        assertEquals("2003=1", status.get(1).getCmd() + "=" + status.get(1).getStatus());

        // An empty LIST still yields four default sizes.
        List<ParseRecSizeResult> sizes = SendCmdParseEntity.qryRecSizeListResult("<LIST></LIST>");
        assertEquals(4, sizes.size());
        // The expected string includes a trailing space and must match exactly.
        assertEquals("3 VGA P30 ", sizes.get(3).getIndex() + " " + sizes.get(3).getSize() + " " + sizes.get(3).getName());
    }

    @Test
    public void noReplyParsesToNull() {
        // WXClient's failure leaves sendCommand's reply empty
        assertNull(SendCmdParseEntity.qryResult(""));
        // A reply that is not the expected XML also gives null.
        assertNull(SendCmdParseEntity.qryResultValue("<html>"));
    }

    @Test
    public void repliesWithoutTheirElementParseToNull() {
        // a refused photo names no file, a refused live-view query lists no links
        assertNull(SendCmdParseEntity.qryTakePhotoResult("<Function><Cmd>1001</Cmd><Status>-1</Status></Function>"));
        assertNull(SendCmdParseEntity.getLiveViewFMT("<Function><Cmd>2019</Cmd><Status>-1</Status></Function>"));
    }
}
