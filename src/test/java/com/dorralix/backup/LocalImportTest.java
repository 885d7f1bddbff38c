package com.dorralix.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorralix.database.DbHandler;
import com.dorralix.worksclocks.MainActivity;
import com.dorralix.worksclocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 4: a picked file that isn't a database of the app is refused (MainActivity's request 230). */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest extends BackupTestBase {

    @Test
    public void fileThatIsNotADatabaseIsRefused() throws Exception {
        addShift("Office", 3, 6, 2024);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        new BackUpDBLocal(act).getDbFileExplorer();
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;

        File picked = new File(ctx.getCacheDir(), "shifts.db");
        Files.write(picked.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(act.getString(R.string.errorFile), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DbHandler(ctx).getAllWorkNames().size());
    }
}
