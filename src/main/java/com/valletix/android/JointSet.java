/*
 * Keeps the intersection of the sets passed to joint: the first set is adopted as it is, and each
 * later set removes the items it lacks.
 */
package com.valletix.android;

import java.util.Iterator;
import java.util.Set;

public class JointSet<T> {

    private Set<T> _set;

    public void joint(Set<T> set) {
        if (_set == null) {
            // The first set is stored by reference, not copied, so later calls remove items from
            // the caller's set.
            _set = set;
        } else {
            Iterator<T> iter = _set.iterator();
            while (iter.hasNext()) {
                T item = iter.next();
                if (!set.contains(item)) {
                    iter.remove();
                }
            }
        } 
    }
    
    /**
     * Valid only after at least one joint call; before that there is no set to read.
     */
    public T[] toArray(T[] a) {
        return _set.toArray(a);
    }

    public int size() {
        return _set.size();
    }
    
}
