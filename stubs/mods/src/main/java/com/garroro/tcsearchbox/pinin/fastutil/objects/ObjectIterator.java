// Stand-in for PinIn's relocated fastutil ObjectIterator: an iterator over objects.
package com.garroro.tcsearchbox.pinin.fastutil.objects;

import java.util.Iterator;

public interface ObjectIterator<K> extends Iterator<K> {
}
