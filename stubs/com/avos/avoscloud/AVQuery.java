// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A query on one class: conditions per key (all must hold), an order, skip and limit.
 * whereEqualTo replaces the key's conditions; the other where* add to them. Values compare as
 * the server keeps them: an enum by its name, an object by pointer (class and objectId).
 */
public class AVQuery<T extends AVObject> {

    /** Accepted; the stand-in always answers from its store. */
    public enum CachePolicy {
        /**
         * Only one policy is defined here; the hosted SDK's enum has several more, such as
         * ignoring the cache or reading only from it.
         */
        NETWORK_ELSE_CACHE
    }

    private final String className;
    /** key -> (operator -> value); "$or" and "$relatedTo" are keys of their own. */
    private final Map<String, Map<String, Object>> where = new LinkedHashMap<String, Map<String, Object>>();
    private String order;
    private boolean descending;
    /**
     * A value of -1 means no limit, so an unlimited query returns every match; the hosted server
     * returns at most 100 rows when no limit is set.
     */
    private int limit = -1;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<T>(AVStore.classNameOf(clazz));
    }

    /** Objects that match any of the queries (all on the same class). */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        List<Map<String, Map<String, Object>>> wheres = new ArrayList<Map<String, Map<String, Object>>>();
        for (AVQuery<T> q : queries) {
            wheres.add(q.copyWhere());
        }
        AVQuery<T> query = new AVQuery<T>(queries.get(0).className);
        query.addCondition("$or", "$or", wheres);
        return query;
    }

    void addCondition(String key, String op, Object value) {
        Map<String, Object> ops = where.get(key);
        if (ops == null || op.equals("$eq") || ops.containsKey("$eq")) {
            ops = new LinkedHashMap<String, Object>();
            where.put(key, ops);
        }
        ops.put(op, value);
    }

    private Map<String, Map<String, Object>> copyWhere() {
        Map<String, Map<String, Object>> copy = new LinkedHashMap<String, Map<String, Object>>();
        for (Map.Entry<String, Map<String, Object>> e : where.entrySet()) {
            copy.put(e.getKey(), new LinkedHashMap<String, Object>(e.getValue()));
        }
        return copy;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        addCondition(key, "$eq", AVStore.toStored(value));
        return this;
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        addCondition(key, "$ne", AVStore.toStored(value));
        return this;
    }

    /** A null in values matches an unset field. */
    public AVQuery<T> whereContainedIn(String key, Collection<? extends Object> values) {
        List<Object> stored = new ArrayList<Object>();
        for (Object v : values) {
            stored.add(AVStore.toStored(v));
        }
        addCondition(key, "$in", stored);
        return this;
    }

    /** The string field holds substring. */
    public AVQuery<T> whereContains(String key, String substring) {
        addCondition(key, "$contains", substring);
        return this;
    }

    /**
     * The pointer at key (or the object itself for "objectId") is one of query's results. The
     * conditions of query are copied now; later changes to it are not seen.
     */
    public AVQuery<T> whereMatchesQuery(String key, AVQuery<?> query) {
        AVQuery<AVObject> inner = new AVQuery<AVObject>(query.className);
        inner.where.putAll(query.copyWhere());
        addCondition(key, "$inQuery", inner);
        return this;
    }

    /** Pointers come back whole in any case. */
    public AVQuery<T> include(String key) {
        // The key is ignored; on the hosted service, a pointer that is not included comes back
        // holding little more than its objectId.
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        order = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        order = key;
        descending = true;
        return this;
    }

    /**
     * The policy is ignored, and results never come from a local cache; the hosted SDK uses the
     * policy to choose between the network and its cache.
     */
    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    /** The class queried; a relation's query takes it from the stored relation. */
    private String table() {
        if (className == null && where.containsKey("$relatedTo")) {
            AVStore.RelatedTo r = (AVStore.RelatedTo) where.get("$relatedTo").get("$relatedTo");
            Map<String, Object> owner = AVStore.row(r.ownerClass, r.ownerId);
            Object rd = owner == null ? null : owner.get(r.key);
            return rd instanceof AVStore.RelationData ? ((AVStore.RelationData) rd).targetClass : null;
        }
        return className;
    }

    /** Matching rows, in order, skip and limit applied when paged. */
    private List<Map<String, Object>> rows(boolean paged) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        String table = table();
        if (table == null) {
            return rows;
        }
        for (Map<String, Object> row : AVStore.table(table).values()) {
            if (matches(row, where)) {
                rows.add(row);
            }
        }
        if (order != null) {
            final String key = order;
            Comparator<Map<String, Object>> byKey = new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return compareValues(a.get(key), b.get(key));
                }
            };
            Collections.sort(rows, descending ? Collections.reverseOrder(byKey) : byKey);
        }
        if (!paged) {
            return rows;
        }
        int from = Math.min(skip, rows.size());
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return new ArrayList<Map<String, Object>>(rows.subList(from, to));
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        } else if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Map<String, Object> row, Map<String, Map<String, Object>> where) {
        for (Map.Entry<String, Map<String, Object>> e : where.entrySet()) {
            Object v = row.get(e.getKey());
            for (Map.Entry<String, Object> c : e.getValue().entrySet()) {
                Object arg = c.getValue();
                boolean ok;
                switch (c.getKey()) {
                    case "$eq":
                        ok = AVStore.valueEquals(v, arg);
                        break;
                    case "$ne":
                        ok = !AVStore.valueEquals(v, arg);
                        break;
                    case "$in":
                        ok = false;
                        for (Object o : (List<Object>) arg) {
                            ok |= AVStore.valueEquals(v, o);
                        }
                        break;
                    case "$contains":
                        ok = v instanceof String && ((String) v).contains((String) arg);
                        break;
                    case "$inQuery":
                        ok = inQuery(e.getKey(), v, row, (AVQuery<?>) arg);
                        break;
                    case "$relationHas":
                        AVStore.Pointer child = (AVStore.Pointer) arg;
                        ok = v instanceof AVStore.RelationData && child.className.equals(((AVStore.RelationData) v).targetClass)
                                && ((AVStore.RelationData) v).ids.contains(child.objectId);
                        break;
                    case "$relatedTo":
                        AVStore.RelatedTo r = (AVStore.RelatedTo) arg;
                        Map<String, Object> owner = AVStore.row(r.ownerClass, r.ownerId);
                        Object rd = owner == null ? null : owner.get(r.key);
                        ok = rd instanceof AVStore.RelationData && ((AVStore.RelationData) rd).ids.contains(row.get("objectId"));
                        break;
                    case "$or":
                        ok = false;
                        for (Map<String, Map<String, Object>> w : (List<Map<String, Map<String, Object>>>) arg) {
                            ok |= matches(row, w);
                        }
                        break;
                    default:
                        throw new IllegalStateException("unknown condition " + c.getKey());
                }
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean inQuery(String key, Object v, Map<String, Object> row, AVQuery<?> inner) {
        Set<Object> ids = new HashSet<Object>();
        for (Map<String, Object> r : inner.rows(false)) {
            ids.add(r.get("objectId"));
        }
        if (key.equals("objectId")) {
            return ids.contains(row.get("objectId"));
        }
        return v instanceof AVStore.Pointer && ((AVStore.Pointer) v).className.equals(inner.table())
                && ids.contains(((AVStore.Pointer) v).objectId);
    }

    @SuppressWarnings("unchecked")
    private List<T> toObjects(List<Map<String, Object>> rows) {
        List<T> result = new ArrayList<T>();
        for (Map<String, Object> row : rows) {
            result.add((T) AVStore.instance(table(), row));
        }
        return result;
    }

    public List<T> find() throws AVException {
        // Runs synchronously on the caller's thread against the in-memory tables under
        // AVStore.LOCK, where the hosted SDK makes a network request that can fail with network
        // errors.
        synchronized (AVStore.LOCK) {
            return toObjects(rows(true));
        }
    }

    /** The number of matches (skip and limit not applied). */
    public int count() throws AVException {
        synchronized (AVStore.LOCK) {
            return rows(false).size();
        }
    }

    @SuppressWarnings("unchecked")
    public T get(String objectId) throws AVException {
        synchronized (AVStore.LOCK) {
            String table = table();
            Map<String, Object> row = table == null ? null : AVStore.row(table, objectId);
            if (row == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Object not found: " + table + " " + objectId);
            }
            return (T) AVStore.instance(table, row);
        }
    }

    /** The first match, or null when nothing matches. */
    public T getFirst() throws AVException {
        synchronized (AVStore.LOCK) {
            List<Map<String, Object>> rows = rows(true);
            return rows.isEmpty() ? null : toObjects(rows.subList(0, 1)).get(0);
        }
    }

    /** Deletes every match. */
    public void deleteAll() throws AVException {
        synchronized (AVStore.LOCK) {
            for (T o : find()) {
                o.delete();
            }
        }
    }
}
