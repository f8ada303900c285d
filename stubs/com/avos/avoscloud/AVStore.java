// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

/**
 * The "server": a table per class name (objectId -> row), rows holding values as the server keeps
 * them (enum names, Pointer, FileData, RelationData, plain values), plus the users' passwords.
 * Everything that touches it holds LOCK.
 */
public final class AVStore {
    static final Object LOCK = new Object();
    static final String USER_CLASS = "_User";

    private static final Map<String, Class<? extends AVObject>> classes = new HashMap<String, Class<? extends AVObject>>();
    private static final Map<String, LinkedHashMap<String, Map<String, Object>>> tables = new HashMap<String, LinkedHashMap<String, Map<String, Object>>>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static long lastTime;

    private AVStore() {
    }

    /** A stored reference to another object. */
    static final class Pointer {
        final String className;
        final String objectId;

        Pointer(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pointer && ((Pointer) o).className.equals(className)
                    && objectId != null && objectId.equals(((Pointer) o).objectId);
        }

        @Override
        public int hashCode() {
            return className.hashCode() * 31 + (objectId == null ? 0 : objectId.hashCode());
        }
    }

    /** A stored file: its name and the URL of the stored copy. */
    static final class FileData {
        final String name;
        final String url;

        FileData(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /** A stored relation: the class of the related objects and their ids. */
    static final class RelationData {
        String targetClass;
        final LinkedHashSet<String> ids = new LinkedHashSet<String>();
    }

    /** The query condition of AVRelation.getQuery(): the objects in owner's relation key. */
    static final class RelatedTo {
        final String ownerClass;
        final String ownerId;
        final String key;

        RelatedTo(String ownerClass, String ownerId, String key) {
            this.ownerClass = ownerClass;
            this.ownerId = ownerId;
            this.key = key;
        }
    }

    static String classNameOf(Class<?> clazz) {
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        return name != null ? name.value() : clazz.getSimpleName();
    }

    static void register(Class<? extends AVObject> clazz) {
        synchronized (LOCK) {
            classes.put(classNameOf(clazz), clazz);
        }
    }

    /** Clears every table and password; registered classes stay. */
    static void clear() {
        synchronized (LOCK) {
            tables.clear();
            passwords.clear();
        }
    }

    /** Strictly increasing, so creation order is also createdAt order. */
    static Date now() {
        synchronized (LOCK) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            return new Date(lastTime);
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static LinkedHashMap<String, Map<String, Object>> table(String className) {
        LinkedHashMap<String, Map<String, Object>> t = tables.get(className);
        if (t == null) {
            t = new LinkedHashMap<String, Map<String, Object>>();
            tables.put(className, t);
        }
        return t;
    }

    static Map<String, Object> row(String className, String objectId) {
        return objectId == null ? null : table(className).get(objectId);
    }

    static Map<String, Object> insert(String className, Date now) {
        Map<String, Object> row = new HashMap<String, Object>();
        String id = newId();
        row.put("objectId", id);
        row.put("createdAt", now);
        table(className).put(id, row);
        return row;
    }

    static void remove(String className, String objectId) {
        table(className).remove(objectId);
        passwords.remove(objectId);
    }

    static void setPassword(String userId, String password) {
        passwords.put(userId, password);
    }

    static String password(String userId) {
        return passwords.get(userId);
    }

    static Map<String, Object> findRow(String className, String key, Object value) {
        for (Map<String, Object> row : table(className).values()) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    static void applyRelation(Map<String, Object> row, String key, boolean add, AVObject child) {
        RelationData rd = row.get(key) instanceof RelationData ? (RelationData) row.get(key) : new RelationData();
        row.put(key, rd);
        rd.targetClass = child.className;
        if (add) {
            rd.ids.add(child.objectId);
        } else {
            rd.ids.remove(child.objectId);
        }
    }

    /** A value as the server keeps it (also used for query conditions). */
    static Object toStored(Object v) {
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        } else if (v instanceof AVObject) {
            return new Pointer(((AVObject) v).className, ((AVObject) v).objectId);
        } else if (v instanceof AVFile) {
            return new FileData(((AVFile) v).getName(), ((AVFile) v).getUrl());
        } else if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        } else if (v instanceof byte[]) {
            return ((byte[]) v).clone();
        }
        return v;
    }

    /** Equality of two stored values; numbers compare by value, null matches an unset field. */
    static boolean valueEquals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        } else if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        } else if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a.equals(b);
    }

    static AVObject newInstance(String className) {
        Class<? extends AVObject> clazz = classes.get(className);
        if (clazz == null) {
            return USER_CLASS.equals(className) ? new AVUser() : new AVObject(className);
        }
        AVObject o = newInstance(clazz);
        o.className = className;
        return o;
    }

    static <T extends AVObject> T newInstance(Class<T> clazz) {
        try {
            T o = clazz.getDeclaredConstructor().newInstance();
            // a constructor may put defaults (MessageRecord): the stored data replaces them
            o.data.clear();
            o.dirty.clear();
            return o;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz, e);
        }
    }

    /** A fresh instance of the registered class holding a copy of the row. */
    static AVObject instance(String className, Map<String, Object> row) {
        AVObject o = newInstance(className);
        fill(o, row);
        return o;
    }

    static void fill(AVObject o, Map<String, Object> row) {
        o.data.clear();
        o.dirty.clear();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (e.getKey().equals("objectId")) {
                o.objectId = (String) v;
            } else if (e.getKey().equals("createdAt")) {
                o.createdAt = new Date(((Date) v).getTime());
            } else if (e.getKey().equals("updatedAt")) {
                o.updatedAt = new Date(((Date) v).getTime());
            } else if (v instanceof FileData) {
                o.data.put(e.getKey(), new AVFile(((FileData) v).name, ((FileData) v).url));
            } else if (!(v instanceof RelationData)) {
                // pointers stay references until read (AVObject.get resolves them)
                o.data.put(e.getKey(), toStored(v));
            }
        }
    }

    /** The whole object a pointer refers to; only its id when it is gone. */
    static AVObject resolve(Pointer p) {
        synchronized (LOCK) {
            Map<String, Object> row = row(p.className, p.objectId);
            if (row != null) {
                return instance(p.className, row);
            }
            AVObject o = newInstance(p.className);
            o.objectId = p.objectId;
            return o;
        }
    }

    /** Runs a callback on the main thread (right away when there is no main Looper). */
    public static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }
}
