package com.fennolix.choosers.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.fennolix.choosers.ChoiceItemBase;
import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.helpers.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file picker's listing of a folder (FilePicker.refreshFiles): sub folders first, then files,
 * each by name; in folder mode only the folders. Ticked files are what the picker sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChoiceServerTest
{
    /**
     * A fresh temporary folder per test, so the listings below see only the entries each test
     * creates.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fresh server and options object per call, so only the path object is shared between
     * listings; the server writes the total size into it.
     */
    private ArrayList<ChoiceItemBase> list(boolean bFolderMode, FileChoicePath fcp)
    {
        FileChoiceOptions fco = new FileChoiceOptions();
        fco.bFolderMode = bFolderMode;
        return new FileChoiceServer().getChoiceList(fcp, fco);
    }

    /**
     * Writes n zero bytes, so the file's length is exactly n and the expected total size is simple
     * to add up.
     */
    private void write(File f, int n) throws Exception
    {
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(new byte[n]);
        fos.close();
    }

    @Test
    public void listsFoldersFirstThenFilesByNameAndOnlyFoldersInFolderMode() throws Exception
    {
        File root = tmp.getRoot();
        // Entries are created out of order, so the expected order can only come from the sort.
        new File(root, "zeta").mkdir();
        new File(root, "Alpha").mkdir();
        write(new File(root, "b.pfx"), 10);
        write(new File(root, "A.txt"), 5);

        FileChoicePath fcp = new FileChoicePath();
        fcp.mPath = root.getAbsolutePath();
        ArrayList<ChoiceItemBase> items = list(false, fcp);
        assertEquals(4, items.size());
        String[] names = { "Alpha", "zeta", "A.txt", "b.pfx" };
        for (int i = 0; i < names.length; i++)
        {
            FileChoiceItem fci = (FileChoiceItem) items.get(i);
            assertEquals(names[i], fci.mName);
            // The first two rows are the folders, the last two the files.
            assertEquals(i < 2, fci.isFolder);
            assertEquals(new File(root, names[i]).getAbsolutePath(), fci.mPath);
        }
        // 10 + 5 bytes from the two files; the folders add nothing.
        assertEquals(15, fcp.mTotalSize);

        // Same path object again: folder mode drops both files.
        items = list(true, fcp);
        assertEquals(2, items.size());
        assertTrue(((FileChoiceItem) items.get(0)).isFolder && ((FileChoiceItem) items.get(1)).isFolder);

        // A folder that does not exist lists as empty rather than failing.
        fcp.mPath = new File(root, "missing").getAbsolutePath();
        assertEquals(0, list(false, fcp).size());
    }

    @Test
    public void tickedFilesAreTheSelectionAndFoldersCannotBeTicked() throws Exception
    {
        File root = tmp.getRoot();
        new File(root, "certs").mkdir();
        write(new File(root, "client.pfx"), 1);
        FileChoicePath fcp = new FileChoicePath();
        fcp.mPath = root.getAbsolutePath();
        // By the order checked above, row 0 is the folder "certs" and row 1 is "client.pfx".
        FileList fl = new FileList(RuntimeEnvironment.application, R.layout.sym_file_picker_item_row, R.id.AttachmentName, list(false, fcp));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.application);

        View folderRow = fl.getView(0, null, parent);
        // Folder rows hide the check box, so only files can be ticked.
        assertEquals(View.GONE, folderRow.findViewById(R.id.chkFileSelected).getVisibility());

        View fileRow = fl.getView(1, null, parent);
        CheckBox chk = (CheckBox) fileRow.findViewById(R.id.chkFileSelected);
        // Ticking stores the file's absolute path in selectedItems, and unticking removes it
        // again.
        chk.setChecked(true);
        assertEquals(1, fl.selectedItems.size());
        assertTrue(fl.selectedItems.containsValue(new File(root, "client.pfx").getAbsolutePath()));
        chk.setChecked(false);
        assertEquals(0, fl.selectedItems.size());
    }
}
