// Stand-in for PinIn's relocated fastutil ObjectBidirectionalIterable: something iterated in both directions.
package com.garroro.tcsearchbox.pinin.fastutil.objects;

public interface ObjectBidirectionalIterable<K> extends Iterable<K> {
    @Override
    ObjectBidirectionalIterator<K> iterator();
}
