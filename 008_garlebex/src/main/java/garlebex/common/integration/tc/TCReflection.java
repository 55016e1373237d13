package garlebex.common.integration.tc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.common.essentia.EssentiaTransport;

import garlebex.api.storage.AspectStack;

/**
 * Best-effort helpers for moving Essentia into and out of Thaumcraft BlockEntities.
 * Uses reflection where there is no public API; failures are silent.
 */
public final class TCReflection {

    private TCReflection() {
    }

    // ─── Static caches ───

    private static final Map<String, ResourceLocation> ASPECT_ID_CACHE = new ConcurrentHashMap<>();

    private static final String FURNACE_CLASS_NAME = "thaumcraft.common.blockentities.AlchemicalFurnaceBlockEntity";

    /**
     * Looked up once from the first furnace seen and then reused for every furnace afterwards.
     */
    private static volatile Field furnaceAspectsField;

    /**
     * Extract from AlchemicalFurnace (has private "aspects" AspectList field).
     */
    @Nullable
    private static AspectStack extractFromFurnace(BlockEntity be, int maxAmount) {
        try {
            if (furnaceAspectsField == null) {
                // The field is found on the runtime class, which is only reached when the class
                // name matches exactly; a subclass will not take this path.
                furnaceAspectsField = be.getClass().getDeclaredField("aspects");
                furnaceAspectsField.setAccessible(true);
            }
            AspectList furnaceAspects = (AspectList) furnaceAspectsField.get(be);
            if (furnaceAspects == null || furnaceAspects.size() <= 0) return null;

            Aspect[] aspects = furnaceAspects.getAspects();
            // Only the first aspect with a positive amount is taken, up to maxAmount, so one call
            // never returns mixed aspects.
            for (Aspect aspect : aspects) {
                if (aspect == null) continue;
                int amt = furnaceAspects.getAmount(aspect);
                if (amt > 0) {
                    int toExtract = Math.min(amt, maxAmount);
                    furnaceAspects.remove(aspect, toExtract);
                    be.setChanged();
                    ResourceLocation id = getAspectId(aspect);
                    // If the aspect has no tag the essentia has already been removed but null is
                    // returned, so that amount is not reported to the caller.
                    return id != null ? new AspectStack(id, toExtract) : null;
                }
            }
        } catch (Exception e) {
            // Ignore reflection issues
        }
        return null;
    }

    /**
     * Extract essentia from a BlockEntity. Tries: 1) the AlchemicalFurnace's internal aspects
     * 2) output faces via EssentiaTransport 3) IAspectContainer contents or method-based extraction.
     *
     * @param be The BlockEntity to extract from
     * @param maxAmount The maximum amount to extract
     * @return The extracted AspectStack, or null if no essentia could be extracted
     */
    @Nullable
    public static AspectStack extractEssentia(@Nullable BlockEntity be, int maxAmount) {
        // Sources are tried in order and the first one that yields anything wins; a furnace that
        // yields nothing falls through to the later checks.
        if (be == null) return null;

        // Priority 1: Check if this is an AlchemicalFurnace (has private "aspects" field)
        if (FURNACE_CLASS_NAME.equals(be.getClass().getName())) {
            AspectStack fromFurnace = extractFromFurnace(be, maxAmount);
            if (fromFurnace != null) return fromFurnace;
        }

        // Priority 2: Check EssentiaTransport output faces
        if (be instanceof EssentiaTransport transport) {
            for (Direction face : Direction.values()) {
                if (transport.canOutputTo(face)) {
                    Aspect aspect = transport.getEssentiaType(face);
                    if (aspect != null) {
                        int amount = transport.getEssentiaAmount(face);
                        if (amount > 0) {
                            int toExtract = Math.min(amount, maxAmount);
                            // The amount actually taken is reported, which may be less than
                            // requested.
                            int taken = transport.takeEssentia(aspect, toExtract, face);
                            if (taken > 0) {
                                be.setChanged();
                                ResourceLocation id = getAspectId(aspect);
                                return id != null ? new AspectStack(id, taken) : null;
                            }
                        }
                    }
                }
            }
        }

        // Priority 3: Try IAspectContainer and general methods
        if (be instanceof IAspectContainer container) {
            // Try to find any aspect with amount > 0 (not just the first one)
            AspectList aspectList = container.getAspects();
            if (aspectList != null && aspectList.size() > 0) {
                Aspect[] aspects = aspectList.getAspects();
                if (aspects != null) {
                    for (Aspect aspect : aspects) {
                        if (aspect != null) {
                            int amt = aspectList.getAmount(aspect);
                            if (amt > 0) {
                                int toExtract = Math.min(amt, maxAmount);
                                // The requested amount is reported, because takeFromContainer only
                                // says whether the whole request succeeded.
                                if (container.takeFromContainer(aspect, toExtract)) {
                                    be.setChanged();
                                    ResourceLocation id = getAspectId(aspect);
                                    return id != null ? new AspectStack(id, toExtract) : null;
                                }
                            }
                        }
                    }
                }
            }

            // Fallback: read the aspect and amount via reflective getAspect/getAmount
            try {
                Method[] methods = getAspectMethods(be.getClass());
                // Classes without both getAspect and getAmount are cached with an empty array and
                // skipped cheaply on later calls.
                if (methods.length < 2) return null;

                Aspect aspect = (Aspect) methods[0].invoke(be);
                int amount = (Integer) methods[1].invoke(be);

                if (aspect == null || amount <= 0) return null;

                int toExtract = Math.min(amount, maxAmount);
                if (!container.takeFromContainer(aspect, toExtract)) return null;
                be.setChanged();

                ResourceLocation id = getAspectId(aspect);
                return id != null ? new AspectStack(id, toExtract) : null;
            } catch (Exception e) {
                // Ignore reflection issues
            }
        }

        return null;
    }

