// Stand-in for PinIn's relocated fastutil ReferenceCollection: a collection whose membership goes by identity.
package com.garroro.tcsearchbox.pinin.fastutil.objects;

import java.util.Collection;

public interface ReferenceCollection<K> extends Collection<K> {
    @Override
    ObjectIterator<K> iterator();
}
