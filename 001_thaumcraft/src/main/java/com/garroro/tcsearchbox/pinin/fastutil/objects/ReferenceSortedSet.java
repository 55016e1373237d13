/*
 * Extends ReferenceSet with SortedSet ordering. Iterators are narrowed to bidirectional ones, and
 * the subSet, headSet and tailSet range views return ReferenceSortedSet, so chained views keep the
 * same type.
 */
package com.garroro.tcsearchbox.pinin.fastutil.objects;

import java.util.SortedSet;

public interface ReferenceSortedSet<K> extends ReferenceSet<K>, SortedSet<K>, ObjectBidirectionalIterable<K> {
    @Override // com.garroro.tcsearchbox.pinin.fastutil.objects.ReferenceSet, com.garroro.tcsearchbox.pinin.fastutil.objects.ReferenceCollection
    ObjectBidirectionalIterator<K> iterator();

    /**
     * Adds an iterator overload that takes a starting element, which SortedSet itself does not
     * declare.
     */
    ObjectBidirectionalIterator<K> iterator(K fromElement);

    @Override
    ReferenceSortedSet<K> subSet(K fromElement, K toElement);

    @Override
    ReferenceSortedSet<K> headSet(K toElement);

    @Override
    ReferenceSortedSet<K> tailSet(K fromElement);
}
