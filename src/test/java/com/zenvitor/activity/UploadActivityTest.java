/*
 * Tests that each start of UploadActivity appends the static ConnectActivity.upMsgC record to
 * goactionupload.txt in external storage and then finishes. ReadFile then returns the saved
 * records in order. The last part overwrites that file with a list of another type and checks that
 * the next start leaves only its own record.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welrira.ConnectActivity;
import com.welrira.entity.UploadMsgCollect;
import com.welrira.entity.UploadOperationCollect;
import com.zenvitor.util.ReadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Leaving a camera screen appends the usage record to goactionupload.txt. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    @Test
    public void appendsTheUsageRecordForTheNextStart() throws Exception {
        ConnectActivity.upMsgC = new UploadMsgCollect();
        // The first start, with an empty record, still saves it and finishes at once.
        assertTrue(Robolectric.buildActivity(UploadActivity.class).setup().get().isFinishing());
        ConnectActivity.upMsgC = new UploadMsgCollect();
        UploadOperationCollect op = new UploadOperationCollect();
        op.setOperType(3);
        // The second record carries a single operation of type 3.
        ConnectActivity.upMsgC.setUpOperationC(new ArrayList<>(Collections.singletonList(op)));
        Robolectric.buildActivity(UploadActivity.class).setup();

        List<UploadMsgCollect> saved = new ReadFile().readFile(RuntimeEnvironment.getApplication(), "goactionupload");
        // Both starts appended, so two records, with the operation in the second.
        assertEquals(2, saved.size());
        // Compared through toString, so the check does not need the record's equals.
        assertEquals(op.toString(), saved.get(1).getUpOperationC().get(0).toString());

        // a file in shared storage that holds other objects than usage records is not read
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), "goactionupload.txt")));
        // A serializable list holding a Date, which is not a usage record.
        out.writeObject(new ArrayList<Object>(Collections.singletonList(new Date(0))));
        out.close();
        Robolectric.buildActivity(UploadActivity.class).setup();
        saved = new ReadFile().readFile(RuntimeEnvironment.getApplication(), "goactionupload");
        // A count of 1 means only the record from this start was kept, and the foreign contents
        // were dropped.
        assertEquals(1, saved.size());
    }
}
