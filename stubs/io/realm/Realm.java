// Stand-in for the Realm database SDK (io.realm), whose library needs a native part built for
// Android only. It keeps the objects of each model class in memory for as long as the application
// object lives (Realm.init with a new one starts an empty store), copying them in and out: what a
// query returns is a detached copy, and a change is stored by writing the object back.
// A transaction runs at once under the store's lock and is undone when it throws; the callbacks of
// an async transaction come back on the main thread. The schema version and the field names of
// each stored class are kept in the "realm" SharedPreferences, so the configured migration runs
// when the stored version is older than the configured one.
package io.realm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm {
    static final String SCHEMA_PREFIX = "schema.";
    private static final String PREFS = "realm";
    private static final String KEY_VERSION = "schemaVersion";

    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final Set<Class<?>> recorded = new HashSet<>();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm() {
    }

    public static void init(Context context) {
        synchronized (store) {
            Context app = context.getApplicationContext();
            if (app != Realm.context) {
                Realm.context = app;
                store.clear();
                recorded.clear();
            }
        }
    }

    /** Runs the configuration's migration when the stored schema version is older, then stores the new one. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        SharedPreferences prefs = prefs();
        long stored = prefs.getLong(KEY_VERSION, -1);
        long version = configuration.getSchemaVersion();
        if (stored >= 0 && stored < version && configuration.getMigration() != null) {
            configuration.getMigration().migrate(new DynamicRealm(new RealmSchema(prefs)), stored, version);
        }
        prefs.edit().putLong(KEY_VERSION, version).commit();
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and Realm.setDefaultConfiguration first");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Stores a copy of the object in place of the stored one with the same primary key. */
    public void copyToRealmOrUpdate(RealmObject object) {
        synchronized (store) {
            List<RealmObject> objects = store.get(object.getClass());
            if (objects == null) {
                objects = new ArrayList<>();
                store.put(object.getClass(), objects);
            }
            try {
                for (Field field : fields(object.getClass())) {
                    if (!field.isAnnotationPresent(PrimaryKey.class)) continue;
                    for (Iterator<RealmObject> it = objects.iterator(); it.hasNext(); ) {
                        if (Objects.equals(field.get(it.next()), field.get(object))) it.remove();
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            objects.add(copy(object));
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            store.remove(clazz);
        }
    }

    public void deleteAll() {
        synchronized (store) {
            store.clear();
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            Map<Class<?>, List<RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : store.entrySet()) {
                before.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException e) {
                store.clear();
                store.putAll(before);
                throw e;
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /** Without an OnError, a failed transaction throws to the caller. */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            executeTransaction(transaction);
        } catch (final RuntimeException e) {
            if (onError == null) throw e;
            main.post(() -> onError.onError(e));
            return;
        }
        if (onSuccess != null) main.post(onSuccess::onSuccess);
    }

    /** Nothing to release: every instance works on the one store. */
    public void close() {
    }

    static <E extends RealmObject> E findFirst(Class<E> clazz) {
        synchronized (store) {
            List<RealmObject> objects = store.get(clazz);
            return objects == null || objects.isEmpty() ? null : clazz.cast(copy(objects.get(0)));
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static RealmObject copy(RealmObject object) {
        try {
            List<Field> fields = fields(object.getClass());
            record(object.getClass(), fields);
            RealmObject copy = object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields) {
                field.set(copy, copyValue(field.get(object)));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof RealmObject) return copy((RealmObject) value);
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) list.add(copyValue(element));
            return list;
        }
        if (value instanceof byte[]) return ((byte[]) value).clone();
        if (value instanceof Date) return new Date(((Date) value).getTime());
        return value;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** Keeps the field names of a stored class as its schema, for a later migration. */
    private static void record(Class<?> clazz, List<Field> fields) {
        if (!recorded.add(clazz)) return;
        Set<String> names = new HashSet<>();
        for (Field field : fields) names.add(field.getName());
        prefs().edit().putStringSet(SCHEMA_PREFIX + clazz.getSimpleName(), names).apply();
    }
}
