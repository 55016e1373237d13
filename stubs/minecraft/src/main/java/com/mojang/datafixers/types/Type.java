// Stand-in for DataFixerUpper's Type: a data-fixer type description (the mods only pass null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
