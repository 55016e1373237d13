// Stand-in for PinIn's relocated fastutil ObjectBidirectionalIterator: an object iterator that can also step back.
package com.garroro.tcsearchbox.pinin.fastutil.objects;

public interface ObjectBidirectionalIterator<K> extends ObjectIterator<K> {
}
