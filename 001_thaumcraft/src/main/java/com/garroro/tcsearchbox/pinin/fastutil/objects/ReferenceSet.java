/*
 * Joins ReferenceCollection with java.util.Set and narrows iterator() so it returns an
 * ObjectIterator.
 */
package com.garroro.tcsearchbox.pinin.fastutil.objects;

import java.util.Set;

public interface ReferenceSet<K> extends ReferenceCollection<K>, Set<K> {
    @Override // java.lang.Iterable, java.util.Set, java.util.Collection
    ObjectIterator<K> iterator();
}
