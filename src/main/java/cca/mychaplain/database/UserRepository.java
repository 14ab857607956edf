/*
 * Keeps the signed-in user in Realm and answers questions about it: its role, vacation flag and
 * bookmarked article ids. Reads go through getUser on the repository's own Realm. Writes wrap a
 * small Change lambda with change(), which finds the stored user inside the transaction, applies
 * the lambda and writes the user back; when no user is stored, it does nothing. Short edits commit
 * synchronously, while the profile and assignment updates run asynchronously and report back
 * through OnSuccess and OnError. The Realm opens when the repository is built and stays open until
 * close is called.
 */
package cca.mychaplain.database;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import cca.mychaplain.models.Bookmark;
import cca.mychaplain.models.ChaplainProfile;
import cca.mychaplain.models.Company;
import cca.mychaplain.models.Location;
import cca.mychaplain.models.Roles;
import cca.mychaplain.models.User;
import io.realm.Realm;

/**
 * The signed-in user, the only User kept in the default Realm. Realm hands out detached copies,
 * so every change reads the stored user, changes it and writes it back in one transaction.
 */
public class UserRepository {
    /** The value of Roles.role that makes the user a chaplain. */
    private static final String CHAPLAIN_ROLE = "Chaplain";

    /**
     * Realm instances are bound to the thread that opens them, so a repository is used on the
     * thread that creates it.
     */
    private final Realm realm = Realm.getDefaultInstance();

    /** Null when no user is stored. */
    public User getUser() {
        return realm.where(User.class).findFirst();
    }

    /** Replaces the stored user; onSuccess runs on the main thread afterwards. */
    public void save(final User user, Realm.Transaction.OnSuccess onSuccess) {
        // The delete runs first so that a user with a different primary key does not remain as a
        // second User, which would leave getUser's findFirst with two candidates.
        realm.executeTransactionAsync(r -> {
            r.delete(User.class);
            r.copyToRealmOrUpdate(user);
        }, onSuccess);
    }

    public void deleteAll() {
        // Clears every Realm class, not only User, synchronously on the caller's thread.
        realm.executeTransaction(Realm::deleteAll);
    }

    public void close() {
        realm.close();
    }

    public boolean isChaplainRole() {
        User user = getUser();
        if (user == null) return false;
        // Compares the role text exactly and case-sensitively; no stored user, or no match, gives
        // false.
        for (Roles role : user.getRoles()) {
            if (CHAPLAIN_ROLE.equals(role.getRole())) return true;
        }
        return false;
    }

    public boolean isOnVacation() {
        User user = getUser();
        return user != null && user.getOnVacation();
    }

    public void saveChaplain(final ChaplainProfile chaplain) {
        realm.executeTransaction(change(user -> user.setChaplain(chaplain)));
    }

    public void updateMessageEnabled(final boolean messageEnabled) {
        realm.executeTransaction(change(user -> user.setMessageEnabled(messageEnabled)));
    }

    public void updateAssignmentData(final ChaplainProfile chaplain, final Company company, final Location location,
                                     Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        // All three setters run in one background transaction, so the assignment is stored as a
        // whole or not at all. onError receives the failure.
        realm.executeTransactionAsync(change(user -> {
            user.setChaplain(chaplain);
            user.setCompany(company);
            user.setLocation(location);
        }), onSuccess, onError);
    }

    public void update(final String email, final String fullName, final String mobilePhone, final String workPhone,
                       final String homePhone, final String otherPhone, final boolean notificationsEnabled,
                       final Bitmap image, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        realm.executeTransactionAsync(change(user -> {
            user.setEmail(email);
            user.setFullName(fullName);
            user.setMobilePhone(mobilePhone);
            user.setWorkPhone(workPhone);
            user.setHomePhone(homePhone);
            user.setOtherPhone(otherPhone);
            user.setNotificationsEnabled(notificationsEnabled);
            user.setImageBitmap(image);
        }), onSuccess, onError);
    }

    public boolean userHasBookmark(int articleId) {
        User user = getUser();
        if (user == null) return false;
        for (Bookmark bookmark : user.getBookmarks()) {
            if (bookmark.getId() == articleId) return true;
        }
        return false;
    }

    public void addUserBookmark(final Bookmark bookmark) {
        realm.executeTransaction(change(user -> user.addBookmark(bookmark)));
    }

    public void deleteUserBookmark(final int articleId) {
        // Removes every bookmark with that article id, not only the first.
        realm.executeTransaction(change(user -> user.getBookmarks().removeIf(bookmark -> bookmark.getId() == articleId)));
    }

    /** Empty when no user is stored. */
    public int[] getUserBookmarksIds() {
        User user = getUser();
        List<Bookmark> bookmarks = user == null ? new ArrayList<>() : user.getBookmarks();
        // The ids keep the list's order; bookmarks with ids 7 and 3 give {7, 3}.
        int[] ids = new int[bookmarks.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = bookmarks.get(i).getId();
        }
        return ids;
    }

    private interface Change {
        void apply(User user);
    }

    /** A transaction that applies the change to the stored user, if there is one, and stores it. */
    private static Realm.Transaction change(final Change change) {
        return r -> {
            // The user is read from r, the transaction's own Realm. This makes the same lambda
            // work inside executeTransactionAsync, whose background thread cannot use the
            // repository's realm.
            User user = r.where(User.class).findFirst();
            if (user == null) return;
            change.apply(user);
            r.copyToRealmOrUpdate(user);
        };
    }
}
