package com.velmeren.spiraapps;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.db.DatabaseAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Issue 6: a history and favourites backup on Google Drive is found again and restored
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    // DictionaryActivity.REQUEST_CODE_RESOLUTION_RESTORE: the result Android sends after the user signs in to restore
    private static final int REQUEST_CODE_RESOLUTION_RESTORE = 2241;

    @Test
    public void restoredBackupBringsBackHistoryAndFavourites() {
        DictionaryActivity activity = AppRunner.start();
        DatabaseAccessor db = activity.getDatabaseAccessor();
        DatabaseTest.search(activity, "good");
        activity.findViewById(R.id.loutFav).performClick();
        AppRunner.waitFor(() -> db.isInStudyPlan("GOOD"));

        // the restore signs in and finds no backup yet; the backup then goes up, and a later one replaces it
        activity.onActivityResult(REQUEST_CODE_RESOLUTION_RESTORE, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.online_backup_file_not_found), dialogMessage());
        activity.deletePreviousFileAndUploadNewFile();
        assertEquals(activity.getString(R.string.backed_up), dialogMessage());
        DatabaseTest.search(activity, "book");
        AppRunner.waitFor(() -> db.getHistoryWidthWord("add_time DESC").size() == 2);
        activity.deletePreviousFileAndUploadNewFile();

        db.removeFromHistory(serials(db.getHistoryWidthWord("add_time DESC")));
        db.removeFromStudyPlan(serials(db.getStudyPlanWidthWord("add_time DESC")));
        activity.onActivityResult(REQUEST_CODE_RESOLUTION_RESTORE, Activity.RESULT_OK, null);
        AppRunner.waitFor(() -> activity.getString(R.string.restored).equals(dialogMessage()));

        assertEquals("Book", db.getHistoryWidthWord("add_time DESC").get(0)[1]);
        assertEquals("Good", db.getHistoryWidthWord("add_time DESC").get(1)[1]);
        assertTrue(db.isInStudyPlan("GOOD"));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private static List<String> serials(List<String[]> rows) {
        List<String> serials = new ArrayList<>();
        for (String[] row : rows) {
            serials.add(row[0]);
        }
        return serials;
    }
}
