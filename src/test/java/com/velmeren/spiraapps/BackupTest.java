/*
 * Robolectric tests for backing up and restoring history, favourites and the user's own words.
 * They cover a local file chosen in the app's FileDialog and the online backup menu items. Each
 * test fills data through the real screens, makes or writes a backup, clears the tables with the
 * accessor's remove methods, then restores and checks the rows that come back. pick plays the
 * user's part in the file dialog and hands its result back to the activity.
 */
package com.velmeren.spiraapps;

import android.os.Environment;
import android.widget.ListView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.browser.FileDialog;
import com.velmeren.spiraapps.db.DatabaseAccessor;
import com.velmeren.spiraapps.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Issues 6 and 12: history and favourites are backed up to a file or to Google Drive from the menu, and restored
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void fileBackupInAPickedFolderIsRestored() {
        // The file dialog lists this folder as "backups/", which is the name pick looks for.
        File folder = new File(Environment.getExternalStorageDirectory(), "backups");
        folder.mkdirs();
        DictionaryActivity activity = AppRunner.start();
        DatabaseAccessor db = activity.getDatabaseAccessor();
        DatabaseTest.search(activity, "good");
        FavoritesHistoryTest.shareIn(activity, "पुस्तक");
        activity.findViewById(R.id.loutFav).performClick();
        // Tapping the favourite control puts the Hindi word in the study plan; the wait covers
        // that and the single Hindi history row.
        AppRunner.waitFor(() -> db.isInStudyPlanOther("पुस्तक") && db.getHistoryOtherWidthWord("add_time DESC").size() == 1);

        AppRunner.chooseMenuItem(activity, R.id.mi_backup_file);
        pick(activity, "backups/", R.id.button_select);
        File backup = new File(folder, "backup.txt");
        // The backup is named backup.txt in the chosen folder, and the message the app shows ends
        // with its full path.
        AppRunner.waitFor(() -> backup.exists() && String.valueOf(AppRunner.dialogMessage()).endsWith(backup.getAbsolutePath()));

        // Every history and study plan row is removed by serial, so the restore has to bring them
        // back.
        db.removeFromHistory(serials(db.getHistoryWidthWord("add_time DESC")));
        db.removeFromHistoryOther(serials(db.getHistoryOtherWidthWord("add_time DESC")));
        db.removeFromStudyPlanOther(serials(db.getStudyPlanOtherWidthWord("add_time DESC")));
        AppRunner.chooseMenuItem(activity, R.id.mi_restore_file);
        // Button 0 taps the folder's first file, the backup written above.
        pick(activity, "backups/", 0);
        AppRunner.waitFor(() -> activity.getString(R.string.restored).equals(AppRunner.dialogMessage()));
        // Column 1 of a history row is the word, shown capitalised.
        assertEquals("Good", db.getHistoryWidthWord("add_time DESC").get(0)[1]);
        // Hindi lookups come back under the English word they were found with
        String[] hindi = db.getHistoryOtherWidthWord("add_time DESC").get(0);
        // In a Hindi history row, column 2 holds the Hindi word and column 1 the English one.
        assertEquals("पुस्तक Book", hindi[2] + " " + hindi[1]);
        assertTrue(db.isInStudyPlanOther("पुस्तक"));
    }

    // A backup from another phone: the user's own word is added before the history that names it
    @Test
    public void restoredHistoryKeepsTheUsersOwnWord() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "backups");
        folder.mkdirs();
        // The backup text is compressed with Utils.compress before it is written to the file the
        // restore will pick.
        String backup = "{\"h\":[{\"w\":\"NICE\",\"t\":1000}],"
                + "\"a\":[{\"w\":\"NICE\",\"m\":\"बढ़िया\",\"o\":[{\"k\":\"ADJECTIVE\",\"v\":[[\"बढ़िया\",\"NICE\"]]}]}]}";
        try (FileOutputStream out = new FileOutputStream(new File(folder, "backup.txt"))) {
            out.write(Utils.compress(backup.getBytes("UTF-8")));
        }
        DictionaryActivity activity = AppRunner.start();

        AppRunner.chooseMenuItem(activity, R.id.mi_restore_file);
        pick(activity, "backups/", 0);
        AppRunner.waitFor(() -> activity.getString(R.string.restored).equals(AppRunner.dialogMessage()));
        // The history word NICE comes back and shows as "Nice".
        assertEquals("Nice", activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").get(0)[1]);
    }

    @Test
    public void onlineBackupIsFoundAgainAndRestored() {
        DictionaryActivity activity = AppRunner.start();
        DatabaseAccessor db = activity.getDatabaseAccessor();
        DatabaseTest.search(activity, "good");
        activity.findViewById(R.id.loutFav).performClick();
        AppRunner.waitFor(() -> db.isInStudyPlan("GOOD"));

        // the restore finds no backup yet; the backup then goes up, and a later one replaces it
        AppRunner.chooseMenuItem(activity, R.id.mi_restore_online);
        // Before anything is uploaded, an online restore reports that no backup exists.
        assertEquals(activity.getString(R.string.online_backup_file_not_found), AppRunner.dialogMessage());
        AppRunner.chooseMenuItem(activity, R.id.mi_backup_online);
        assertEquals(activity.getString(R.string.backed_up), AppRunner.dialogMessage());
        DatabaseTest.search(activity, "book");
        AppRunner.waitFor(() -> db.getHistoryWidthWord("add_time DESC").size() == 2);
        // This second backup, which holds both lookups, replaces the first one.
        AppRunner.chooseMenuItem(activity, R.id.mi_backup_online);

        db.removeFromHistory(serials(db.getHistoryWidthWord("add_time DESC")));
        db.removeFromStudyPlan(serials(db.getStudyPlanWidthWord("add_time DESC")));
        AppRunner.chooseMenuItem(activity, R.id.mi_restore_online);
        AppRunner.waitFor(() -> activity.getString(R.string.restored).equals(AppRunner.dialogMessage()));

        // History comes back newest first, book and then good, which shows that the second backup
        // was the one restored.
        assertEquals("Book", db.getHistoryWidthWord("add_time DESC").get(0)[1]);
        assertEquals("Good", db.getHistoryWidthWord("add_time DESC").get(1)[1]);
        assertTrue(db.isInStudyPlan("GOOD"));
    }

    // In the file dialog the app opens, goes into the folder, then taps the button, or the folder's first file if 0
    private static void pick(DictionaryActivity activity, String folder, int button) {
        // The app starts the file dialog for a result, and that request is built here as a real
        // FileDialog activity.
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, browse.intent).setup().get();
        ListView files = dialog.findViewById(R.id.lv_files);
        // The list entries are names, with a folder shown with a trailing slash; clicking a
        // folder's entry opens it.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (folder.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, 0);
                break;
            }
        }
        if (button == 0) {
            files.performItemClick(null, 1, 0); // after ".."
        } else {
            dialog.findViewById(button).performClick();
        }
        // The dialog's result code and data are delivered to the activity as if the dialog had
        // finished.
        shadowOf(activity).receiveResult(browse.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private static List<String> serials(List<String[]> rows) {
        // Column 0 of each row is the serial that the remove methods take.
        List<String> serials = new ArrayList<>();
        for (String[] row : rows) {
            serials.add(row[0]);
        }
        return serials;
    }
}
