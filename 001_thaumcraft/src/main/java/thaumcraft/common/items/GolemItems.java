/*
 * Converts golem placer items to and from spawned golems and maps core, upgrade, decoration and
 * golem-type items to the codes stored on a golem. Placing a golem reads the stack's data through
 * `data`, creates and configures the entity, then applies the stored core, toggles, upgrades,
 * decorations, markers and filters via `loadGolem`. `saveGolem` writes the same fields back into
 * one nested compound, so a golem round-trips through an item. `data` also turns older flat,
 * lower-case keys into that nested layout, so both layouts load the same way.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.blockentities.PedestalBlockEntity;
import thaumcraft.common.entities.golem.GolemBobberEntity;
import thaumcraft.common.entities.golem.GolemType;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;

public final class GolemItems {
    /**
     * Key of the nested compound inside `CUSTOM_DATA` that holds all golem fields written by
     * `saveGolem` and `withAdvanced`.
     */
    private static final String TAG = "ThaumcraftGolem";

    private GolemItems() {
    }

    /**
     * Placer item for one golem type. Using it on a block spawns a golem of that type next to the
     * clicked face.
     */
    public static final class PlacerItem extends Item {
        private final GolemType type;

        public PlacerItem(GolemType type, Properties properties) {
            super(properties);
            this.type = type;
        }

        public GolemType type() {
            return type;
        }

        /**
         * Core codes 0 to 11 match the range `coreFor` produces, so only a real core renames the
         * item after its role. An advanced stack then wraps that name in a second translatable.
         */
        @Override
        public Component getName(ItemStack stack) {
            Component base = super.getName(stack);
            int core = data(stack).contains("Core") ? data(stack).getInt("Core") : -1;
            if (core >= 0 && core <= 11) {
                base = Component.translatable("item.thaumcraft.golem.core_named",
                        Component.translatable("item.thaumcraft.golem.core_role." + core));
            }
            return isAdvanced(stack) ? Component.translatable("item.thaumcraft.golem.advanced", base) : base;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            super.appendHoverText(stack, context, tooltip, flag);
            if (isAdvanced(stack)) {
                tooltip.add(Component.translatable("tooltip.thaumcraft.golem.advanced").withStyle(ChatFormatting.GOLD));
            }
        }

        /**
         * This hook runs before the clicked block's own use handling, so the placement rules in
         * `place` apply first. Together with `doesSneakBypassUse` returning true, a sneaking
         * player still reaches the item.
         */
        @Override
        public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
            return place(context);
        }

        @Override
        public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
            return true;
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            return place(context);
        }

        /**
         * Returns PASS for a non-player user, and for a non-sneaking click on a pedestal or on a
         * block that offers a menu, so that block handles the click instead. The golem goes into
         * the block adjacent to the clicked face, and the client only reports success without
         * spawning anything.
         */
        private InteractionResult place(UseOnContext context) {
            if (!(context.getPlayer() instanceof Player player)) {
                return InteractionResult.PASS;
            }
            if (!player.isShiftKeyDown()) {
                BlockPos clickedPos = context.getClickedPos();
                if (context.getLevel().getBlockEntity(clickedPos) instanceof PedestalBlockEntity
                        || context.getLevel().getBlockState(clickedPos).getMenuProvider(context.getLevel(), clickedPos) != null) {
                    return InteractionResult.PASS;
                }
            }

            BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
            if (!context.getLevel().getBlockState(pos).canBeReplaced()) {
                return InteractionResult.FAIL;
            }

            if (!(context.getLevel() instanceof ServerLevel server)) {
                return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
            }

            ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(server);
            if (golem == null) {
                return InteractionResult.FAIL;
            }

            // `configure` sets up type, owner and position before `loadGolem` applies the saved
            // data on top of that base setup.
            boolean advanced = data(context.getItemInHand()).getBoolean("Advanced");
            golem.configure(type, advanced, player, pos, context.getClickedFace());

            // Clicking the top of a fence lifts the golem half a block. With a fence at y=64,
            // `pos` is y=65 and the golem stands at 65.5. It is centered at +0.5 on X and Z and
            // given a random yaw.
            double fenceOffset = context.getClickedFace() == Direction.UP
                    && context.getLevel().getBlockState(context.getClickedPos()).is(BlockTags.FENCES) ? 0.5 : 0.0;
            golem.moveTo(pos.getX() + 0.5, pos.getY() + fenceOffset, pos.getZ() + 0.5,
                    server.random.nextFloat() * 360.0F, 0.0F);
            loadGolem(context.getItemInHand(), golem);
            if (context.getItemInHand().has(DataComponents.CUSTOM_NAME)) {
                golem.setCustomName(context.getItemInHand().getHoverName());
            }
            // The stack is consumed only after the entity is actually added, so a rejected spawn
            // keeps the item. Creative players (`instabuild`) never lose it.
            if (!server.addFreshEntity(golem)) {
                return InteractionResult.FAIL;
            }

            server.gameEvent(player, GameEvent.ENTITY_PLACE, pos);
            server.playSound(null, pos, SoundEvents.IRON_GOLEM_REPAIR, golem.getSoundSource(), 0.5F, 1.2F);

            if (!player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
    }

    /**
     * Returns a copy of the stack's data, so changes to the result are not written back. If the
     * nested compound exists (type 10 is a compound), it is used as is. Otherwise a compound is
     * built from the older flat keys, and a stack with none of them yields an empty compound.
     */
    private static CompoundTag data(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (root.contains(TAG, 10)) {
            return root.getCompound(TAG);
        }

        CompoundTag legacy = new CompoundTag();
        if (root.contains("advanced")) {
            // The older `advanced` flag may be stored as a byte or a boolean, and any nonzero
            // value counts.
            legacy.putBoolean("Advanced", root.getByte("advanced") != 0 || root.getBoolean("advanced"));
        }
        if (root.contains("core")) {
            legacy.putInt("Core", root.getByte("core"));
        }
        if (root.contains("deco")) {
            legacy.putString("Decoration", root.getString("deco"));
        }
        if (root.contains("upgrades", Tag.TAG_BYTE_ARRAY)) {
            // Bytes are widened with their sign, so a stored -1 stays -1, and `loadGolem` skips
            // negative upgrades.
            byte[] old = root.getByteArray("upgrades");
            int[] upgrades = new int[old.length];
            for (int i = 0; i < old.length; i++) {
                upgrades[i] = old[i];
            }
            legacy.putIntArray("Upgrades", upgrades);
        }
        if (root.contains("markers", Tag.TAG_LIST)) {
            legacy.put("Markers", root.getList("markers", Tag.TAG_COMPOUND).copy());
        }
        if (root.contains("Inventory", Tag.TAG_LIST)) {
            // Kept under a separate key because `loadGolem` reads the older item list only when no
            // `Filters` compound exists.
            legacy.put("LegacyInventory", root.getList("Inventory", Tag.TAG_COMPOUND).copy());
        }
        return legacy;
    }

    /**
     * Replaces any earlier nested compound with a complete snapshot of the golem. Other
     * `CUSTOM_DATA` keys, including older flat ones, are left in place.
     */
    public static void saveGolem(ItemStack stack, ThaumcraftGolemEntity golem) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            CompoundTag data = new CompoundTag();
            data.putBoolean("Advanced", golem.isAdvanced());
            data.putInt("Core", golem.getCore());
            data.putString("Decoration", golem.decoration());
            // Toggles are packed one per bit. `loadGolem` unpacks bits 0 to 7, so a value of 5
            // turns on toggles 0 and 2.
            data.putByte("Toggles", golem.getTogglesValue());

            int[] upgrades = new int[golem.upgradeSlots()];
            for (int i = 0; i < upgrades.length; i++) {
                upgrades[i] = golem.getUpgrade(i);
            }
            data.putIntArray("Upgrades", upgrades);
            data.put("Markers", GolemBellItem.saveMarkers(golem.markers()));
            data.putByteArray("FilterColors", golem.copyFilterColors());

            CompoundTag filters = new CompoundTag();
            ContainerHelper.saveAllItems(filters, golem.copyFilters(), golem.registryAccess());
            data.put("Filters", filters);
            root.put(TAG, data);
        });
    }

    /**
     * Each field is applied only when stored, so a missing key leaves the golem's configured
     * default. Upgrades are added in array order, and negative entries are skipped.
     */
    private static void loadGolem(ItemStack stack, ThaumcraftGolemEntity golem) {
        CompoundTag data = data(stack);
        if (data.contains("Core")) {
            golem.setCore(data.getInt("Core"));
        }
        if (data.contains("Toggles")) {
            byte toggles = data.getByte("Toggles");
            for (int bit = 0; bit < 8; bit++) {
                golem.setToggle(bit, (toggles & (1 << bit)) != 0);
            }
        }
        for (int upgrade : data.getIntArray("Upgrades")) {
            if (upgrade >= 0) {
                golem.addUpgrade(upgrade);
            }
        }
        // Decorations are stored as one string of single-letter codes from `decorationFor`. For
        // example, "HG" is applied as "H" and then "G".
        String decoration = data.getString("Decoration");
        for (int i = 0; i < decoration.length(); i++) {
            golem.addDecoration(String.valueOf(decoration.charAt(i)));
        }
        if (data.contains("Markers", Tag.TAG_LIST)) {
            golem.setMarkers(GolemBellItem.loadMarkers(data.getList("Markers", Tag.TAG_COMPOUND)));
        }
        if (data.contains("Filters", Tag.TAG_COMPOUND)) {
            // The filter list is sized to the golem's own slot count. A slot with no stored color
            // gets -1.
            NonNullList<ItemStack> filters = NonNullList.withSize(golem.filterSlots(), ItemStack.EMPTY);
            ContainerHelper.loadAllItems(data.getCompound("Filters"), filters, golem.registryAccess());
            byte[] colors = data.getByteArray("FilterColors");
            for (int i = 0; i < filters.size(); i++) {
                golem.setFilter(i, filters.get(i), i < colors.length ? colors[i] : -1);
            }
        } else if (data.contains("LegacyInventory", Tag.TAG_LIST)) {
            ListTag old = data.getList("LegacyInventory", Tag.TAG_COMPOUND);
            for (int i = 0; i < old.size(); i++) {
                CompoundTag encoded = old.getCompound(i).copy();
                // The slot byte is read as unsigned, so a stored -1 becomes slot 255. `Count` is
                // copied to lower-case `count`, the key the item parser reads. A parse failure is
                // ignored, so one bad entry does not stop the rest from loading.
                int slot = encoded.getByte("Slot") & 255;
                encoded.remove("Slot");
                if (encoded.contains("Count") && !encoded.contains("count")) {
                    encoded.putInt("count", encoded.getByte("Count") & 255);
                }
                try {
                    ItemStack filter = ItemStack.parseOptional(golem.registryAccess(), encoded);
                    if (!filter.isEmpty()) {
                        golem.setFilter(slot, filter, -1);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * Builds a fresh placer stack for a golem type. The advanced flag is added only when
     * requested.
     */
    public static ItemStack placerStack(GolemType type, boolean advanced) {
        ItemStack stack = new ItemStack(itemForType(type));
        return advanced ? withAdvanced(stack) : stack;
    }

    /**
     * Works on a single-item copy and leaves the input untouched. An existing nested compound is
     * kept, and otherwise any older flat data is converted, so the result always carries the
     * nested layout with `Advanced` set.
     */
    public static ItemStack withAdvanced(ItemStack input) {
        ItemStack stack = input.copyWithCount(1);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            CompoundTag d = root.contains(TAG) ? root.getCompound(TAG) : data(stack);
            d.putBoolean("Advanced", true);
            root.put(TAG, d);
        });
        return stack;
    }

    public static boolean isAdvanced(ItemStack stack) {
        return data(stack).getBoolean("Advanced");
    }

    /**
     * Maps a core item to its code 0 to 11, the inverse of `itemForCore`. Any other item gives -1.
     */
    public static int coreFor(Item item) {
        if (item == TCItems.GOLEM_CORE_FILL.get()) return 0;
        if (item == TCItems.GOLEM_CORE_EMPTY.get()) return 1;
        if (item == TCItems.GOLEM_CORE_GATHER.get()) return 2;
        if (item == TCItems.GOLEM_CORE_HARVEST.get()) return 3;
        if (item == TCItems.GOLEM_CORE_GUARD.get()) return 4;
        if (item == TCItems.GOLEM_CORE_LIQUID.get()) return 5;
        if (item == TCItems.GOLEM_CORE_ALCHEMY.get()) return 6;
        if (item == TCItems.GOLEM_CORE_LUMBER.get()) return 7;
        if (item == TCItems.GOLEM_CORE_USE.get()) return 8;
        if (item == TCItems.GOLEM_CORE_BUTCHER.get()) return 9;
        if (item == TCItems.GOLEM_CORE_SORTING.get()) return 10;
        if (item == TCItems.GOLEM_CORE_FISH.get()) return 11;
        return -1;
    }

    /**
     * Any code outside 0 to 11, including -1, yields the blank core item.
     */
    public static Item itemForCore(int core) {
        return switch (core) {
            case 0 -> TCItems.GOLEM_CORE_FILL.get();
            case 1 -> TCItems.GOLEM_CORE_EMPTY.get();
            case 2 -> TCItems.GOLEM_CORE_GATHER.get();
            case 3 -> TCItems.GOLEM_CORE_HARVEST.get();
            case 4 -> TCItems.GOLEM_CORE_GUARD.get();
            case 5 -> TCItems.GOLEM_CORE_LIQUID.get();
            case 6 -> TCItems.GOLEM_CORE_ALCHEMY.get();
            case 7 -> TCItems.GOLEM_CORE_LUMBER.get();
            case 8 -> TCItems.GOLEM_CORE_USE.get();
            case 9 -> TCItems.GOLEM_CORE_BUTCHER.get();
            case 10 -> TCItems.GOLEM_CORE_SORTING.get();
            case 11 -> TCItems.GOLEM_CORE_FISH.get();
            default -> TCItems.GOLEM_CORE_BLANK.get();
        };
    }

    /**
     * Maps an upgrade item to its code 0 to 5, the inverse of `itemForUpgrade`. Any other item
     * gives -1.
     */
    public static int upgradeFor(Item item) {
        if (item == TCItems.GOLEM_UPGRADE_AIR.get()) return 0;
        if (item == TCItems.GOLEM_UPGRADE_EARTH.get()) return 1;
        if (item == TCItems.GOLEM_UPGRADE_FIRE.get()) return 2;
        if (item == TCItems.GOLEM_UPGRADE_WATER.get()) return 3;
        if (item == TCItems.GOLEM_UPGRADE_ORDER.get()) return 4;
        if (item == TCItems.GOLEM_UPGRADE_ENTROPY.get()) return 5;
        return -1;
    }

    /**
     * The default branch returns the same item as code 0.
     */
    public static Item itemForUpgrade(int upgrade) {
        return switch (upgrade) {
            case 0 -> TCItems.GOLEM_UPGRADE_AIR.get();
            case 1 -> TCItems.GOLEM_UPGRADE_EARTH.get();
            case 2 -> TCItems.GOLEM_UPGRADE_FIRE.get();
            case 3 -> TCItems.GOLEM_UPGRADE_WATER.get();
            case 4 -> TCItems.GOLEM_UPGRADE_ORDER.get();
            case 5 -> TCItems.GOLEM_UPGRADE_ENTROPY.get();
            default -> TCItems.GOLEM_UPGRADE_AIR.get();
        };
    }

    /**
     * Returns the one-letter code that `saveGolem` concatenates into the decoration string, or an
     * empty string when the item is not a decoration.
     */
    public static String decorationFor(Item item) {
        if (item == TCItems.GOLEM_DECO_TOPHAT.get()) return "H";
        if (item == TCItems.GOLEM_DECO_GLASSES.get()) return "G";
        if (item == TCItems.GOLEM_DECO_BOWTIE.get()) return "B";
        if (item == TCItems.GOLEM_DECO_FEZ.get()) return "F";
        if (item == TCItems.GOLEM_DECO_DART.get()) return "R";
        if (item == TCItems.GOLEM_DECO_VISOR.get()) return "V";
        if (item == TCItems.GOLEM_DECO_ARMOR.get()) return "P";
        if (item == TCItems.GOLEM_DECO_MACE.get()) return "M";
        return "";
    }

    /**
     * The switch covers every constant with no default branch.
     */
    public static Item itemForType(GolemType type) {
        return switch (type) {
            case STRAW -> TCItems.GOLEM_STRAW.get();
            case WOOD -> TCItems.GOLEM_WOOD.get();
            case TALLOW -> TCItems.GOLEM_TALLOW.get();
            case CLAY -> TCItems.GOLEM_CLAY.get();
            case FLESH -> TCItems.GOLEM_FLESH.get();
            case STONE -> TCItems.GOLEM_STONE.get();
            case IRON -> TCItems.GOLEM_IRON.get();
            case THAUMIUM -> TCItems.GOLEM_THAUMIUM.get();
        };
    }

    /**
     * Spawns a bobber only if none owned by this same golem instance exists within 32 blocks of
     * the golem's block, so each golem keeps at most one bobber in that range.
     */
    public static void spawnBobber(ServerLevel level, ThaumcraftGolemEntity golem, BlockPos water) {
        if (!level.getEntitiesOfClass(GolemBobberEntity.class, new AABB(golem.blockPosition()).inflate(32.0),
                bobber -> bobber.owner() == golem).isEmpty()) {
            return;
        }
        level.addFreshEntity(new GolemBobberEntity(level, golem, water));
    }
}
