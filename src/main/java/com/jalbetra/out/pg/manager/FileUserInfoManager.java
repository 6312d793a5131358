/*
 * Keeps the accounts that have logged in as a serialized List<User> in the app's files directory,
 * with the most recent first and one entry per uid. The static readFile and writeFile pair is also
 * used by PayInfoOrder for its own file, so both files share Java serialization and the same error
 * handling. A failed read is logged and returns null, and a failed write is logged and not
 * reported to the caller.
 */
package com.jalbetra.out.pg.manager;

import com.gm88.gmutils.SDKLog;
import com.jalbetra.out.pg.JALBETRA;
import com.jalbetra.out.pg.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能描述：保存登录过的账号，最近登录的在最前，每个uid一条
 */
public class FileUserInfoManager {

    private static final String TAG = FileUserInfoManager.class.getName();
    private static final String FILE_NAME = "gm_user_info";
    private static FileUserInfoManager mInstance = new FileUserInfoManager();

    private FileUserInfoManager() {
    }

    public static FileUserInfoManager getInstance() {
        return mInstance;
    }

    /**
     * The read, change and write of the list is synchronized on this instance only, so direct
     * calls to the static readFile or writeFile are not covered by the lock.
     */
    public synchronized void saveUser(User user) {
        List<User> userList = getUserList();
        if (userList == null) userList = new ArrayList<>();
        for (Iterator<User> it = userList.iterator(); it.hasNext(); ) {
            // Example: after saving uid 1, then uid 2, then uid 1 again, the older uid 1 entry is
            // removed here, and the add below gives [uid 1 (new), uid 2].
            if (it.next().getUid().equals(user.getUid())) it.remove();
        }
        userList.add(0, user);
        writeFile(FILE_NAME, (Serializable) userList);
    }

    /**
     * null while no account has been saved.
     */
    public synchronized List<User> getUserList() {
        return readFile(FILE_NAME);
    }

    /**
     * Reads a list kept in the app's storage; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> readFile(String name) {
        File file = new File(JALBETRA.getApplication().getFilesDir(), name);
        // A missing file is the normal first-run case, and it yields null, not an empty list.
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The element type is not checked here, so a file holding other objects only fails
            // with ClassCastException where the caller uses the elements.
            return (List<T>) in.readObject();
        } catch (Exception e) {
            SDKLog.e(TAG, "read " + name + " error...", e);
            return null;
        }
    }

    /**
     * Each call replaces the whole file. The list must really be Serializable, as ArrayList is,
     * otherwise the caller's cast fails before this method is reached.
     */
    public static void writeFile(String name, Serializable list) {
        File file = new File(JALBETRA.getApplication().getFilesDir(), name);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(list);
        } catch (Exception e) {
            SDKLog.e(TAG, "write " + name + " error...", e);
        }
    }
}
