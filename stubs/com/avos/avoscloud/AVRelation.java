// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import java.util.Collection;

/** A many-to-many field of its owner; add/remove are applied when the owner is saved. */
public class AVRelation<T extends AVObject> {
    private final AVObject parent;
    private final String key;

    AVRelation(AVObject parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    public void add(T object) {
        parent.relationOps.add(new Object[]{key, Boolean.TRUE, object});
    }

    public void addAll(Collection<T> objects) {
        for (T object : objects) {
            add(object);
        }
    }

    public void remove(T object) {
        parent.relationOps.add(new Object[]{key, Boolean.FALSE, object});
    }

    /** The related objects (as saved); the class comes from the stored relation. */
    public AVQuery<T> getQuery() {
        AVQuery<T> query = new AVQuery<T>(null);
        query.addCondition("$relatedTo", "$relatedTo", new AVStore.RelatedTo(parent.className, parent.objectId, key));
        return query;
    }

    /** The objects of parentClassName whose relation relationKey holds child. */
    public static <M extends AVObject> AVQuery<M> reverseQuery(String parentClassName, String relationKey, AVObject child) {
        AVQuery<M> query = new AVQuery<M>(parentClassName);
        query.addCondition(relationKey, "$relationHas", AVStore.toStored(child));
        return query;
    }
}