    /**
     * Return essentia to a BlockEntity (when insertion fails or extraction is canceled).
     *
     * @param be The BlockEntity to return to
     * @param stack The AspectStack to return
     */
    public static void returnEssentia(@Nullable BlockEntity be, AspectStack stack) {
        // Only IAspectContainer targets can take essentia back; any other block entity is silently
        // ignored and the stack is lost.
        if (be == null || stack.isEmpty()) return;

        if (be instanceof IAspectContainer container) {
            Aspect aspect = findAspectById(stack.aspectId());
            if (aspect == null) return;
            // The amount is narrowed to int, so values above Integer.MAX_VALUE wrap around.
            container.addToContainer(aspect, (int) stack.amount());
            be.setChanged();
            return;
        }
    }

    /**
     * Insert essentia into a BlockEntity and return how much was actually inserted.
     *
     * @param be The BlockEntity to insert into
     * @param stack The AspectStack to insert
     * @return The amount actually inserted (may be less due to capacity)
     */
    public static int insertEssentia(@Nullable BlockEntity be, AspectStack stack) {
        if (be == null || stack.isEmpty()) return 0;

        // Only IAspectContainer is supported
        if (be instanceof IAspectContainer container) {
            Aspect aspect = findAspectById(stack.aspectId());
            if (aspect == null) return 0;

            int toInsert = (int) stack.amount();
            // addToContainer returns the leftover that did not fit, so for example inserting 10
            // with 3 left over reports 7 added.
            int leftover = container.addToContainer(aspect, toInsert);
            int added = toInsert - leftover;

            if (added > 0) {
                be.setChanged();
            }
            return added;
        }

        return 0;
    }

    /**
     * Find a Thaumcraft Aspect by its resource location. The path of the location is matched,
     * case-insensitively, against the aspect tags, using a tag cache first.
     *
     * @param id The ResourceLocation identifying the aspect
     * @return The Aspect if found, null otherwise
     */
    @Nullable
    public static Aspect findAspectById(ResourceLocation id) {
        if (id == null) return null;
        if (Aspect.aspects == null) return null;

        ensureAspectCache();

        // Only the path is used and the namespace is ignored, so any namespace with a matching
        // path finds the same aspect.
        String lowerTag = id.getPath().toLowerCase(java.util.Locale.ROOT);
        Aspect cached = ASPECT_BY_TAG.get(lowerTag);
        if (cached != null) return cached;

        // Fallback to linear scan for aspects missing from the cache
        for (Aspect aspect : Aspect.aspects.values()) {
            if (aspect != null && aspect.getTag() != null &&
                aspect.getTag().equalsIgnoreCase(id.getPath())) {
                // Aspects registered after the cache was built are added here the first time they
                // are found.
                ASPECT_BY_TAG.putIfAbsent(lowerTag, aspect);
                return aspect;
            }
        }
        return null;
    }

    private static final Map<String, Aspect> ASPECT_BY_TAG = new ConcurrentHashMap<>();
    private static volatile boolean aspectCacheBuilt = false;

    private static void ensureAspectCache() {
        // Double-checked build: the volatile flag lets later calls skip the lock, and the check
        // inside the lock stops the cache being filled twice.
        if (aspectCacheBuilt) return;
        synchronized (ASPECT_BY_TAG) {
            if (aspectCacheBuilt) return;
            for (Aspect aspect : Aspect.aspects.values()) {
                if (aspect != null && aspect.getTag() != null) {
                    ASPECT_BY_TAG.putIfAbsent(aspect.getTag().toLowerCase(java.util.Locale.ROOT), aspect);
                }
            }
            aspectCacheBuilt = true;
        }
    }

    /**
     * Cache of the reflective getAspect/getAmount methods per class.
     */
    private static final Map<Class<?>, Method[]> REFLECT_METHOD_CACHE = new ConcurrentHashMap<>();

    private static Method[] getAspectMethods(Class<?> clazz) {
        return REFLECT_METHOD_CACHE.computeIfAbsent(clazz, c -> {
            try {
                return new Method[]{ c.getMethod("getAspect"), c.getMethod("getAmount") };
            } catch (NoSuchMethodException e) {
                return new Method[0];
            }
        });
    }

    /**
     * Convert a Thaumcraft Aspect to its ResourceLocation identifier. Results are cached.
     *
     * @param aspect The aspect to convert
     * @return The ResourceLocation representing this aspect, or null if it has no tag
     */
    @Nullable
    public static ResourceLocation getAspectId(@Nullable Aspect aspect) {
        if (aspect == null) return null;
        String tag = aspect.getTag();
        if (tag == null || tag.isEmpty()) return null;
        // The tag is lowercased and always placed in the thaumcraft namespace, so "Ignis" becomes
        // thaumcraft:ignis, matching the lookup done by findAspectById.
        return ASPECT_ID_CACHE.computeIfAbsent(tag.toLowerCase(java.util.Locale.ROOT), t -> ResourceLocation.fromNamespaceAndPath("thaumcraft", t));
    }
}
