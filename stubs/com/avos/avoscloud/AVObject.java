// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stored object: a class name, an objectId once saved, and its fields. put() marks a field
 * changed and save() writes the changed fields (and pending relation changes) to the store.
 * Two objects are equal when class name and objectId are equal.
 */
public class AVObject {
    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<String, Object>();
    final Set<String> dirty = new HashSet<String>();
    /** Pending relation changes: {key, Boolean add, child}. */
    final List<Object[]> relationOps = new ArrayList<Object[]>();

    public AVObject() {
        className = AVStore.classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    /** Maps the class's @AVClassName to it, so queries, pointers and relations give it back. */
    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
        AVStore.register(clazz);
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<T>(AVStore.classNameOf(clazz));
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /** An enum is kept as its name, as the server keeps it. */
    public void put(String key, Object value) {
        data.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value);
        dirty.add(key);
    }

    /** A pointer comes back as the whole object of its registered class. */
    public Object get(String key) {
        Object v = data.get(key);
        if (v instanceof AVStore.Pointer) {
            v = AVStore.resolve((AVStore.Pointer) v);
            data.put(key, v);
        }
        return v;
    }

    public String getString(String key) {
        Object v = get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public byte[] getBytes(String key) {
        Object v = get(key);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    public <T extends AVUser> T getAVUser(String key, Class<T> clazz) {
        Object v = get(key);
        if (!(v instanceof AVUser)) {
            return null;
        } else if (clazz.isInstance(v)) {
            return clazz.cast(v);
        }
        AVObject u = (AVObject) v;
        T copy = AVStore.newInstance(clazz);
        copy.className = u.className;
        copy.objectId = u.objectId;
        copy.createdAt = u.createdAt;
        copy.updatedAt = u.updatedAt;
        copy.data.putAll(u.data);
        return copy;
    }

    /** add/remove on the relation take effect when this object is saved. */
    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        return new AVRelation<T>(this, key);
    }

    /**
     * Gives a new object its objectId and createdAt; writes the changed fields and relation
     * changes. Unsaved objects and files it refers to are saved first.
     */
    public void save() throws AVException {
        synchronized (AVStore.LOCK) {
            for (String key : dirty) {
                Object v = data.get(key);
                if (v instanceof AVObject && ((AVObject) v).objectId == null) {
                    ((AVObject) v).save();
                } else if (v instanceof AVFile && ((AVFile) v).getUrl() == null) {
                    ((AVFile) v).save();
                }
            }
            for (Object[] op : relationOps) {
                AVObject child = (AVObject) op[2];
                if (child.objectId == null) {
                    child.save();
                }
            }
            Date now = AVStore.now();
            Map<String, Object> row;
            if (objectId == null) {
                row = AVStore.insert(className, now);
                objectId = (String) row.get("objectId");
                createdAt = now;
            } else {
                row = AVStore.row(className, objectId);
                if (row == null) {
                    throw new AVException(AVException.OBJECT_NOT_FOUND, "Object not found: " + className + " " + objectId);
                }
            }
            for (String key : dirty) {
                Object v = AVStore.toStored(data.get(key));
                if (v == null) {
                    row.remove(key);
                } else {
                    row.put(key, v);
                }
            }
            for (Object[] op : relationOps) {
                AVStore.applyRelation(row, (String) op[0], (Boolean) op[1], (AVObject) op[2]);
            }
            row.put("updatedAt", now);
            updatedAt = now;
            dirty.clear();
            relationOps.clear();
        }
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        if (callback != null) {
            AVStore.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        }
    }

    public void delete() throws AVException {
        synchronized (AVStore.LOCK) {
            if (objectId != null) {
                AVStore.remove(className, objectId);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return objectId != null && o instanceof AVObject && objectId.equals(((AVObject) o).objectId)
                && className.equals(((AVObject) o).className);
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : className.hashCode() * 31 + objectId.hashCode();
    }
}
